/*
 * A screen fragment that inflates a scrolling text layout with an empty toolbar holder and
 * dismisses itself on every resume; reload just finishes the host activity, while showEmptyState
 * finishes it with RESULT_OK.
 */
package com.lanretix.android.welsavio.activities.easyrestore;

import app.ui.binding.ScrollTextBinding2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.activities.commons.BaseScreenFragment;

public class EasyRestoreFragment extends BaseScreenFragment {

    ScrollTextBinding2 binding = null;

    @Nullable @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        binding = ScrollTextBinding2.inflate(inflater, container, false);
        setToolbarHolder(new ToolbarHolder(null, null));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding after the view is destroyed releases the view tree; it stays null
        // until onCreateView runs again.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Goes through runOnUiThreadSafely so the dismissal runs on the UI thread.
        runOnUiThreadSafely(this::dismissSafely);
    }

    public void reload(){
        finishActivity();
    }
    public void showEmptyState(){
        finishWithResult(Activity.RESULT_OK);
    }
}
