/*
 * Promotional dialog with two layouts chosen by the "idpw" argument. inflateBinding copies the
 * arguments into fields and either inflates its own card layout or defers to the parent's
 * four-text layout, which bindContent fills with a member or non-member message. Both layouts wire
 * the same three listeners for join, close and cancel. Each click dismisses the dialog and, when
 * back_screen is set, calls popBackStackOrFinish. Clicks record an analytics event, except cancel
 * in the four-text layout. Join also opens a web page in a custom tab, and close in the card
 * layout reports onNegative to the callback.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.contacts.StorageUtils;
import app.ui.binding.CardTextBinding;
import app.ui.binding.FourTextBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.SettingsHolder;
import com.lanretix.android.welsavio.preferences.WordPreferences;

public class SmartPassJoinFragment extends ConfirmDialogFragment {

    /**
     * These defaults hold until inflateBinding copies the arguments in. bindContent and the click
     * handlers read these fields, so they rely on inflateBinding having run first.
     */
    private boolean auMember = false;
    private boolean idpw = false;
    private boolean backScreen = true;
    private String screenName;
    CardTextBinding idpwBinding = null;

    /**
     * Only this variant calls setTargetFragment with a request code. That code is what onCloseClick hands to
     * callback.onNegative.
     */
    public static SmartPassJoinFragment newInstanceIdpw(final boolean backScreen, final Fragment fragment, final int requestCode) {
        final SmartPassJoinFragment dialog = new SmartPassJoinFragment();
        final Bundle args = new Bundle();
        args.putBoolean("idpw", true);
        args.putBoolean("back_screen", backScreen);
        dialog.setTargetFragment(fragment, requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    public static SmartPassJoinFragment newInstance(final boolean auMember, final String screenName) {
        return newInstanceFull(auMember, screenName, true);
    }

    /**
     * An empty or null screenName is replaced by a fixed placeholder string, so the indexed
     * analytics calls always receive a value.
     */
    public static SmartPassJoinFragment newInstanceFull(final boolean auMember, final String screenName, final boolean backScreen) {
        final SmartPassJoinFragment dialog = new SmartPassJoinFragment();
        final Bundle args = new Bundle();
        args.putBoolean("au_member", auMember);
        args.putString("screen_name", StringUtils.isEmpty(screenName) ? "定義なし" : screenName);
        args.putBoolean("back_screen", backScreen);
        args.putBoolean("idpw", false);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void bindContent(FourTextBinding binding) {
        final String message;
        final String screen;
        WordPreferences preferences = WordPreferences.getInstance();
        if (auMember) {
            message = preferences.replacePlaceholders(getSafeContext(), R.string.word_smartpass_join_body_member);
            screen = "スマパス入会促進ポップアップ＿パターンA";
        } else {
            message = preferences.replacePlaceholders(getSafeContext(), R.string.word_smartpass_join_body_non_member);
            screen = "スマパス入会促進ポップアップ＿パターンC・パターンD";
        }
        binding.third.setText(R.string.common_join);
        binding.first.setText(R.string.common_close);
        AnalyticsTracker.trackScreenViewIndexed(screen, 30, screenName);

        binding.fourth.setText(message);

        binding.third.setOnClickListener(joinClickListener);
        binding.first.setOnClickListener(closeClickListener);
        binding.second.setOnClickListener(cancelClickListener);
    }

    /**
     * idpwBinding is cleared after super.onDestroyView() so the fragment stops referencing the inflated
     * views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        idpwBinding = null;
    }

    @Override
    protected View inflateBinding(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            auMember = bundle.getBoolean("au_member", false);
            // A missing back_screen reads as false here, although the field starts as true; both
            // factories always put the key.
            backScreen = bundle.getBoolean("back_screen");
            idpw = bundle.getBoolean("idpw");
            screenName = bundle.getString("screen_name", null);
        }
        // The card branch sets its own message and wires its own listeners, and the parent layout
        // is not inflated.
        if (idpw) {
            AnalyticsTracker.trackScreenView("IDPWスマパス入会促進ポップアップ");
            idpwBinding = CardTextBinding.inflate(inflater, container, false);
            idpwBinding.thirdText.setOnClickListener(joinClickListener);
            idpwBinding.firstText.setOnClickListener(closeClickListener);
            idpwBinding.secondText.setOnClickListener(cancelClickListener);
            idpwBinding.fourthText.setText(WordPreferences.getInstance().replacePlaceholders(getSafeContext(), R.string.word_smartpass_join_body_idpw));
            return idpwBinding.getRoot();
        } else {
            return super.inflateBinding(inflater, container);
        }
    }

    /**
     * These are field initializers, so the listeners exist from construction. Each one forwards to
     * a handler that reads the fields current at click time.
     */
    final View.OnClickListener joinClickListener = view -> onJoinClick(view);
    final View.OnClickListener closeClickListener = view -> onCloseClick(view);
    final View.OnClickListener cancelClickListener = view -> onCancelClick(view);

    private void onJoinClick(View view) {
        dismiss();
        if (idpw) {
            AnalyticsTracker.trackEvent("【Click】IDPWスマパス入会促進ポップアップ", "【会員登録する】", null);
        } else {
            AnalyticsTracker.trackIndexedEvent(auMember ? "【Click】スマパス入会促進ポップアップ＿パターンA" : "【Click】スマパス入会促進ポップアップ＿パターンC・パターンD", "【入会する】", null, 30, screenName);
        }
        try {
            // Premium mode picks a different URL key. If opening the tab fails, or requireActivity
            // throws, the error is logged and the back navigation below still runs.
            if (ServiceModeUtils.isPremiumMode()) {
                StorageUtils.openCustomTab(requireActivity(), SettingsHolder.getInstance().getUrl("join_smartpass_member_k1"));
            } else {
                StorageUtils.openCustomTab(requireActivity(), SettingsHolder.getInstance().getUrl("join_smartpass_member"));
            }
        } catch (Throwable e) {
            DebugLog.error(e);
        }

        if (backScreen) {
            popBackStackOrFinish();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
        if (idpw) {
            AnalyticsTracker.trackEvent("【Click】IDPWスマパス入会促進ポップアップ", "【別のau IDでログインする】", null);
            // Only the card layout reports to the callback. The factories put no "bundle"
            // argument, so callbackArgs, which is read from that key, is null here.
            if (callback != null) {
                callback.onNegative(requestCode, callbackArgs);
            }
        } else {
            AnalyticsTracker.trackIndexedEvent(auMember ? "【Click】スマパス入会促進ポップアップ＿パターンA" : "【Click】スマパス入会促進ポップアップ＿パターンC・パターンD", "【閉じる】", null, 30, screenName);
        }
        if (backScreen) {
            popBackStackOrFinish();
        }
    }

    /**
     * Unlike the other handlers, this one tracks the event before dismiss(), and it invokes no
     * callback.
     */
    private void onCancelClick(View view) {
        if (idpw) {
            AnalyticsTracker.trackEvent("【Click】IDPWスマパス入会促進ポップアップ", "【キャンセル】", null);
        }
        dismiss();
        if (backScreen) {
            popBackStackOrFinish();
        }
    }

}
