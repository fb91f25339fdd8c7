/*
 * Runs the backup or restore result screen, adding a guide link to the Wi-Fi setting item and, for
 * backups, deciding whether the caller should show a review prompt. A Wi-Fi item that is not BR
 * gets a clickable span that opens dialog type 18, and this activity's getCallback answers that
 * dialog: it opens the Wi-Fi-to-IDPW screen on positive and only logs analytics on negative. For
 * backups, onCreate starts the review timer, checkBackupResult counts the run and sets
 * needReviewDialog when a prompt is due and no SD backup result failed, and finish passes that
 * flag back in a RESULT_OK intent.
 */
package com.lanretix.android.ausdbackup;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.backup.modules.ModuleType;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment3;
import com.lanretix.android.welsavio.activities.commons.SimpleDialogFragment;
import com.lanretix.android.welsavio.activities.datamove.WiFiSettingToIDPWActivity;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.ActionKind;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.ReviewPromoPrefs;
import com.lanretix.android.welsavio.services.modules.WifiSettingRestoreModule;
import com.lanretix.android.welsavio.views.StoreTargetItemView;

import java.util.List;

/**
 * バックアップ・リストアプロセスの実行画面
 */
public class RunningProcessActivity extends BackupResultBaseActivity
	implements MessageDialogFragment3.CallbackProvider {

	private static final String TAG = "RunningProcessActivity";

	/**
	 * Shared review-prompt counters. startStoreCountTimer and storeCountIncrement are only called for backups,
	 * so restores never change them.
	 */
	private final ReviewPromoPrefs preferences = ReviewPromoPrefs.getInstance();

	/**
	 * Set only by checkBackupResult and read in finish; it starts false and is never cleared.
	 */
	protected boolean needReviewDialog = false;

	/**
	 * Used as the fragment tag when the link shows its dialog.
	 */
	static String getTag() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!isBackup) {
			return;
		}

		preferences.startStoreCountTimer();
	}

	/**
	 * Wi-Fi設定の項目にIDPW管理の案内リンクを付ける
	 */
	@Override
	protected void addStoreTargetItem(BackupTarget target, boolean isBr, int count, StoreTargetItemView itemView) {

		// Only the non-BR Wi-Fi item gets the link, and it skips the base method entirely; every
		// other item uses the base rendering.
		if (target.equals(BackupTarget.WIFI_SETTING) && !isBr) {
			addWifiSettingLink(itemView, target);
		} else {
			super.addStoreTargetItem(target, isBr, count, itemView);
		}
	}

	private void addWifiSettingLink(StoreTargetItemView itemView, BackupTarget target) {

		ClickableSpan span = new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				// Draws the link text orange and bold, with no underline.
				ds.setColor(getResources().getColor(R.color.au_orange));
				ds.setUnderlineText(false);
				ds.setTypeface(Typeface.DEFAULT_BOLD);
			}

			@Override
			public void onClick(View widget) {
				// 18: IDPW管理誘導ダイアログ
				SimpleDialogFragment.newInstance(null, 18).show(getSupportFragmentManager(), getTag());
				AnalyticsTracker.trackEvent("\u3010Click\u3011au\u30b5\u30fc\u30d0\u30fc\u304b\u3089\u623b\u3059\uff08Android\u306e\u307f\uff09",
						"\u3010Wi-Fi\u60c5\u5831_\u8a73\u7d30\u306f\u3053\u3061\u3089\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\u3011",
						null);
				AnalyticsTracker.trackScreenView("Wi-Fi\u60c5\u5831_IDPW\u7ba1\u7406\u8a98\u5c0e\u30c0\u30a4\u30a2\u30ed\u30b0\uff08Android\u306e\u307f\uff09");
			}
		};

		itemView.setTargetWithLink(target, span);
	}

	/**
	 * IDPW管理誘導ダイアログの「登録する」と「キャンセル」を処理する
	 */
	@Override
	public MessageDialogFragment3.DialogCallback getCallback() {
		return new MessageDialogFragment3.DialogCallback() {

			@Override
			public void onPositive(int dialogType, Bundle data) {
				// Dialog answers are ignored while areViewsBound() is false.
				if (!areViewsBound()) return;

				if (dialogType == 18) {
					AnalyticsTracker.trackEvent("\u3010Click\u3011Wi-Fi\u60c5\u5831_IDPW\u7ba1\u7406\u8a98\u5c0e\u30c0\u30a4\u30a2\u30ed\u30b0\uff08Android\u306e\u307f\uff09",
							"\u3010\u767b\u9332\u3059\u308b\u3011", null);
					// The IDPW screen is opened with the SD restore source and no other data.
					startActivity(WiFiSettingToIDPWActivity.createIntent(RunningProcessActivity.this, null, null, WifiSettingRestoreModule.RestoreSource.Sd));
				}
			}

			@Override
			public void onNeutral(int dialogType, Bundle data) {

			}

			@Override
			public void onNegative(int dialogType, Bundle data) {
				if (!areViewsBound()) return;

				if (dialogType == 18) {
					AnalyticsTracker.trackEvent("\u3010Click\u3011Wi-Fi\u60c5\u5831_IDPW\u7ba1\u7406\u8a98\u5c0e\u30c0\u30a4\u30a2\u30ed\u30b0\uff08Android\u306e\u307f\uff09",
							"\u3010\u30ad\u30e3\u30f3\u30bb\u30eb\u3011", null);
				}
			}

			@Override
			public void onDialogCancelled(int dialogType, Bundle data) {

			}
		};
	}

	@Override
	protected void checkBackupResult() {
		// The base result check runs first for both backup and restore; only the review logic
		// below is limited to backups.
		super.checkBackupResult();

		if (!isBackup) {
			return;
		}

		// The end is recorded before isShowReviewDialog, so this run already counts toward the check.
		preferences.storeCountIncrement();
		// Targets with no recorded result are skipped, and the first result that did not fully
		// succeed returns with no prompt requested. For example, with three SD targets where one
		// has no result and two fully succeeded, needReviewDialog becomes true.
		if (preferences.isShowReviewDialog()) {
			BackupTarget[] targets = BackupTarget.valuesOfSD(ActionKind.Backup);

			for (BackupTarget target : targets) {
				DebugLog.log("target = " + target.name());

				ModuleType module = target.toModuleType();
				BackupResult result = processStatus.getSdBackupResults().getResult(module);

				if (result == null) {
					continue;
				}

				if (!result.isAllSucceeded()) {

					DebugLog.log("backup failed");
					return;
				}
			}

			// 対象のがバックアップに失敗してない
			needReviewDialog = true;
		}
	}

	@Override
	public void finish() {

		// Replaces any earlier result with RESULT_OK plus the review flag just before closing;
		// when no prompt is needed, the earlier result stays as it was.
		if (isBackup && needReviewDialog) {
			Intent intent = new Intent();
			intent.putExtra("extra_key_need_review_dialog", true);
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}
}
