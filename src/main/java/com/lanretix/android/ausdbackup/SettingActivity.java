/*
 * Settings screen whose retry click opens the SD card help page in a custom tab and then logs a
 * backup or restore analytics event.
 */
package com.lanretix.android.ausdbackup;

import android.view.View;

import app.contacts.StorageUtils;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.SettingsHolder;

/**
 * アプリ設定画面
 */
public class SettingActivity extends BackupRestoreActivity {

	@Override
	/*package*/ void onRetryClick(View v) {
		try {
			// Opens the help page from settings. isBackup only picks which analytics event follows.
			StorageUtils.openCustomTab(this, SettingsHolder.getInstance().getUrl("help_sd_card_on_au_home_page"));
			if (isBackup) {
				AnalyticsTracker.trackEvent("\u3010Click\u3011SD\u30ab\u30fc\u30c9\u306b\u4fdd\u5b58\u3059\u308b",
						"\u3010\u4fdd\u5b58\u30c7\u30fc\u30bf\u306b\u95a2\u3059\u308b\u6ce8\u610f\u3011", null);
			} else {
				AnalyticsTracker.trackEvent("\u3010Click\u3011SD\u30ab\u30fc\u30c9\u304b\u3089\u623b\u3059",
						"\u3010\u4fdd\u5b58\u30c7\u30fc\u30bf\u306b\u95a2\u3059\u308b\u6ce8\u610f\u3011", null);
			}
		} catch (Throwable e) {
			// Any failure while opening the page or logging is logged and dropped, so the click
			// cannot crash the screen.
			DebugLog.logException(e);
		}
	}
}
