/*
 * Saves two notices, parsed from JSON into BaseItems.Information, to WelsavioPreferences and opens
 * NoticeInfoActivity through createIntent. It then collects the known titles found inside
 * NoticeItemView rows and expects both, with the value_text_3 empty message gone. The second test
 * saves nothing and expects that message visible with the notice_info_empty string. Inside each
 * NoticeItemView every TextView text is gathered, but only the two known titles are kept, so dates
 * or other row texts are not counted.
 */
package com.lanretix.android.welsavio.activities.commons;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.BaseItems;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.views.NoticeItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The notices screen lists the notices the app has stored, one row each, or says there are none. */
@RunWith(RobolectricTestRunner.class)
public class NoticeInfoActivityTest {

    @Test
    public void listsTheStoredNotices() {
        List<BaseItems.Information> stored = new Gson().fromJson(
                "[{\"link\":\"http://127.0.0.1/a\",\"title\":\"Maintenance\",\"date\":\"2026/01/02\",\"important\":0},"
                        + "{\"link\":\"http://127.0.0.1/b\",\"title\":\"New feature\",\"date\":\"2026/02/03\",\"important\":0}]",
                new TypeToken<List<BaseItems.Information>>() { }.getType());
        // Saved before the activity is built, and nothing is waited for after setup, so the screen
        // must read the stored notices while it is being set up.
        WelsavioPreferences.getInstance(RuntimeEnvironment.getApplication()).saveAppInformation(stored);

        NoticeInfoActivity activity = Robolectric.buildActivity(NoticeInfoActivity.class,
                NoticeInfoActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        List<String> titles = new ArrayList<>();
        collectNoticeTitles(activity.getWindow().getDecorView(), titles);
        // A size of two together with both titles means each title was found once. If, say, both
        // rows showed the same title, the size would still be two but the contains check would
        // fail.
        assertEquals(2, titles.size());
        assertEquals(true, titles.contains("Maintenance") && titles.contains("New feature"));
        assertEquals(View.GONE, activity.findViewById(R.id.value_text_3).getVisibility());
    }

    @Test
    public void saysSoWhenThereAreNoNotices() {
        // Nothing is saved in this test, so the stored notice list is expected to be empty.
        NoticeInfoActivity activity = Robolectric.buildActivity(NoticeInfoActivity.class,
                NoticeInfoActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        TextView empty = activity.findViewById(R.id.value_text_3);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.notice_info_empty), empty.getText().toString());
    }

    /**
     * Returns once a NoticeItemView is handled, because collectTexts has already walked its whole
     * subtree. Any other ViewGroup is searched child by child.
     */
    private static void collectNoticeTitles(View view, List<String> titles) {
        if (view instanceof NoticeItemView) {
            List<String> texts = new ArrayList<>();
            collectTexts(view, texts);
            for (String t : texts) {
                if (t.equals("Maintenance") || t.equals("New feature")) {
                    titles.add(t);
                }
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNoticeTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    /**
     * Visits a view before its children, adding each TextView's text in tree order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
