/*
 * Builds the launch intent and, on first creation, shows the screen's only content fragment.
 * createIntent turns an optional URI's "id" query parameter into a MediaType extra. onCreate reads
 * that extra back and chooses between a type-picker fragment and a media fragment for the given
 * type.
 */
package com.lanretix.android.welsavio.activities.unnecessary;

import app.unnecessary.BaseTalriNoFragment;
import app.unnecessary.UnnecessaryMediaFragment;
import unnecessary.UnnecessaryMediaSelectFragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.DebugLog;

import app.unnecessary.media.MediaType;

public class UnnecessaryMediaActivity extends ToolbarActivity {
    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, UnnecessaryMediaActivity.class);
        // A null URI leaves the extra unset, which onCreate treats as having no media type.
        if (uri != null) {
            intent.putExtra("media_type", MediaType.getFromSchemeId(uri.getQueryParameter("id")));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MediaType mediaType;
        super.onCreate(savedInstanceState);
        setToolbarViews(new ToolbarViews(null, null));
        updateOrientation();
        // On recreation the fragment manager restores the fragment that was showing, so the choice
        // is made only on first creation.
        if (savedInstanceState == null) {
            mediaType = null;
            try {
                // A missing or unreadable extra leaves mediaType null after the failure is logged.
                mediaType = (MediaType) getIntent().getSerializableExtra("media_type");
            } catch (Throwable e) {
                DebugLog.logThrowable(e);
            }
            // Without a media type the user picks one first
            BaseTalriNoFragment nextFragment = mediaType == null ? new UnnecessaryMediaSelectFragment() : UnnecessaryMediaFragment.newInstance(mediaType, null, 0);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, nextFragment, nextFragment.getClass().getSimpleName()).commit();
        }
        setBackEnabled(false);
    }
}
