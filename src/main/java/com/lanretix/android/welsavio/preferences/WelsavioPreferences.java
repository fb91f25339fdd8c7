/*
 * Stores the app's settings and state in the SharedPreferences held by AppPreferences and exposes
 * them as typed getters and setters. Lists are kept as Gson JSON strings that decode to an empty
 * list when missing. Each cloud auto-backup target holds an int state: 0 is off, 1 is on and 2 is
 * pending; setAutoBackupPending, restoreAutoBackup and the isAutoBackup checks move targets
 * between these states. The ID/password service list is a versioned JSON file in the cache
 * directory that is either downloaded or copied from assets, then imported. clearAllBackupData
 * calls stop actions on several services, then wipes the backup-related keys and broadcasts a
 * token change.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.Md5Utils;
import com.lanretix.android.welsavio.commons.NewsItem;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.CrashReportHelper;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.connection.file.AutoBackupSettingResponse;
import com.lanretix.android.welsavio.connection.file.WelsavioInfo.Items;
import com.lanretix.android.welsavio.provider.MediaStoreManager;
import com.lanretix.android.welsavio.services.AutoBackupAlarm;
import com.lanretix.android.welsavio.services.BackupProcessService;
import com.lanretix.android.welsavio.services.CloudBackupFileInfoLoadService;
import com.lanretix.android.welsavio.services.CloudRestoreFileInfoLoadService;
import com.lanretix.android.welsavio.services.IdPwSyncService;
import com.lanretix.android.welsavio.services.RestoreProcessService;
import com.lanretix.android.welsavio.services.SDBackupFileInfoLoadService;
import com.lanretix.android.welsavio.services.SDRestoreFileInfoLoadService;
import com.lanretix.android.welsavio.services.modules.SmsCloudModule;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class WelsavioPreferences extends AppPreferences {
	private static final String TAG = "b";
	/**
	 * Asset path relative to the assets root; getOrCopyIdPasswordServiceListFile copies this asset
	 * when the default cache file is missing or empty.
	 */
	private static final String SERVICE_LIST_PATH = "idpw" + File.separator + "service_list.json";
	/**
	 * Subdirectory of the cache dir that holds every DownloadServiceList<version>.json file;
	 * importIdPasswordServiceListFile scans it to delete stale versions.
	 */
	private static final String ID_PW_DIR = "module" + File.separator + "idpw";
	/**
	 * Limit used by isTimestampExpired: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms.
	 */
	private static long EXPIRY_MILLIS = 2592000000L; // 30 days
	private static long cachedValueA = -1;
	private static long cachedValueB = -1;

	/**
	 * Private, so instances come only from getInstance; every instance reads and writes the same
	 * prefs, so no state is lost between them.
	 */
	private WelsavioPreferences(final Context context) {
		super(context);
	}

	/**
	 * Builds cacheDir/module/idpw/DownloadServiceList<version>.json, for example
	 * DownloadServiceList6.json for version 6, and creates the directory first so a later write or
	 * copy into it can succeed.
	 */
	private File getServiceListFileForVersion(int serviceListVersion) {
		final File dir = new File(context.getCacheDir(), ID_PW_DIR);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		final File file = new File(dir, "DownloadServiceList" + serviceListVersion + ".json");
		DebugLog.debug(TAG, "[getIdPasswordServiceListFilePath] file=" + file);
		return file;
	}

	/**
	 * Stores the current wall-clock time under the given key; isTimestampExpired later measures
	 * elapsed time from this value.
	 */
	private void saveCurrentTime(final String source) {
		this.prefs.edit().putLong(source, System.currentTimeMillis()).apply();
	}

	public static void skipLongA(final long secondsToSkip) {
		// no-op
	}

	/**
	 * Removes from items, in place, every entry that allowed lacks, and returns that same items list.
	 * Duplicate entries in items survive as long as allowed holds them.
	 */
	private List<String> retainItemsIn(final List<String> allowed, final List<String> items) {

		// Removal goes through the iterator because calling items.remove inside a for-each loop
		// would throw ConcurrentModificationException; the nested scan costs items times allowed
		// comparisons.
		Iterator<String> iterator = items.iterator();

		while (iterator.hasNext()) {
			final String item = iterator.next();

			boolean isContain = false;
			for (final String allowedItem : allowed) {
				if (item.equals(allowedItem)) {
					isContain = true;
					break;
				}
			}

			if (!isContain) {
				iterator.remove();
			}
		}

		return items;

	}

	/**
	 * All six per-target keys are removed in one editor, so they disappear together; a later
	 * getAutoBackupTargetValue then reads the default 0 (off).
	 */
	private void clearTargetAutoBackups() {
		this.prefs.edit().
				remove("target_auto_image").
				remove("target_auto_address").
				remove("target_auto_video").
				remove("target_auto_calendar").
				remove("target_auto_sms").
				remove("target_auto_mail").
				apply();
	}

	/**
	 * Removes the key of every BackupTarget value, using a separate editor and apply for each.
	 */
	private void clearAllBackupTargets() {
		for (final BackupTarget target : BackupTarget.values()) {
			this.prefs.edit().remove(target.getKey()).apply();
		}
	}

	private void clearGaAutoBackupSetting() {
		this.prefs.edit().remove("ga_auto_backup_setting").apply();
	}

	/**
	 * An unset key reads as 0 and counts as expired. Otherwise expiry needs strictly more than
	 * EXPIRY_MILLIS: a mark made exactly 2,592,000,000 ms ago is still fresh.
	 */
	private boolean isTimestampExpired(final String key) {
		final long lastTime = this.prefs.getLong(key, 0L);
		final long nowTime = System.currentTimeMillis();
		return lastTime <= 0 || (nowTime - lastTime) > EXPIRY_MILLIS;
	}

	private List<String> getAlreadyDisplayedInformation() {
		// Holds the JSON list of links already shown. markInformationDisplayed appends to it,
		// saveAlreadyDisplayedInformation replaces it, and onAppInformationChanged prunes it.
		final String json = this.prefs.getString("AlreadyDisplayInformation", null);
		if (StringUtils.isEmpty(json)) {
			return new ArrayList<String>();
		}
		else {
			final Type listConcreteClassType = new TypeToken<List<String>>() {
			}.getType();
			return new Gson().fromJson(json, listConcreteClassType);
		}
	}

	/**
	 * Only CALENDAR, MAIL and SMS have interval keys; any other target falls through the switch
	 * and nothing is written.
	 */
	private void setAutoBackupIntervalValue(final BackupTarget target, final int value) {
		switch (target) {
			case CALENDAR:
				this.prefs.edit().putInt("calendar_auto_backup_interval_settings", value).apply();
				return;
			case MAIL:
				this.prefs.edit().putInt("mail_auto_backup_interval_settings", value).apply();
				return;
			case SMS:
				this.prefs.edit().putInt("sms_auto_backup_interval_settings", value).apply();
				return;
		}
	}

	public static void skipLongB(final long secondsToSkip) {
		// no-op
	}

	/**
	 * Read by pickUploadInterval; an absent or empty string gives an empty list, which makes that
	 * method use the common interval.
	 */
	private List<AutoBackupSettingResponse.AutoBackupIntervalSettings> getAutoBackupIntervalSettings() {
		final String json = this.prefs.getString("auto_backup_interval_settings", null);
		if (StringUtils.isEmpty(json)) {
			return new ArrayList<>();
		}
		else {
			final Type listConcreteClassType = new TypeToken<List<AutoBackupSettingResponse.AutoBackupIntervalSettings>>() {
			}.getType();
			return new Gson().fromJson(json, listConcreteClassType);
		}
	}

	/**
	 * Creates a fresh wrapper on each call rather than caching one; this is cheap because all
	 * state lives in prefs.
	 */
	public static WelsavioPreferences getInstance(Context context) {
		return new WelsavioPreferences(context);
	}

	public static void skipLongC(final long secondsToSkip) {
		// no-op
	}

	public String getImei() {
		return this.prefs.getString("imei", null);
	}

	/**
	 * Like setAutoBackupIntervalValue, only CALENDAR, MAIL and SMS are stored; other targets are
	 * silently ignored.
	 */
	public void setAutoBackupIntervalCount(final BackupTarget target, final int value) {
		switch (target) {
			case CALENDAR:
				this.prefs.edit().putInt("calendar_auto_backup_interval_count", value).apply();
				return;
			case MAIL:
				this.prefs.edit().putInt("mail_auto_backup_interval_count", value).apply();
				return;
			case SMS:
				this.prefs.edit().putInt("sms_auto_backup_interval_count", value).apply();
				return;
		}
	}

	/**
	 * A version number of 0 is used when none was ever stored.
	 */
	public File getIdPasswordServiceListFile() {
		final int serviceListVersion = this.prefs.getInt("idPasswordServiceListVersion", 0);
		final String serviceListFile = this.prefs.getString("idPasswordServiceListFile", null);
		// A stored path is returned only as null here; a caller such as
		// importIdPasswordServiceListFile then falls back to getDefaultIdPasswordServiceListFile.
		if (StringUtils.isEmpty(serviceListFile)) {
			return getServiceListFileForVersion(serviceListVersion);
		}
		else {
			DebugLog.debug(TAG, "[getIdPasswordServiceListFilePath] null");
			return null;
		}
	}

	/**
	 * A null or empty list writes null, which SharedPreferences treats as removing the key, so
	 * getAutoBackupIntervalSettings afterwards returns an empty list.
	 */
	public void setAutoBackupIntervalSettings(final List<AutoBackupSettingResponse.AutoBackupIntervalSettings> intervalSettings) {
		if (intervalSettings == null || intervalSettings.isEmpty()) {
			this.prefs.edit().putString("auto_backup_interval_settings", null).apply();
		}
		else {
			final String json = new Gson().toJson(intervalSettings);
			this.prefs.edit().putString("auto_backup_interval_settings", json).apply();
		}
	}

	/**
	 * Only targets that are currently on (1) become pending (2); targets that are off stay 0. This
	 * lets restoreAutoBackup switch back on exactly the ones that were on.
	 */
	public void setAutoBackupPending() {
		DebugLog.debug(TAG, "setAutoBackupPending is called.");

		for (final BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
			if (isAutoBackupOn(target)) {
				setAutoBackupTargetValue(target, 2);
			}
		}
	}

	/**
	 * Keeps the order and any duplicates of newsList; its size is what getNewInformationCount
	 * compares against the displayed list.
	 */
	public List<String> toLinks(final List<NewsItem> newsList) {
		final List<String> all = new ArrayList<String>();
		for (final NewsItem info : newsList) {
			all.add(info.getLink());
		}
		return all;
	}

	public void setAutoBackupRetry() {
		this.prefs.edit().putBoolean("isAutoBackupRetry", true).apply();
	}

	/**
	 * After importIdPasswordServiceListFile sets the imported flag this returns null, so the asset
	 * copy in getOrCopyIdPasswordServiceListFile no longer happens.
	 */
	public File getDefaultIdPasswordServiceListFile() {
		return this.prefs.getBoolean("idPasswordServiceListImported", false) ? null :
				getServiceListFileForVersion(6);
	}

	/**
	 * The same six keys are used by getAutoBackupTargetValue and clearTargetAutoBackups; a target
	 * outside these six is logged but nothing is stored.
	 */
	public void setAutoBackupTargetValue(final BackupTarget target, final int value) {
		DebugLog.debug(TAG, "[setAutoBackupTarget]target : " + target + " value : " + value);
		if (target.equals(BackupTarget.IMAGE)) {
			this.prefs.edit().putInt("target_auto_image", value).apply();
		}
		else if (target.equals(BackupTarget.ADDRESS_BOOK)) {
			this.prefs.edit().putInt("target_auto_address", value).apply();
		}
		else if (target.equals(BackupTarget.VIDEO)) {
			this.prefs.edit().putInt("target_auto_video", value).apply();
		}
		else if (target.equals(BackupTarget.CALENDAR)) {
			this.prefs.edit().putInt("target_auto_calendar", value).apply();
		}
		else if (target.equals(BackupTarget.SMS)) {
			this.prefs.edit().putInt("target_auto_sms", value).apply();
		}
		else if (target.equals(BackupTarget.MAIL)) {
			this.prefs.edit().putInt("target_auto_mail", value).apply();
		}
	}

	public long getLastBootTime() {
		// With no boot time recorded, the current time is returned, so elapsed-since-boot
		// calculations give about zero instead of a huge value.
		return this.prefs.getLong("last_boot_time", System.currentTimeMillis());
	}

	public void setAutoBackupTargetEnabled(final BackupTarget target, final boolean isEnable) {
		// Maps the boolean onto the int state, so enabling always gives 1 and never the pending 2.
		final int value = isEnable ? 1 : 0;
		setAutoBackupTargetValue(target, value);
	}

	public int getMaxThreadDownload() {
		final int threads = this.prefs.getInt("max_thread_download", 4);

		DebugLog.verbose("max=" + threads);
		return threads;
	}

	/**
	 * The parameter is a boxed Long, so passing null throws NullPointerException when it is
	 * unboxed for putLong.
	 */
	public void setAutoRevokePermissionAlarmTime(final Long time) {
		this.prefs.edit().putLong("autoRevokePermissionAlarmTime", time).apply();
	}

	public int getMaxThreadUpload() {
		final int threads = this.prefs.getInt("max_thread_upload", 4);
		DebugLog.verbose("max=" + threads);
		return threads;
	}

	public void setAutoRevokePermissionsNotificationCount(int count) {
		this.prefs.edit().putInt("auto_revoke_permissions_notification_count", count).apply();
	}

	/**
	 * Counts new items as total links minus displayed links. For example, 5 current links and 3
	 * displayed give 2. This holds only while the displayed list is a subset of the current links,
	 * which onAppInformationChanged maintains; a negative difference is logged and reported as 0.
	 */
	public int getNewInformationCount() {
		final List<String> infoLinkAlreadyDisplayedList = getAlreadyDisplayedInformation();
		final List<NewsItem> infoList = getAppInformation();
		final List<String> infoLinkList = toLinks(infoList);
		if (infoLinkList.size() - infoLinkAlreadyDisplayedList.size() >= 0) {
			return infoLinkList.size() - infoLinkAlreadyDisplayedList.size();
		}
		else {
			DebugLog.warn("[getNewInformationCount] information list size is outlier");
			return 0;
		}
	}

	public void setAutoUploadIntervalImage(final int millis) {
		// The int is widened to a long on storage; pickUploadInterval reads it back with getLong
		// and casts it to int.
		this.prefs.edit().putLong("auto_upload_interval_image", millis).apply();
	}

	public String getNosmartpassBannerVersion() {
		return this.prefs.getString("nosmartpass_banner_version", null);
	}

	public void setBanners(final List<Items.Banner> banners) {
		// A null or empty list removes the key, and getBanners then returns an empty list.
		if (banners == null || banners.isEmpty()) {
			this.prefs.edit().putString("banners", null).apply();
		}
		else {
			final String json = new Gson().toJson(banners);
			this.prefs.edit().putString("banners", json).apply();
		}
	}

	public List<SmsCloudModule.ThreadEntry> getRcsCompleteBackupThreadList() {
		final String json = this.prefs.getString("rcs_complete_backup_thread_list", null);

		if (StringUtils.isEmpty(json)) {
			return new ArrayList<>();
		}
		else {
			final Type listConcreteClassType = new TypeToken<List<SmsCloudModule.ThreadEntry>>() {
			}.getType();
			return new Gson().fromJson(json, listConcreteClassType);
		}
	}

	public void setContactsFile(final boolean contactsFile) {
		this.prefs.edit().putBoolean("contactsFile", contactsFile).apply();
	}

	public Set<String> getRcsSelectedThreadIdList() {
		// Per the SharedPreferences contract, the returned set must not be modified in place;
		// build a new set and pass it to setRcsSelectedThreadIdList instead.
		return this.prefs.getStringSet("rcs_selected_thread_id_list", new HashSet<String>());
	}

	public String getSmartpassBannerVersion() {
		return this.prefs.getString("smartpass_banner_version", null);
	}

	public void markCloudAppealIdPassword() {
		saveCurrentTime("data_store_cloud_appeal_id_password");
	}

	public String getSmartPassMember() {
		return this.prefs.getString("smart_pass_member", "");
	}

	public int getSocketTimeout() {
		final int throttle = this.prefs.getInt("socket_timeout", 50);

		DebugLog.debug(TAG, "[getSocketTimeout] timeout = " + String.valueOf(throttle));
		return throttle;
	}

	/**
	 * A version that is empty or not an integer returns early and keeps the old stored value
	 * instead of overwriting it.
	 */
	public void setDeviceInfoVersion(final String deviceInfoVersion) {
		if (StringUtils.isEmpty(deviceInfoVersion)) {
			return;
		}
		int deviceInfoVersionInt;
		try {
			deviceInfoVersionInt = Integer.parseInt(deviceInfoVersion);
		}
		catch (final Exception e) {
			return;
		}
		this.prefs.edit().putInt("deviceInfoVersion", deviceInfoVersionInt).apply();
	}

	/**
	 * CALENDAR, MAIL and SMS default to 1 when unset; any other target skips the switch and
	 * returns 0.
	 */
	public int getAutoBackupIntervalValue(final BackupTarget target) {
		int value = 0;
		switch (target) {
			case CALENDAR:
				value = this.prefs.getInt("calendar_auto_backup_interval_settings", 1);
				break;
			case MAIL:
				value = this.prefs.getInt("mail_auto_backup_interval_settings", 1);
				break;
			case SMS:
				value = this.prefs.getInt("sms_auto_backup_interval_settings", 1);
				break;
		}
		return value;
	}

	public void setDisplayInformationAlarmTime(final long time) {
		this.prefs.edit().putLong("display_information_alarm_time", time).apply();
	}

	/**
	 * Called with the new information list. It keeps only the displayed and read links that still
	 * appear in it, so stale links stop skewing getNewInformationCount. The current links are
	 * passed as the allowed list and the stored lists are pruned in place.
	 */
	@Override
	protected void onAppInformationChanged(final List<NewsItem> list) {
		final List<String> infoLinkList = toLinks(list);

		final List<String> displayed = getAlreadyDisplayedInformation();
		final List<String> read = getAlreadyReadInformation();

		final String displayedJson = new Gson().toJson(retainItemsIn(infoLinkList, displayed));
		final String readJson = new Gson().toJson(retainItemsIn(infoLinkList, read));

		this.prefs.edit().putString("AlreadyDisplayInformation", displayedJson).apply();
		this.prefs.edit().putString("AlreadyReadInformation", readJson).apply();
	}

	public long getTermsPolicyAlarmTime() {
		return this.prefs.getLong("terms_policy_agree_recommend_alarm_time", 0L);
	}

	public void setEveryoneBannerVersion(final String version) {
		this.prefs.edit().putString("everyone_banner_version", version).apply();
	}

	/**
	 * Reads the "<time>_<url>" string written by setProcessSuspendInfo. For example, with
	 * "5000_card", a currentTime of 86,405,001 exceeds the one-day limit of 86,400,000 ms and
	 * returns true. At 86,405,000 the url part "card" is compared with removeCardUrl. The limit of
	 * 2 in split keeps any underscores inside the url. A missing or unparsable value also returns
	 * true.
	 */
	public boolean isProcessSuspendInfoStale(final long currentTime, final String removeCardUrl) {
		final String suspendInfo = this.prefs.getString("process_suspend_info", null);
		if (suspendInfo == null) {
			return true;
		}
		else {
			try {
				final long dateFromInfo = Long.parseLong(suspendInfo.split("_")[0]);
				if (currentTime - dateFromInfo > 1000 * 60 * 60 * 24) {
					return true;
				}
				else {
					final String urlFromInfo = suspendInfo.split("_", 2)[1];
					return !urlFromInfo.equals(removeCardUrl);
				}
			}
			catch (final Throwable e) {
				return true;
			}
		}
	}

	public long getCachedValueB() {
		return cachedValueB;
	}

	public void clearAuiHistoryHelp() {
		this.prefs.edit().putBoolean("aui_history_help", false).apply();
	}

	/**
	 * Removing the summary flag and every per-target state keeps them consistent; leaving any
	 * target key would let hasAutoBackupTarget still report true.
	 */
	public void clearAutoBackup() {
		this.prefs.edit().remove("isAutoBackup").apply();
		clearTargetAutoBackups();
	}

	public long getCachedValueA() {
		return cachedValueA;
	}

	public void setFirstTutorialDone() {
		this.prefs.edit().putBoolean("first_tutorial", true).apply();
	}

	public void clearAutoBackupAlarmTime() {
		this.prefs.edit().remove("autoBackupAlarmTime").apply();
	}

	public void setFirstStoreSettingDone() {
		this.prefs.edit().putBoolean("first_store_setting", true).apply();
	}

	public void clearAutoBackupRetry() {
		this.prefs.edit().remove("isAutoBackupRetry").apply();
	}

	public long getUploadFileLimitSpecSize() {
		// Default when unset is 1073741824 (2^30); the image and video limits below default to
		// 2^31.
		final long ret = this.prefs.getLong("upload_file_limit_spec_size", 1073741824L);
		DebugLog.verbose("size=" + ret);
		return ret;
	}

	public void setFirstTutorial2405Done() {
		this.prefs.edit().putBoolean("first_tutorial_2405", true).apply();
	}

	public long getUploadImageLimitSpecSize() {
		final long ret = this.prefs.getLong("upload_image_limit_spec_size", 2147483648L);
		DebugLog.verbose("size=" + ret);
		return ret;
	}

	public void setGaAutoBackupSetting(final long time) {
		this.prefs.edit().putLong("ga_auto_backup_setting", time).apply();
	}

	public void clearAutoRevokePermissionAlarmTime() {
		this.prefs.edit().remove("autoRevokePermissionAlarmTime").apply();
	}

	public long getUploadVideoLimitSpecSize() {
		final long ret = this.prefs.getLong("upload_video_limit_spec_size", 2147483648L);
		DebugLog.verbose("size=" + ret);
		return ret;
	}

	public void setGetInformationAlarmTime(final long time) {
		this.prefs.edit().putLong("get_information_alarm_time", time).apply();
	}

	/**
	 * Uses StringUtils.isValid on the stored MD5 hash that setHashId writes; an absent key reads
	 * as the empty string.
	 */
	public boolean hasHashId() {
		return StringUtils.isValid(this.prefs.getString("hashID", ""));
	}

	public void setImei(final String imei) {
		this.prefs.edit().putString("imei", imei).apply();
	}

	public void clearDisplayInformationAlarmTime() {
		this.prefs.edit().remove("display_information_alarm_time").apply();
	}

	/**
	 * Only state 1 counts: a target that is pending (2) is not counted here, unlike
	 * isAutoBackupTargetSet.
	 */
	public boolean hasAutoBackupTarget() {
		for (final BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
			if (isAutoBackupOn(target)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the path given by getIdPasswordServiceListFile, or else the default file, and imports
	 * it only if it is a readable, non-empty file. It deletes every other
	 * DownloadServiceList*.json in the directory, then records the absolute path and sets the
	 * imported flag in one apply. When no usable file exists, nothing is changed.
	 */
	public void importIdPasswordServiceListFile() {
		File file = getIdPasswordServiceListFile();
		if (file == null) {
			file = getDefaultIdPasswordServiceListFile();
		}
		if (file != null && file.exists() && file.canRead() && file.length() > 0) {
			final File currentFile = file;
			// delete every other downloaded service list
			final File[] fileList = new File(context.getCacheDir(), ID_PW_DIR).listFiles(new FileFilter() {
				@Override
				public boolean accept(final File file) {
					final String name = file.getName();
					return !file.equals(currentFile)
							&& name.startsWith("DownloadServiceList")
							&& name.endsWith(".json");
				}
			});
			// listFiles returns null when the directory is missing or cannot be read, so this
			// guard is needed before the loop.
			if (fileList != null) {
				for (final File removeFile : fileList) {
					DebugLog.debug(TAG, "[setIdPasswordServiceListFilePath] remove:" + removeFile + ":" + removeFile.delete());
				}
			}
			DebugLog.debug(TAG, "[setIdPasswordServiceListFilePath] file=" + file);
			this.prefs.edit()
					.putString("idPasswordServiceListFile", file.getAbsolutePath())
					.putBoolean("idPasswordServiceListImported", true)
					.apply();
		}
	}

	/**
	 * Returns true as soon as any cloud auto-backup target is in the pending state set by
	 * setAutoBackupPending.
	 */
	public boolean isAutoBackupPending() {
		DebugLog.verbose("isAutoBackupPending is called.");

		for (final BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
			if (getAutoBackupTargetValue(target) == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty or non-numeric input is ignored. When the parsed version differs from the stored one,
	 * it stores the new version and drops the recorded file path, so a file for the old version is
	 * not used. When the new version is 6, the same number getDefaultIdPasswordServiceListFile
	 * uses, it tries to copy the asset file and records its path. An unchanged version writes
	 * nothing.
	 */
	public void setIdPasswordServiceListVersion(final String serviceListVersion) {
		if (StringUtils.isEmpty(serviceListVersion)) {
			return;
		}
		int serviceListVersionInt;
		try {
			serviceListVersionInt = Integer.parseInt(serviceListVersion);
		}
		catch (final Exception e) {
			return;
		}

		final int oldVersion = this.prefs.getInt("idPasswordServiceListVersion", 0);
		if (oldVersion != serviceListVersionInt) {
			DebugLog.debug(TAG, "[setIdPasswordServiceListVersion] old(" + oldVersion + ") -> new(" + serviceListVersionInt + ")");
			final SharedPreferences.Editor editor = this.prefs.edit();

			editor.putInt("idPasswordServiceListVersion", serviceListVersionInt)
					.remove("idPasswordServiceListFile")
					.apply();
			// getOrCopyIdPasswordServiceListFile returns null once the imported flag is set, so in
			// that case no path is written here.
			if (6 == serviceListVersionInt) {
				final File file = getOrCopyIdPasswordServiceListFile();
				if (file != null) {
					editor.putString("idPasswordServiceListFile", file.getAbsolutePath()).apply();
				}
			}
		}
	}

	public void clearGetInformationAlarmTime() {
		this.prefs.edit().remove("get_information_alarm_time").apply();
	}

	public boolean isAutoBackupRetry() {
		return this.prefs.getBoolean("isAutoBackupRetry", false);
	}

	public void setIdPasswordGuideDisplayed() {
		// Writes a value above the 400030 threshold that isIdPasswordGuideDisplayVersionOk checks,
		// so that check passes after this call.
		this.prefs.edit().putInt("IdPasswordGuideDisplayVersion", 1510103).apply();
	}

	@Override
	protected String getDefaultPolicyMinorVersion() {
		return "1";
	}

	public void clearRcsCompleteBackupThreadList() {
		this.prefs.edit().remove("rcs_complete_backup_thread_list").apply();
	}

	/**
	 * True only for state 1; a pending target (2) reports false.
	 */
	public boolean isAutoBackupOn(final BackupTarget target) {
		return getAutoBackupTargetValue(target) == 1;
	}

	public void setLastBootTime(final long lastBootTime) {
		this.prefs.edit().putLong("last_boot_time", lastBootTime).apply();
	}

	@Override
	protected String getDefaultPolicyVersion() {
		return "1";
	}

	public void clearRcsSelectedThreadIdList() {
		this.prefs.edit().remove("rcs_selected_thread_id_list").apply();
	}

	public boolean isContactsFileEnabled() {
		// Both conditions must hold: the stored flag has no effect unless DebugLog reports debug
		// enabled.
		return DebugLog.isDebugEnabled() && this.prefs.getBoolean("contactsFile", false);
	}

	public void setMaxThreadDownload(int max) {
		this.prefs.edit().putInt("max_thread_download", max).apply();
	}

	@Override
	protected String getDefaultTermsMinorVersion() {
		return "2";
	}

	public void clearSmartPassMember() {
		this.prefs.edit().remove("smart_pass_member").apply();
	}

	public void setMaxThreadUpload(int max) {
		this.prefs.edit().putInt("max_thread_upload", max).apply();
	}

	@Override
	protected String getDefaultTermsVersion() {
		return "4";
	}

	public void clearTermsPolicyAlarmTime() {
		this.prefs.edit().remove("terms_policy_agree_recommend_alarm_time").apply();
	}

	public boolean isCloudAppealIdPasswordExpired() {
		return isTimestampExpired("data_store_cloud_appeal_id_password");
	}

	public void setNosmartpassBannerVersion(final String version) {
		this.prefs.edit().putString("nosmartpass_banner_version", version).apply();
	}

	/**
	 * Both empty counts as a match; exactly one empty is a mismatch. Otherwise it compares the MD5
	 * of auid with the hash that setHashId stored, so the raw id is never kept.
	 */
	public boolean isAuIdMatchingHashId(final String auid) {
		final String cachedId = getHashId();
		DebugLog.debug(TAG, "[containsAuId] auID=" + auid + ",  cachedId=" + cachedId);

		if (StringUtils.isEmpty(auid) && StringUtils.isEmpty(cachedId)) {
			return true;
		}

		if (StringUtils.isEmpty(cachedId) || StringUtils.isEmpty(auid)) {
			return false;
		}

		return TextUtils.equals(Md5Utils.md5String(auid), cachedId);
	}

	/**
	 * Uses the same readable-and-non-empty test as importIdPasswordServiceListFile; it returns
	 * false whenever getIdPasswordServiceListFile yields null.
	 */
	public boolean hasIdPasswordServiceListFile() {
		final File file = getIdPasswordServiceListFile();
		return file != null && file.exists() && file.canRead() && file.length() > 0;
	}

	/**
	 * Stored as "<time>_<url>", for example "5000_card"; isProcessSuspendInfoStale splits on the
	 * first underscore to read it back.
	 */
	public void setProcessSuspendInfo(final long currentTime, final String removeCardUrl) {
		this.prefs.edit().putString("process_suspend_info", String.valueOf(currentTime) + "_" + removeCardUrl).apply();
	}

	/**
	 * Returns the default versioned cache file if it already has content. Otherwise it copies the
	 * asset at SERVICE_LIST_PATH into it and returns the file when FileUtils.copyAssetToDir
	 * reports success. It returns null if the import flag is set, the copy fails, or an exception
	 * is thrown and logged.
	 */
	public File getOrCopyIdPasswordServiceListFile() {
		final File file = getDefaultIdPasswordServiceListFile();

		if (file != null) {
			if (file.exists() && file.canRead() && file.length() > 0) {
				return file;
			}
			else {
				try {
					DebugLog.debug(TAG, "[copyIdPasswordServiceListAssetsFile] file=" + file);

					if (FileUtils.copyAssetToDir(context.getResources().getAssets(), SERVICE_LIST_PATH, file)) {
						return file;
					}
				}
				catch (final Exception e) {
					DebugLog.error(TAG, "[copyIdPasswordServiceListAssetsFile]", e);
				}
			}
		}
		return null;
	}

	public boolean isAuiHistoryHelpEnabled() {
		return this.prefs.getBoolean("aui_history_help", true);
	}

	public void setRcsCompleteBackupThreadList(final List<SmsCloudModule.ThreadEntry> completeBackupThreadList) {
		// When StringUtils.isEmpty reports the list empty or null, the method returns without
		// writing, so an older stored list stays; use clearRcsCompleteBackupThreadList to remove
		// it.
		if (StringUtils.isEmpty(completeBackupThreadList)) {
			return;
		}
		final String json = new Gson().toJson(completeBackupThreadList);
		this.prefs.edit().putString("rcs_complete_backup_thread_list", json).apply();
	}

	public void setCloudBrowseSectionUnselected() {
		this.prefs.edit().putBoolean("cloud_browse_section_select", false).apply();
	}

	public boolean isFirstTutorialDone() {
		return this.prefs.getBoolean("first_tutorial", false);
	}

	public void setRcsSelectedThreadIdList(final Set<String> selectedThreadIdList) {
		this.prefs.edit().putStringSet("rcs_selected_thread_id_list", selectedThreadIdList).apply();
	}

	public void setDeviceBrowseSectionUnselected() {
		this.prefs.edit().putBoolean("device_browse_section_select", false).apply();
	}

	public boolean isCloudBrowseSectionSelected() {
		return this.prefs.getBoolean("cloud_browse_section_select", true);
	}

	public void setSmartpassBannerVersion(final String version) {
		this.prefs.edit().putString("smartpass_banner_version", version).apply();
	}

	public boolean isDeviceBrowseSectionSelected() {
		return this.prefs.getBoolean("device_browse_section_select", true);
	}

	public void setSmartPassMember(final String smartPassMember) {
		this.prefs.edit().putString("smart_pass_member", smartPassMember).apply();
	}

	public List<String> getAlreadyReadInformation() {
		final String json = this.prefs.getString("AlreadyReadInformation", null);

		if (StringUtils.isEmpty(json)) {
			return new ArrayList<String>();
		}
		else {
			final Type listConcreteClassType = new TypeToken<List<String>>() {
			}.getType();
			return new Gson().fromJson(json, listConcreteClassType);
		}
	}

	public boolean isFirstStoreSettingDone() {
		return this.prefs.getBoolean("first_store_setting", false);
	}

	public boolean isUpdateChecked() {
		return this.prefs.getBoolean("update_checked", false);
	}

	public void setUpdateChecked() {
		this.prefs.edit().putBoolean("update_checked", true).apply();
	}

	public void setSocketTimeout(final int timeout) {
		this.prefs.edit().putInt("socket_timeout", timeout).apply();
	}

	public String getHashId() {
		return this.prefs.getString("hashID", "");
	}

	public boolean isFirstTutorial2405Done() {
		return this.prefs.getBoolean("first_tutorial_2405", false);
	}

	public void setStaticXmlLastSuccess(long time) {
		// Records the success time and the app version constant together, in two separate applies.
		this.prefs.edit().putLong("static_xml_last_success", time).apply();
		this.prefs.edit().putInt("static_xml_last_app_version", 1510103).apply();
	}

	/**
	 * With no stored AppUrl, the default is chosen from two string resources depending on
	 * ServiceModeUtils.isPremiumMode.
	 */
	@Override
	public String getDefaultAppUrl() {
		return this.prefs.getString("AppUrl",
				context.getString(ServiceModeUtils.isPremiumMode() ? R.string.app_link_to_site : R.string.app_google_play));
	}

	/**
	 * The default comes from SettingsHolder. If that lookup or the read throws, the error is
	 * logged and null is returned instead of a URL.
	 */
	public String getAusdBackupUrl() {
		String linkToSdCardInPlay = null;

		try {
			linkToSdCardInPlay = this.prefs.getString("AusdBackupUrl",
					SettingsHolder.getInstance().getUrl("link_to_sd_card_in_google_play"));
		}
		catch (final Throwable e) {
			DebugLog.logException(e);
		}
		return linkToSdCardInPlay;
	}

	public boolean isIdPasswordGuideDisplayVersionOk() {
		return this.prefs.getInt("IdPasswordGuideDisplayVersion", 0) >= 400030;
	}

	public Long getAutoBackupAlarmTime() {
		return this.prefs.getLong("autoBackupAlarmTime", 0L);
	}

	public boolean isWifiLimitConfirmed() {
		return this.prefs.getBoolean("wifi_limit_confirm", false);
	}

	public void setTermsPolicyAlarmTime(final long recommendAlarmTime) {
		this.prefs.edit().putLong("terms_policy_agree_recommend_alarm_time", recommendAlarmTime).apply();
	}

	public int getAutoBackupIntervalCount(final BackupTarget target) {
		int value = 0;
		switch (target) {
			case CALENDAR:
				value = this.prefs.getInt("calendar_auto_backup_interval_count", 0);
				break;
			case MAIL:
				value = this.prefs.getInt("mail_auto_backup_interval_count", 0);
				break;
			case SMS:
				value = this.prefs.getInt("sms_auto_backup_interval_count", 0);
				break;
		}
		return value;
	}

	public boolean isGaAutoBackupDue(final long now) {
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 fits in an int, so the product does not overflow.
		// With nothing stored the saved time reads as 0, so the check is due whenever now is at
		// least 604,800,000.
		return now - this.prefs.getLong("ga_auto_backup_setting", 0L) >= 7 * 24 * 60 * 60 * 1000;
	}

	/**
	 * Resolves the target's key and returns 0 for any target outside the six handled ones.
	 */
	public int getAutoBackupTargetValue(final BackupTarget target) {
		final String key;
		if (target.equals(BackupTarget.IMAGE)) {
			key = "target_auto_image";
		}
		else if (target.equals(BackupTarget.ADDRESS_BOOK)) {
			key = "target_auto_address";
		}
		else if (target.equals(BackupTarget.VIDEO)) {
			key = "target_auto_video";
		}
		else if (target.equals(BackupTarget.CALENDAR)) {
			key = "target_auto_calendar";
		}
		else if (target.equals(BackupTarget.SMS)) {
			key = "target_auto_sms";
		}
		else if (target.equals(BackupTarget.MAIL)) {
			key = "target_auto_mail";
		}
		else {
			return 0;
		}

		int value = 0;
		try {
			value = this.prefs.getInt(key, 0);
		}
		catch (final ClassCastException e) {
			// value stored as boolean: convert it to the int setting
			DebugLog.error(TAG, "", e);
			// Converts the stored boolean to 1 or 0 under the same key, then reads it again
			// recursively. The second read finds an int, so the recursion ends after one step.
			setAutoBackupTargetEnabled(target, this.prefs.getBoolean(key, false));
			value = getAutoBackupTargetValue(target);
		}
		return value;
	}

	/**
	 * Clears every backup target key only the first time it runs; the IsResetBackupTarget flag
	 * prevents later runs.
	 */
	public void resetBackupTargetsOnce() {
		final boolean isReset = this.prefs.getBoolean("IsResetBackupTarget", false);
		if (!isReset) {
			clearAllBackupTargets();
			this.prefs.edit().putBoolean("IsResetBackupTarget", true).apply();
		}
	}

	public void setUploadFileLimitSpecSize(final long size) {
		this.prefs.edit().putLong("upload_file_limit_spec_size", size).apply();
	}

	public Long getAutoRevokePermissionAlarmTime() {
		return this.prefs.getLong("autoRevokePermissionAlarmTime", 0L);
	}

	/**
	 * Told when clearAllBackupData has cleared everything. No caller registers one, so the default
	 * does nothing.
	 */
	public interface OnClearedListener {
		void onCleared();
	}

	private static OnClearedListener listener = () -> { };

	/**
	 * Clears what the data move (model change) flow keeps: the contacts account chosen there.
	 */
	private void clearXCHData() {
		DataMoveAccountPrefs.create(this.context).clearContactsAccount();
	}

	/**
	 * Calls stop actions on the sync, restore and file-info services and resets the upload status.
	 * It then clears cloud preferences, auto-backup states, backup targets, the GA setting, the
	 * data-move contacts account, the sync counter and the membership value. A local
	 * "changedAuToken" broadcast and the listener are notified last, after all keys are cleared.
	 */
	public void clearAllBackupData() {
		IdPwSyncService.sendStopAction(this.context);
		BackupProcessService.startBackupProcess(this.context);
		RestoreProcessService.stop(this.context);
		CloudBackupFileInfoLoadService.stop(this.context);
		SDBackupFileInfoLoadService.stop(this.context);
		CloudRestoreFileInfoLoadService.stop(this.context);
		SDRestoreFileInfoLoadService.stop(this.context);
		MediaStoreManager.getInstance().clearUploadStatus();

		CloudPreferences.create(this.context).clearAll();
		clearTargetAutoBackups();
		clearAutoBackup();
		clearAllBackupTargets();
		clearGaAutoBackupSetting();
		clearXCHData();
		IdPwSyncService.resetCounter();
		clearSmartPassMember();

		// LocalBroadcastManager is obtained with the application context, which outlives
		// this.context.
		final Context appContext = this.context.getApplicationContext();
		final Intent authTokenChangedIntent = new Intent("changedAuToken");
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(authTokenChangedIntent);
		listener.onCleared();
	}

	public void setUploadImageLimitSpecSize(final long size) {
		this.prefs.edit().putLong("upload_image_limit_spec_size", size).apply();
	}

	public int getAutoRevokePermissionsNotificationCount() {
		return this.prefs.getInt("auto_revoke_permissions_notification_count", 0);
	}

	/**
	 * Every pending target (2) goes back to on (1). The next alarm is scheduled only if at least
	 * one target was pending, so calling this with nothing pending does nothing.
	 */
	public void restoreAutoBackup() {
		DebugLog.debug(TAG, "restoreAutoBackup is called.");

		boolean isPending = false;

		for (final BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
			if (getAutoBackupTargetValue(target) == 2) {
				isPending = true;
				setAutoBackupTargetValue(target, 1);
			}
		}

		if (isPending) {
			AutoBackupAlarm.scheduleNext(context);
		}
	}

	public void setUploadVideoLimitSpecSize(final long size) {
		this.prefs.edit().putLong("upload_video_limit_spec_size", size).apply();
	}

	/**
	 * In test mode, or when no interval settings are stored, this returns the common image
	 * interval (default 1020). Otherwise it picks an interval at random, weighted by each entry's
	 * setting ratio.
	 */
	public int pickUploadInterval(final boolean isTest) {
		final int commonUploadInterval = (int) this.prefs.getLong("auto_upload_interval_image", 1020L);
		if (isTest) {
			return commonUploadInterval;
		}
		List<AutoBackupSettingResponse.AutoBackupIntervalSettings> intervalSettingsList = getAutoBackupIntervalSettings();
		DebugLog.verbose("intervalSettingsList = " + intervalSettingsList);
		if (intervalSettingsList == null || intervalSettingsList.isEmpty()) {
			return commonUploadInterval;
		}

		int settingRatioSum = 0;
		for (final AutoBackupSettingResponse.AutoBackupIntervalSettings settings : intervalSettingsList) {
			settingRatioSum += settings.getSettingRatio();
		}

		// weighted random choice by setting ratio
		final int pickNum = new Random().nextInt(settingRatioSum);
		settingRatioSum = 0;

		for (final AutoBackupSettingResponse.AutoBackupIntervalSettings settings : intervalSettingsList) {
			settingRatioSum += settings.getSettingRatio();
			if (settingRatioSum > pickNum) {
				return settings.getAutoBackupInterval();
			}
		}

		return commonUploadInterval;
	}

	/**
	 * Copies the SMS, MAIL and CALENDAR sub-intervals from the response into their per-target
	 * keys; getAutoBackupIntervalValue reads them back.
	 */
	public void setSubAutoBackupIntervalSettings(final AutoBackupSettingResponse autoBackupSettingResponse) {
		setAutoBackupIntervalValue(BackupTarget.SMS, autoBackupSettingResponse.getSubAutoBackupInterval(BackupTarget.SMS));
		setAutoBackupIntervalValue(BackupTarget.MAIL, autoBackupSettingResponse.getSubAutoBackupInterval(BackupTarget.MAIL));
		setAutoBackupIntervalValue(BackupTarget.CALENDAR, autoBackupSettingResponse.getSubAutoBackupInterval(BackupTarget.CALENDAR));
	}

	public void setWifiLimitConfirmed(final boolean isConfirmed) {
		this.prefs.edit().putBoolean("wifi_limit_confirm", isConfirmed).apply();
	}

	public boolean isAutoBackupTargetSet(final BackupTarget target) {
		// Any non-zero state counts, so both on (1) and pending (2) return true.
		return getAutoBackupTargetValue(target) != 0;
	}

	/**
	 * Appends the item's link only if it is not already there, so the list holds no duplicates and
	 * getNewInformationCount is not pushed down twice for one item.
	 */
	public void markInformationDisplayed(final NewsItem info) {
		final List<String> alreadyDisplayed = getAlreadyDisplayedInformation();
		for (final String item : alreadyDisplayed) {
			if (item.equals(info.getLink())) {
				return;
			}
		}

		alreadyDisplayed.add(info.getLink());
		final String json = new Gson().toJson(alreadyDisplayed);
		this.prefs.edit().putString("AlreadyDisplayInformation", json).apply();
	}

	public List<Items.Banner> getBanners() {
		final String json = this.prefs.getString("banners", null);

		if (StringUtils.isEmpty(json)) {
			return new ArrayList<Items.Banner>();
		}
		else {
			final Type listConcreteClassType = new TypeToken<List<Items.Banner>>() {
			}.getType();
			return new Gson().fromJson(json, listConcreteClassType);
		}
	}

	/**
	 * Replaces the whole displayed list with the given items' links, for example to mark
	 * everything as seen at once.
	 */
	public void saveAlreadyDisplayedInformation(final List<NewsItem> newsList) {
		final List<String> infoLinks = toLinks(newsList);
		final String json = new Gson().toJson(infoLinks);
		this.prefs.edit().putString("AlreadyDisplayInformation", json).apply();
	}

	public int getDeviceInfoVersion() {
		return this.prefs.getInt("deviceInfoVersion", 0);
	}

	/**
	 * Follows the same rule as markInformationDisplayed: a link already in the read list leaves
	 * the stored JSON unchanged.
	 */
	public void markInformationRead(final NewsItem info) {
		final List<String> alreadyRead = getAlreadyReadInformation();
		for (final String item : alreadyRead) {
			if (item.equals(info.getLink())) {
				return;
			}
		}
		alreadyRead.add(info.getLink());
		final String json = new Gson().toJson(alreadyRead);
		this.prefs.edit().putString("AlreadyReadInformation", json).apply();
	}

	public long getDisplayInformationAlarmTime() {
		return this.prefs.getLong("display_information_alarm_time", 0L);
	}

	/**
	 * An empty auid removes the key and uses the empty string as the hash; any other auid is
	 * stored as its MD5 hash. In both cases the resulting value is passed on to
	 * IdPwSyncService.initAuKeychain, CrashReportHelper and AnalyticsTracker.
	 */
	public void setHashId(final String auid) {
		final String hashId;
		if (StringUtils.isEmpty(auid)) {
			this.prefs.edit().remove("hashID").apply();
			hashId = "";
		}
		else {
			hashId = Md5Utils.md5String(auid);
			this.prefs.edit().putString("hashID", hashId).apply();
		}
		DebugLog.info("Special Code=" + hashId);
		IdPwSyncService.initAuKeychain(hashId);
		CrashReportHelper.updateSpecialCode(hashId);
		AnalyticsTracker.setUserId(hashId);
	}

	public String getEveryoneBannerVersion() {
		return this.prefs.getString("everyone_banner_version", null);
	}

	public void setAllAutoBackupTargets(final boolean isEnable) {
		// Applies setAutoBackupTargetEnabled to every cloud auto-backup target, so any pending (2)
		// target is overwritten with 1 or 0.
		for (final BackupTarget target : BackupTarget.valuesOfCloudAutoBackup()) {
			setAutoBackupTargetEnabled(target, isEnable);
		}
	}

	public long getGetInformationAlarmTime() {
		return this.prefs.getLong("get_information_alarm_time", 0L);
	}

	public void setAutoBackupAlarmTime(final Long autoBackupAlarmTime) {
		// Passing a null Long throws NullPointerException when it is unboxed for putLong.
		this.prefs.edit().putLong("autoBackupAlarmTime", autoBackupAlarmTime).apply();
	}

	/** The summary flag "isAutoBackup" (cleared by clearAutoBackup) follows whether any cloud target is on. */
	public void refreshAutoBackupState() {
		this.prefs.edit().putBoolean("isAutoBackup", hasAutoBackupTarget()).apply();
	}

	public void setBackupAccountResearched() {
		this.prefs.edit().putBoolean("backup_account_researched", true).apply();
	}

	public void setRestoreAccountResearched() {
		this.prefs.edit().putBoolean("restore_account_researched", true).apply();
	}

	/** Negative when unset; the information alarm then uses its default. */
	public long getFirstInformationInterval() {
		return this.prefs.getLong("first_information_interval", -1L);
	}

	/** Negative when unset; the information alarm then uses its default. */
	public long getInformationInterval() {
		return this.prefs.getLong("information_interval", -1L);
	}
}
