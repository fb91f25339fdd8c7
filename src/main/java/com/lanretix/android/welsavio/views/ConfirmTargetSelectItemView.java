/*
 * Fills a confirmation row for a backup target from its history info. bindBackupInfo accepts only
 * a BRHistoryInfo, makes sure a history is selected, and fills count, size and date for SMS, MAIL
 * and CALENDAR. Its boolean result tells whether the row was filled. When more than one history
 * exists, a link passes the info back through HistoryCallback.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.ConfirmTargetSelectItemBinding;
import app.sms.backup.CmailSupport;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.services.modules.BRHistoryInfo;
import com.lanretix.android.welsavio.services.modules.BRInfo;
import com.lanretix.android.welsavio.services.modules.BaseSmsModule;

import java.util.List;
import com.lanretix.android.welsavio.R;

public class ConfirmTargetSelectItemView extends TargetSelectItemViewBase {
	ConfirmTargetSelectItemBinding binding = null;

	public ConfirmTargetSelectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfirmTargetSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * bytesSize is whatever text4 shows at click time, read from the view rather than from
	 * historyInfo.
	 */
	private void onHistoryClick(HistoryCallback callback, BRHistoryInfo historyInfo, String moduleKey, View v) {
		AnalyticsTracker.trackEvent("【Click】履歴の確認はこちら", "【履歴の確認はこちら】", null);
		String bytesSize = binding.text4.getText().toString();
		callback.onHistorySelected(historyInfo, moduleKey, bytesSize);
	}

	/**
	 * Returns false without a binding, for a non-history info, when no history can be selected,
	 * when count or size is not positive, or for any other target. setTarget and setIndent run
	 * before the count check, so they can be applied even when false is returned.
	 */
	public boolean bindBackupInfo(BackupTarget target, boolean indent, String moduleKey, BRInfo brInfo, String title, HistoryCallback historyCallback) {
		if ((binding == null) || ((brInfo instanceof BRHistoryInfo) == false))
			return false;

		BRHistoryInfo historyInfo = (BRHistoryInfo)brInfo;
		BRHistoryInfo.History history = historyInfo.getSelectedHistory();

		if (history == null) {
			List<BRHistoryInfo.History> modules = historyInfo.getHistories();
			if ((modules == null) || modules.isEmpty()) {
				return false;
			}

			// With nothing selected, the first history is applied to historyInfo and the selection
			// is read again; if it is still null, the row is not filled.
			modules.get(0).applyTo(historyInfo);
			history = historyInfo.getSelectedHistory();
			if (history == null)
				return false;
		}

		setTarget(target);

		setIndent(indent);

		Resources resources = getResources();
		int dataCount = historyInfo.getCount();
		long dataSize = historyInfo.getSize();

		// Both values must be positive: count 5 with size 0 returns false.
		if ((dataCount > 0) && (dataSize > 0)) {
			switch (target) {
				case SMS:
					// SMS has no break and falls into the MAIL and CALENDAR texts; it only swaps
					// the icon and label first, and only for SmsBRInfo data.
					if (historyInfo instanceof BaseSmsModule.SmsBRInfo) {
						boolean rcsEnabled = ((BaseSmsModule.SmsBRInfo)historyInfo).isRcsData();

						binding.icon.setImageResource(CmailSupport.getIconResId(rcsEnabled));
						binding.text4.setText(CmailSupport.getLabelResId(rcsEnabled));
					}
				case MAIL:
				case CALENDAR:
					binding.text2.setText(resources.getString(R.string.confirm_target_select_item_view_text2, dataCount, StringUtils.formatSize(dataSize, null)));
					binding.text1.setText(StringUtils.formatDate(history.getDate(), title));

					// IF there is more than 1 history, shows Other history link.
					binding.text3.setVisibility((historyInfo.getHistoryCount() < 2) ? GONE : VISIBLE);
					// The listener is set even when the link is hidden.
					binding.text3.setOnClickListener((View v) -> onHistoryClick(historyCallback, historyInfo, moduleKey, v));

					return true;
			}
		}

		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		binding = ConfirmTargetSelectItemBinding.bind(this);

		// The shared base uses this layout's container, icon and two texts; the null slots are
		// holder views this row does not have.
		bindHolder(new TargetSelectItemViewBase.ViewHolder(binding.container, null, null, binding.icon, binding.text4, null, null, binding.text5));
	}

	public interface HistoryCallback {
		void onHistorySelected(BRHistoryInfo historyInfo, String moduleKey, String bytesSize);
	}
}
