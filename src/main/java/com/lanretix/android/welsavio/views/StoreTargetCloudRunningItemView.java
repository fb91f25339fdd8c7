/*
 * Shows the live state of one backup target in a row: an icon, a title, a status text and a
 * loading image. bind or bindWithMax must run first, because they set target and manualMode, which
 * updateStatus and updateProgress switch on. updateProgress turns current/max into a percentage
 * and picks wording for each target. updateStatus reads the stored BackupStatus to show a final
 * state. Both read that status through CloudBackupPrefs: the manual cloud-backup record when
 * manualMode is set, and the manual-restore record otherwise.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.StoreTargetCloudRunningItemBinding;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.GlideImageLoader;
import com.lanretix.android.welsavio.preferences.BackupResult;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;

public class StoreTargetCloudRunningItemView extends LinearLayout {
	/**
	 * Null until bind or bindWithMax runs, and switching on a null enum throws, so updateStatus
	 * and updateProgress must not come before a bind call.
	 */
	private BackupTarget target;
	private boolean manualMode;
	/**
	 * Stays null until onFinishInflate, and every public method except setMax returns early while
	 * it is null.
	 */
	StoreTargetCloudRunningItemBinding binding = null;
	/**
	 * Divisor for the percentage in updateProgress and the total shown in the media count text. It
	 * is overwritten by setMax, bindWithMax and updateStatus.
	 */
	private long max = 0;

	public StoreTargetCloudRunningItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoreTargetCloudRunningItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding here, after the children are inflated, means the child views exist. Calls made
		// before this point change nothing on screen.
		binding = StoreTargetCloudRunningItemBinding.bind(this);
	}

	public void setMax(long value) {
		max = value;
	}

	/**
	 * Shows the final state for the current target from the stored status. maxCount replaces max
	 * even when the method later returns without changing any view.
	 */
	public void updateStatus(String targetUserIdentify, long maxCount) {
		if (binding == null) {
			return;
		}
		CloudBackupPrefs backupPrefs = CloudBackupPrefs.getInstance(getContext());
		BackupStatus status;
		if (manualMode) {
			status = backupPrefs.loadCloudBackupInfoWithResults(BackupStatus.BackupType.MANUAL_BACKUP,
					targetUserIdentify);
		} else {
			status = backupPrefs.loadManualRestoreInfoWithResults(targetUserIdentify);
		}

		Resources res = getResources();
		max = maxCount;
		// With no stored status, only the failure text is set, and the loading image keeps its
		// current visibility.
		if (status == null) {
			String text = res.getString(R.string.toast_uploadFailed);
			binding.statusText.setText(text);
		} else {
			String countText = "";
			// Each case either returns early and leaves the row untouched, or breaks so the row
			// shows the finished label and hides the loading image.
			switch (target) {
			case ADDRESS_BOOK:
				if (!status.hasAddressResult()) {
					return;
				}
				break;
			case CALENDAR:
				if (!status.hasCalendarError()) {
					return;
				}
				break;

			case MAIL:
				if (!status.hasEmailError()) {
					return;
				}
				break;

			case SMS:
				if (!status.hasSmsError()) {
					return;
				}

				break;

			// With no video result, the row shows a count of 0 against max followed by the
			// finished label, and the loading image stays visible.
			case VIDEO:
				if (!status.hasVideoResult()) {
					countText = res.getString(R.string.toast_uploading_media_number, 0, max)
							+ res.getString(R.string.words_backup_video) + "　" + res
							.getString(R.string.label_uploadFinished);
					binding.statusText.setText(countText);
					return;
				}
				break;

			case IMAGE:
				if (!status.hasImageResult()) {
					countText = res.getString(R.string.toast_uploading_media_number, 0, max)
							+ res.getString(R.string.words_backup_image) + "　" + res
							.getString(R.string.label_uploadFinished);
					binding.statusText.setText(countText);
					return;
				}
				break;
			// Settings targets, and any target not listed, never change the row here.
			case WIFI_SETTING:
				return;
			case APP_SETTINGS:
				return;
			default:
				return;
			}
			binding.statusText.setText(res.getText(R.string.label_uploadFinished));
			binding.progressImage.setVisibility(INVISIBLE);
		}

	}

	/**
	 * target and manualMode are stored before the binding check, so a later update still knows the
	 * target even if the view was not bound yet.
	 */
	public void bind(BackupTarget target, boolean isManual, BRInfo brInfo) {
		manualMode = isManual;
		this.target = target;
		if (binding == null) {
			return;
		}
		binding.statusText.setText(R.string.label_scanStarted);

		binding.progressImage.setVisibility(View.VISIBLE);
		GlideImageLoader.loadImage(getContext(), binding.progressImage, R.drawable.img_loading);
		// SMS info chooses between the RCS and plain icon and name. Every other kind uses the
		// target's default icon and name.
		if (brInfo instanceof BaseSmsModule.SmsBRInfo) {
			boolean hasRcsVersion = ((BaseSmsModule.SmsBRInfo) brInfo).isRcsData();
			binding.iconImage.setImageResource(this.target.getIcon(hasRcsVersion));
			binding.titleText.setText(this.target.getName(hasRcsVersion));
		} else {
			binding.iconImage.setImageResource(this.target.getIcon());
			binding.titleText.setText(this.target.getName());
		}
	}

	/**
	 * Same as bind, except that IMAGE and VIDEO start at a count of 0 against maxCount. For those
	 * two the loading animation is not started and the progress image's visibility is left as it
	 * is.
	 */
	public void bindWithMax(BackupTarget target, boolean isManual, BRInfo brInfo, long maxCount) {
		manualMode = isManual;
		this.target = target;
		if (binding == null) {
			return;
		}
		Resources res = getResources();
		max = maxCount;
		if (BackupTarget.IMAGE.equals(this.target)) {
			String countText;
			countText = res.getString(R.string.toast_uploading_media_number, 0, max);
			countText += res.getString(R.string.words_backup_image) + "　" + res
					.getString(R.string.label_uploadFinished);
			binding.statusText.setText(countText);
		} else if (BackupTarget.VIDEO.equals(this.target)) {
			String countText;
			countText = res.getString(R.string.toast_uploading_media_number, 0, max);
			countText += res.getString(R.string.words_backup_video) + "　" + res
					.getString(R.string.label_uploadFinished);
			binding.statusText.setText(countText);
		} else {
			binding.statusText.setText(R.string.label_scanStarted);
			binding.progressImage.setVisibility(View.VISIBLE);
			GlideImageLoader.loadImage(getContext(), binding.progressImage, R.drawable.img_loading);
		}

		if (brInfo instanceof BaseSmsModule.SmsBRInfo) {
			boolean hasRcsVersion = ((BaseSmsModule.SmsBRInfo) brInfo).isRcsData();
			binding.iconImage.setImageResource(this.target.getIcon(hasRcsVersion));
			binding.titleText.setText(this.target.getName(hasRcsVersion));
		} else {
			binding.iconImage.setImageResource(this.target.getIcon());
			binding.titleText.setText(this.target.getName());
		}
	}

	/**
	 * Updates the row from a count. For example, current 3 and max 4 give 3 * 100 / 4 = 75, so an
	 * ADDRESS_BOOK row shows its first-stage text because 75 < 79.
	 */
	public void updateProgress(long current, String targetUserIdentify) {
		if (binding == null) {
			return;
		}
		Resources res = getResources();
		// Float division rounded to the nearest int. If max is 0, the result is infinity or NaN,
		// which Math.round turns into Integer.MAX_VALUE or 0.
		int per = Math.round(current * 100.0F / max);
		DebugLog.debug("target =" + target.name() + " per = " + per);
		// The loading image is hidden once the count reaches the total. Smaller values never make
		// it visible again.
		if (per >= 100) {
			binding.progressImage.setVisibility(INVISIBLE);
		}
		CloudBackupPrefs backupPrefs = CloudBackupPrefs.getInstance(getContext());
		BackupStatus status;
		if (manualMode) {
			status = backupPrefs.loadCloudBackupInfoWithResults(BackupStatus.BackupType.MANUAL_BACKUP,
					targetUserIdentify);
		} else {
			status = backupPrefs.loadManualRestoreInfoWithResults(targetUserIdentify);
		}
		// result is null when no status is stored, and that turns the 100% text into the failure
		// message.
		BackupResult result = status == null ? null : status.getResult(target.toModuleType());
		switch (target) {
		case ADDRESS_BOOK:
			// ADDRESS_BOOK moves to the second stage at 79%, while CALENDAR switches at 50%.
			if (per < 79) {
				binding.statusText.setText(
						manualMode ? R.string.label_uploadStarted : R.string.label_preparingForBackup);
			} else if (per < 100) {
				binding.statusText.setText(
						manualMode ? R.string.label_uploading : R.string.label_readyBackup);

			} else {
				// Negative success counts are shown as 0 for the address book. The other targets
				// print getSuccessCount unchanged.
				String text = result == null ? res.getString(R.string.toast_uploadFailed)
						: res.getString(R.string.postfix_backuped,
								Math.max(0, result.getSuccessCount())) + "　" + res.getString(R.string.label_uploadFinished);
				binding.statusText.setText(text);
			}
			break;

		case CALENDAR:
			if (per < 50) {
				binding.statusText.setText(
						manualMode ? R.string.label_uploadStarted : R.string.label_preparingForBackup);
			} else if (per < 100) {
				binding.statusText.setText(
						manualMode ? R.string.label_uploading : R.string.label_readyBackup);
			} else {
				String text = result == null ? res.getString(R.string.toast_uploadFailed)
						: res.getString(R.string.postfix_backuped,
								result.getSuccessCount()) + "　" + res.getString(R.string.label_uploadFinished);
				binding.statusText.setText(text);
			}
			break;

		case MAIL:
		case SMS:
			// Mail and SMS show the first-stage text only at exactly 0%. Any progress above that
			// shows the second stage until 100%.
			if (per == 0) {
				binding.statusText.setText(
						manualMode ? R.string.label_uploadStarted : R.string.label_preparingForBackup);
			} else if (per < 100) {
				binding.statusText.setText(
						manualMode ? R.string.label_uploading : R.string.label_readyBackup);
			} else {
				String text = result == null ? res.getString(R.string.toast_uploadFailed)
						: res.getString(R.string.postfix_backuped, result.getSuccessCount()) + "　" + res
						.getString(R.string.label_uploadFinished);
				binding.statusText.setText(text);
			}
			break;
		case VIDEO:
			// Media rows show the raw count, not the percentage, for example "3 of 4", each time
			// with the finished label appended.
			String videoBackupText = res.getString(R.string.toast_uploading_media_number, current, max);
			videoBackupText += res.getString(R.string.words_backup_video) + "　" + res
					.getString(R.string.label_uploadFinished);
			binding.statusText.setText(videoBackupText);
			break;
		case IMAGE:
			String backupImageText = res.getString(R.string.toast_uploading_media_number, current, max);
			backupImageText += res.getString(R.string.words_backup_image) + "　" + res
					.getString(R.string.label_uploadFinished);
			binding.statusText.setText(backupImageText);
			break;
		case WIFI_SETTING:
		case APP_SETTINGS:
			if (per == 0) {
				binding.statusText.setText(
						manualMode ? R.string.label_uploadStarted : R.string.label_preparingForBackup);
			} else if (per < 100) {
				binding.statusText.setText(
						manualMode ? R.string.label_uploading : R.string.label_readyBackup);

			} else {
				// Settings are always reported as a single backed-up item
				String countText;
				countText = res.getString(R.string.store_target_cloud_running_item_view_count_text, 1);
				countText += "　" + res.getString(R.string.label_uploadFinished);
				binding.statusText.setText(countText);
			}
			break;
		default:
			break;
		}

	}
}
