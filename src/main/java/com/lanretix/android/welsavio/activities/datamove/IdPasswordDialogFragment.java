/*
 * Decides whether to show the ID/password prompt dialog and shows it. showIdPasswordDialogIfNeeded
 * checks the IdPwSyncService state and a preference, then passes the dialog type through the
 * arguments Bundle. onCreateView reads the type back, records the prompt in preferences, logs the
 * screen and binds the buttons. Both buttons dismiss the dialog, log the choice and forward to the
 * inherited callback with the request code and the arguments.
 */
package com.lanretix.android.welsavio.activities.datamove;

import app.ui.binding.ButtonBarBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.ConfirmDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.GlideImageLoader;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.IdPwSyncService;

public class IdPasswordDialogFragment extends ConfirmDialogFragment {

    /**
     * Read from the arguments in onCreateView; when it is null, the dialog dismisses itself
     * without a view.
     */
    private DialogType dialogType = null;

    public enum DialogType {ID_PASSWORD}

    /**
     * Held only between onCreateView and onDestroyView.
     */
    private ButtonBarBinding binding = null;

    /**
     * Returns null for null arguments or when the key is absent.
     */
    public static DialogType getDialogTypeArg(Bundle args) {
        return args == null ? null : (DialogType) args.getSerializable("key_dialog_type");
    }

    @SuppressWarnings("ConstantConditions")
    private void onPositiveClicked(View v) {
        dismissSafely();
        logDialogChoice(true);

        if (callback != null) {
            callback.onPositive(requestCode, callbackArgs);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void onNegativeClicked(View v) {
        dismissSafely();
        logDialogChoice(false);

        if (callback != null) {
            callback.onNegative(requestCode, callbackArgs);
        }
    }

    /**
     * true, from the positive button, logs the first label; false, from the negative button, logs
     * the second; other dialog types log nothing.
     */
    private void logDialogChoice(boolean isChoiceLater) {
        if (DialogType.ID_PASSWORD.equals(dialogType)) {
            AnalyticsTracker.trackEvent("【Click】IDPW訴求ダイアログ",
                    isChoiceLater ? "【試してみる】" : "【後にする】", null);
        }
    }

    /**
     * Returns true only when the dialog was shown, which needs a supported OS, a sync service that
     * is uninitialised or has no items, and a passing isCloudAppealIdPasswordExpired check. The
     * target fragment and request code are attached with setTargetFragment.
     */
    public static boolean showIdPasswordDialogIfNeeded(FragmentActivity activity, @Nullable Fragment targetFragment, int targetRequestCode) {
        WelsavioPreferences pref = WelsavioPreferences.getInstance(activity);
        if (IdPwSyncService.isSupportedOs() &&
                (!IdPwSyncService.isInitialized() || !IdPwSyncService.hasItems()) &&
                pref.isCloudAppealIdPasswordExpired()) {

            DialogType dialogType = DialogType.ID_PASSWORD;
            Bundle args = new Bundle();
            args.putSerializable("key_dialog_type", dialogType);

            IdPasswordDialogFragment fragment = new IdPasswordDialogFragment();
            fragment.setTargetFragment(targetFragment, targetRequestCode);
            fragment.setArguments(args);

            fragment.show(activity.getSupportFragmentManager(), MessageDialogFragment3.TAG);
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments double as callbackArgs, so the callbacks receive the bundle that holds the
        // dialog type.
        callbackArgs = getArguments();
        dialogType = getDialogTypeArg(callbackArgs);
        // A missing type closes the dialog and returns no view.
        if (dialogType == null) {
            dismissSafely();
            return null;
        }

        readRequestCode(savedInstanceState);

        WelsavioPreferences pref = WelsavioPreferences.getInstance(getContext());

        binding = ButtonBarBinding.inflate(inflater, container, false);
        switch (dialogType) {
            case ID_PASSWORD:
                // Marks the prompt in preferences as soon as the view is created, before any
                // button is pressed.
                pref.markCloudAppealIdPassword();
                AnalyticsTracker.trackScreenView("IDPW訴求ダイアログ");
                GlideImageLoader.loadImage(binding.getRoot(), binding.icon, R.drawable.mob_utl_image_welsavio_missing);
                // Only the negative label is set here; the positive button keeps the text from its
                // layout.
                binding.negativeButton.setText(R.string.app_symobileconnecter2_button_idpw_later);
                binding.positiveButton.setOnClickListener(this::onPositiveClicked);
                binding.negativeButton.setOnClickListener(this::onNegativeClicked);
                return binding.getRoot();
            default:
                dismissSafely();
                return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding once the view is destroyed stops the fragment from holding the old
        // views.
        binding = null;
    }
}
