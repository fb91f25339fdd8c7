/*
 * Hosts the SD card flow with a fixed Next state and adds a chain of review dialogs that opens
 * after a child screen returns. A result for request 1 with RESULT_OK and the review extra shows
 * dialog 2001. The wrapped callback then routes each press by dialog code: it opens dialog 2002 or
 * 2003, the store page or the feedback screen, and records the choice in ReviewPromoPrefs. Codes
 * it does not handle go to the base class callback.
 */
package com.lanretix.android.welsavio.activities.others;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.LayoutDialogFragment;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.SendFeedBackActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.ReviewPromoPrefs;

public class DataStoreRestoreWithSDActivity extends SdCardBaseActivity{
    private static final String TAG = DataStoreRestoreWithSDActivity.class.getSimpleName();
    private ReviewPromoPrefs preferences;
    private String reviewState;
    @Override
    @NonNull
    protected SdCardState getStorageState() {
        return SdCardState.Next;
    }

    /**
     * The store, restore and delete hooks do no work here; each one only logs a new Throwable,
     * which carries the stack of the call.
     */
    @Override
    protected void storeWithPermission() {
        DebugLog.logError(new Throwable());
    }

    @Override
    protected void restoreWithPermission() {
        DebugLog.logError(new Throwable());
    }

    @Override
    protected void deleteWithPermission() {
        DebugLog.logError(new Throwable());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        // A request 1 result with RESULT_OK is consumed here even when the extra is missing; in
        // that case nothing happens and the base class never sees it.
        if(requestCode==1&&resultCode== Activity.RESULT_OK){
            if(data!=null&&data.hasExtra("extra_key_need_review_dialog")) {
                showReviewDialog();
                // reviewState is read once per prompt and sent with every later event of the
                // chain, always with index 28, so each event reports the state seen when the
                // prompt opened.
                reviewState=preferences.getReviewMessage(false);
                AnalyticsTracker.trackScreenViewIndexed("レビュー促進ダイアログ", 28,reviewState);
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showReviewDialog() {
        // No dialog is shown while areViewsBound reports false; the same check guards each
        // callback below.
        if(!areViewsBound())return;
        DebugLog.logReviewDialogShown();
        // Code 2001 tags this prompt so the callback below can tell its positive, neutral and
        // negative presses apart from those of other dialogs.
        LayoutDialogFragment.newOptionInstance(R.string.review_message_title_2, R.string.review_message_ok, R.string.review_message_cancel, R.string.review_message_ng, null, 2001).show(getSupportFragmentManager(), TAG);
    }

    @Override
    public MessageDialogFragment3.DialogCallback getCallback() {
        // The base callback is captured once, so the default branches can hand codes this class
        // does not own back to it.
        final MessageDialogFragment3.DialogCallback callback=super.getCallback();
        return new MessageDialogFragment3.DialogCallback() {
            @Override
            public void onDialogCancelled(final int code, @Nullable final Bundle data) {

            }
            @Override
            public void onPositive(final int code, @Nullable final Bundle data) {
                if (!areViewsBound()) return;
                switch (code) {
                    // A positive press on the prompt opens follow-up dialog 2002 and records that
                    // the user picked the positive answer.
                    case 2001:
                        LayoutDialogFragment.newMessageNegativeInstance(R.string.review_dialog_title, R.string.review_dialog_message, R.string.ok, null, 2002).show(getSupportFragmentManager(), TAG);
                        AnalyticsTracker.trackIndexedEvent("【Click】レビュー促進ダイアログ", "【良かった】", null, 28,reviewState);
                        AnalyticsTracker.trackScreenViewIndexed("レビュー促進ダイアログ_良かった", 28,reviewState);
                        preferences.setUserSelectReview(true);
                        break;
                    case 2002:
                        AnalyticsTracker.trackIndexedEvent("【Click】レビュー促進ダイアログ＿良かった", "【レビューする】", null, 28,reviewState);
                        // setReviewed runs after openUrl even when the store page failed to open,
                        // because openUrl catches the error.
                        openUrl();
                        preferences.setReviewed();
                        break;
                    case 2003:
                        AnalyticsTracker.trackIndexedEvent("【Click】レビュー促進ダイアログ＿悪かった", "【意見を送る】", null, 28,reviewState);
                        SendFeedBackActivity.start(DataStoreRestoreWithSDActivity.this);
                        break;
                    default:
                        callback.onPositive(code, data);
                        break;
                }
            }
            @Override
            public void onNeutral(final int code, @Nullable final Bundle data) {
                if (!areViewsBound()) return;
                if(code== 2001){
                    AnalyticsTracker.trackIndexedEvent("【Click】レビュー促進ダイアログ", "【あとで】", null, 28,reviewState);
                    // A neutral press on the prompt only calls countStop; no review flag is set.
                    preferences.countStop();
                }else callback.onNeutral(code, data);
            }
            @Override
            public void onNegative(final int code, @Nullable final Bundle data) {
                if (!areViewsBound()) return;
                switch (code) {
                    // A negative press on the prompt marks the review as done at once and opens
                    // dialog 2003, whose positive press leads to the feedback screen.
                    case 2001:
                        LayoutDialogFragment.newMessageNegativeInstance(R.string.review_dialog_title_2, R.string.review_dialog_message_2, R.string.ok, null, 2003).show(getSupportFragmentManager(), TAG);
                        AnalyticsTracker.trackIndexedEvent("【Click】レビュー促進ダイアログ", "【悪かった】", null, 28,reviewState);
                        AnalyticsTracker.trackScreenViewIndexed("レビュー促進ダイアログ_悪かった", 28,reviewState);
                        preferences.setUserSelectReview(false);
                        preferences.setReviewed();
                        break;
                    case 2002:
                        AnalyticsTracker.trackIndexedEvent("【Click】レビュー促進ダイアログ＿良かった", "【キャンセル】", null, 28,reviewState);
                        // Cancelling follow-up dialog 2002 calls countStop, as the neutral press
                        // on the prompt does, instead of marking the review done.
                        preferences.countStop();
                        break;
                    case 2003:
                        AnalyticsTracker.trackIndexedEvent("【Click】レビュー促進ダイアログ＿悪かった", "【キャンセル】", null, 28,reviewState);
                        break;
                    default:
                        callback.onNegative(code, data);
                        break;
                }
            }
        };
    }

    private void openUrl(){
        final Intent back=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_playstore)));
        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(back);
        } catch (Throwable e) {
            // Any failure, such as no app handling the URL, is logged instead of crashing the
            // click handler.
            DebugLog.logError(e);
        }
    }
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The prefs instance is set here; onActivityResult and every callback use it.
        preferences=ReviewPromoPrefs.getInstance();
    }
}
