/*
 * Shows one backup target as a row with an icon, a name and a result line in priceText, in one of
 * three modes. bindTarget followed by updateSuccess counts image or video uploads one at a time
 * against a fixed total. bindCount shows the final per-module result, with a special rule for SMS
 * on devices with RCS. setTargetWithLink shows a failed result together with a clickable link
 * text. The fields keep the module type, the counts and the BRInfo used by the SMS check.
 */
package com.lanretix.android.welsavio.views;

import app.backup.modules.ModuleType;
import app.sms.backup.CmailSupport;
import app.ui.binding.StoreTargetItemBinding;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.ModuleInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreTargetItemView extends LinearLayout {
	/**
	 * Null until onFinishInflate. Each binding method returns early while it is null.
	 */
	StoreTargetItemBinding binding = null;

	private ModuleType moduleType;

	/**
	 * Total set by bindTarget and shown as the denominator by updateSuccess.
	 */
	private int totalCount;

	private int successCount;

	/**
	 * Set by bindCount, cleared by setTargetWithLink, and read by isSmsReady.
	 */
	private BRInfo brInfo;

	public StoreTargetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public StoreTargetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		binding = StoreTargetItemBinding.bind(this);
		binding.nameText.setOnClickListener(this::onItemClicked);
	}

	/**
	 * Listener : StoreTargetItemViewのイベントをリスンします
	 */
	public interface Listener {
	}

	public void setOnListener(Listener listener) {
	}

	/**
	 * Sets the default icon and name. bindCount may overwrite both for SMS.
	 */
	private void bindItem(final ModuleInfo info) {
		if (binding == null) {
			return;
		}
		binding.iconImage.setImageResource(info.getIcon());
		binding.statusText.setText(info.getName());
	}

	@SuppressWarnings("SameParameterValue")
	private SpannableString createLinkText(final ClickableSpan span) {
		String contentText = getContext().getString(R.string.for_cmail);
		String subText = "こちら";
		SpannableString spannableString = new SpannableString(contentText);
		Pattern pattern = Pattern.compile(subText);
		Matcher matcher = pattern.matcher(spannableString);
		while (matcher.find()) {
			spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	/**
	 * Any target other than IMAGE gets the video wording. The count line starts at 0 of
	 * imageCount.
	 */
	public void bindTarget(final BackupTarget backupTarget, final int imageCount) {
		if (binding == null) {
			return;
		}
		// successCount is reset here, so after rebinding the count starts again from zero.
		successCount = 0;
		moduleType = backupTarget.toModuleType();
		totalCount = imageCount;

		Context context = getContext();
		binding.iconImage.setImageResource(backupTarget.getIcon());
		binding.statusText.setText(backupTarget.getName());
		String text = context.getString(R.string.toast_uploading_media_number, 0, totalCount);
		if (backupTarget.equals(BackupTarget.IMAGE)) {
			text += context.getString(R.string.words_backup_image);
			text += "　" + context.getString(R.string.label_uploadFinished);
		} else {
			text += context.getString(R.string.words_backup_video);
			text += "　" + context.getString(R.string.label_uploadFinished);
		}
		binding.priceText.setText(text);
	}

	/**
	 * Sets priceText from count for each target kind. An info that is not a BackupTarget gets only
	 * the icon and name.
	 */
	public void bindCount(final ModuleInfo info, final int count, final BRInfo body) {
		if (binding == null) {
			return;
		}
		moduleType = info.toModuleType();
		// brInfo is stored before the switch because the SMS case reads it through isSmsReady.
		brInfo = body;
		bindItem(info);

		Resources res = getResources();
		if (info instanceof BackupTarget) {
			BackupTarget target = (BackupTarget) info;
			switch (target) {
			case MAIL:
				CloudBackupPrefs backupPrefs = CloudBackupPrefs.getInstance(getContext());
				final boolean displayMailCounts = backupPrefs.isMailCountDisplayed();

				// For mail, the stored display setting alone decides between the count and the
				// failure label, and count itself is not checked.
				binding.priceText.setText(displayMailCounts
						? res.getString(R.string.postfix_backuped, count)
						: res.getString(R.string.label_uploadingFailed));
				break;


			case SMS:
				boolean hasRCS = CmailSupport.hasRcsVersion();
				binding.iconImage.setImageResource(CmailSupport.getIconResId(hasRCS));
				binding.statusText.setText(CmailSupport.getLabelResId(hasRCS));

				final boolean displaySMSCounts = CloudBackupPrefs.getInstance(getContext()).isSmsCountDisplayed();
				// With RCS, RCS SMS info shows the configuration-completed label. Otherwise count
				// > 0 shows the count. With no RCS, the display setting decides, as it does for
				// mail.
				binding.priceText.setText(hasRCS
						? (isSmsReady() ? res.getString(R.string.label_configuration_backup_completed)
								: (count > 0)
										? res.getString(R.string.postfix_backuped, count)
										: res.getString(R.string.label_uploadingFailed))
						: (displaySMSCounts
								? res.getString(R.string.postfix_backuped, count)
								: res.getString(R.string.label_uploadingFailed)));
				break;


			case IMAGE:
				binding.priceText.setText((count > 0) ? res.getString(R.string.store_target_item_view_price_text, count)
						: res.getString(R.string.label_uploadingFailed));
				break;

			case VIDEO:
				binding.priceText.setText((count > 0) ? res.getString(R.string.repair_item_resume_downloading_slide_menu, count)
						: res.getString(R.string.label_uploadingFailed));
				break;

			case WIFI_SETTING:

				// Wi-Fi settings show a completion label without a number whenever count is
				// positive.
				binding.priceText.setText((count > 0) ? res.getString(R.string.label_configuration_backup_completed)
						: res.getString(R.string.label_uploadingFailed));
				break;

			default:
				binding.priceText.setText((count > 0)
						? res.getString(R.string.postfix_backuped, count)
						: res.getString(R.string.label_uploadingFailed));
			}
		}
	}

	private void onItemClicked(final View nameText) {
	}

	/**
	 * Shows the failure label, makes the content, subtitle and title views visible, and turns the
	 * title into link text. LinkMovementMethod is needed so taps reach the ClickableSpan.
	 */
	public void setTargetWithLink(final ModuleInfo info, final ClickableSpan span) {
		if (binding == null) {
			return;
		}
		moduleType = info.toModuleType();
		brInfo = null;
		bindItem(info);

		binding.priceText.setText(R.string.label_uploadingFailed);

		binding.contentLayout.setVisibility(VISIBLE);
		binding.subtitleText.setVisibility(VISIBLE);
		binding.subtitleText.setText(R.string.words_archive_transfer_permission_language_settings);

		binding.titleText.setVisibility(VISIBLE);
		binding.titleText.setText(createLinkText(span));
		binding.titleText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * True only for SMS info that reports RCS data. It is false when brInfo is null.
	 */
	private boolean isSmsReady() {
		return (brInfo instanceof BaseSmsModule.SmsBRInfo) && ((BaseSmsModule.SmsBRInfo)brInfo).isRcsData();
	}

	public int getSuccessCount() {
		return successCount;
	}

	/**
	 * Adds one success and redraws. For example, after bindTarget(IMAGE, 5), two calls show 2 of
	 * 5. Nothing is counted while binding is null.
	 */
	public void updateSuccess(BackupTarget backupTarget) {
		if (binding == null) {
			return;
		}
		Context context = getContext();
		successCount++;
		String text = context.getString(R.string.toast_uploading_media_number, successCount, totalCount);
		if (backupTarget.equals(BackupTarget.IMAGE)) {
			text += context.getString(R.string.words_backup_image);
			text += "　" + context.getString(R.string.label_uploadFinished);
		} else {
			text += context.getString(R.string.words_backup_video);
			text += "　" + context.getString(R.string.label_uploadFinished);
		}
		binding.priceText.setText(text);

	}

	/**
	 * Null until one of the binding methods has run with a bound view.
	 */
	public ModuleType getModuleType() {
		return moduleType;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
