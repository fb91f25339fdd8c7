package com.lanretix.android.welsavio.activities.datamove;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanretix.android.welsavio.DataMoveTestApplication;
import com.lanretix.android.welsavio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataMoveTestApplication.class, shadows = ShadowStringDecoder.class,
        instrumentedPackages = "com.lanretix.android.welsavio.commons.StringDecoder")
public class AlbumDetailFragmentTest {

    @Test
    public void albumLinkOpensThatAlbumsDetail() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.data_move_fragment_container);
        activity.setContentView(container);

        AlbumDetailFragment.showAlbumDetail(activity.getSupportFragmentManager(), "album-7");
        ShadowLooper.idleMainLooper();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.data_move_fragment_container);
        assertEquals("album-7", ((AlbumDetailFragment) shown).getCurrentAlbumId());
    }
}
