/*
 * Decides which screen to open from the intent that launched the app: a share, a deep-link URI, a
 * `_direction_abolition` extra, a notification tap or a plain icon tap. It also caches banner
 * images and auto-backup settings on background threads. Its overrides of the base activity's
 * hooks share the inherited `receivedIntent` and `prefs`. Every routed path wraps its target in a
 * login intent and may send it through the permission screen first. `pendingLoginIntent` records
 * whether that happened, so that `showNextDisplay` can choose between `finish` and
 * `finishAndRemoveTask`. Banner caching runs on its own `HandlerThread` and, when done, calls
 * `loadContactAccount` back on the UI thread.
 */
package com.lanretix.android.welsavio.activities;

import onboarding.ui.BaseOnboardingFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.welsavio.activities.cloud.CloudStoreActivity;
import com.lanretix.android.welsavio.activities.commons.PermissionCheckActivity;
import com.lanretix.android.welsavio.activities.datamove.DataMoveTabFragment;
import com.lanretix.android.welsavio.activities.datamove.ShareBackupActivity;
import com.lanretix.android.welsavio.activities.top.LoginActivity;
import com.lanretix.android.welsavio.activities.top.TopActivity;
import com.lanretix.android.welsavio.activities.unnecessary.UnnecessaryMediaActivity;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.AppConfig;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.file.AutoBackupSettingRequest;
import com.lanretix.android.welsavio.connection.file.AutoBackupSettingResponse;
import com.lanretix.android.welsavio.connection.file.WelsavioInfoResponse;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.preferences.WordPreferences;
import com.lanretix.android.welsavio.receivers.AutoBackupReceiver;
import com.lanretix.android.welsavio.services.IdPwSyncService;

import app.contacts.DataDefenderGuard;
import app.contacts.PermissionGroupResolver;

import com.squareup.otto.Subscribe;

import app.unnecessary.media.MediaType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.lanretix.android.welsavio.R;

public class LaunchActivity extends StartupBaseActivity {
	/**
	 * Every URI check goes through `matchesUri`, which is a prefix test, so query strings still
	 * match. Some constants are prefixes of others: `CLOUD_BACKUP_URI` of
	 * `CLOUD_BACKUP_STATUS_URI`, and `CLOUD_ALBUM_URI` of `CLOUD_ALBUM_DETAIL_URI`. That makes the
	 * order of checks in `handleLaunchIntent` matter.
	 */
	public static String TOP_URI = "smps://anshin/album/top";
	public static String DELLIST_URI = "audatastorage://dellist";

	public static String CLOUD_BACKUP_STATUS_URI = "audatastorage://cloud/backup_status";
	public static String CLOUD_BACKUP_URI = "audatastorage://cloud/backup";
	public static String CLOUD_ALBUM_URI   = "audatastorage://cloud/album";
	public static String CLOUD_ALBUM_DETAIL_URI = CLOUD_ALBUM_URI + "/detail";

	/**
	 * 86,400,000 ms, used by `daysSince` for whole-day rounding.
	 */
	private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

	/**
	 * Set only when `handleLaunchIntent` starts the permission or login screen instead of the
	 * target. `showNextDisplay` reads it to pick how this activity finishes.
	 */
	private Intent pendingLoginIntent = null;
	private int retryCount = 0;
	private int launchCount = 0;

	/**
	 * Rounds the elapsed time away from zero to whole days. A diff of 0 gives 0, 1 ms gives 1, and
	 * 86,400,001 ms gives 2. A timestamp 1 ms in the future gives -1.
	 */
	private long daysSince(long timestamp) {
		long diff = System.currentTimeMillis() - timestamp;
		return (diff >= 0 ? diff + ONE_DAY_MILLIS - 1 : diff - ONE_DAY_MILLIS + 1) / ONE_DAY_MILLIS;
	}

	//Uri関係のヘルパーメソッド(nullは許容する)
	private String getIdParam(final Intent intent) {
		// Null when the intent has no data URI or the URI has no `id` query parameter.
		final Uri uri = intent.getData();
		return uri == null ? null : uri.getQueryParameter("id");
	}

	private String getRefererParam(final Intent intent) {
		final Uri uri = intent.getData();
		return uri == null ? null : uri.getQueryParameter("referer");
	}

	private boolean isAlbumIntent(final Intent intent) {
		return matchesUri(intent, CLOUD_ALBUM_URI) && StringUtils.isEmpty(getIdParam(intent));
	}

	private boolean isDetailIntent(final Intent intent) {
		return matchesUri(intent, CLOUD_ALBUM_DETAIL_URI);
	}

	private boolean isCloudBackupIntent(final Intent intent) {
		return matchesUri(intent, CLOUD_BACKUP_URI);
	}

	private boolean isDepositIntent(final Intent intent) {
		return matchesUri(intent, CLOUD_BACKUP_STATUS_URI);
	}

	private boolean isExternalLaunch(final Intent intent) {
		// The shorter passwords prefix covers both `passwords/top` and `passwords/tutorial`. For
		// the direction case only the presence of `app_package` or `notification` is tested, not
		// their values.
		final boolean flg = isTopUriIntent(intent) // top uri
				|| isNotificationIntent(intent) // notification
				|| matchesUri(intent, "audatastorage://passwords")
				|| (intent.hasExtra("_direction_abolition")
					&& (intent.hasExtra("app_package")
						|| intent.hasExtra("notification")
					)
				)
		; // 連携可能スキーム
		DebugLog.debug(flg ? "外部連携Intent" : "通常起動Intent");
		return flg;
	}

	//direction制御
	private boolean isAllowedDirection(final Intent intent) {
		// Top and dellist URIs are always allowed. Otherwise only four direction values pass.
		// `datamove` is routed by `handleLaunchIntent` but is not in this list, so it yields false
		// here.
		DebugLog.startWith("receiveIntent = " + intent);
		if (isTopUriIntent(intent) || isNotificationIntent(intent)) {
			DebugLog.endWith("true");
			return true;
		} else {
			final String direction = intent.getStringExtra("_direction_abolition");
			if (StringUtils.isEmpty(direction)) {
				DebugLog.endWith("false");
				return false;
			}
			switch (direction) {
				case "backupsetting":
				case "autorevokepermission":
				case "depositconfirm":
				case "depositstatus":
					DebugLog.endWith("true");
					return true;
				default:
					DebugLog.endWith("false");
					return false;
			}
		}
	}

	//id/pw 連携対応 - スマパスキーボードからの遷移
	private boolean isIdPwTopIntent(final Intent intent) {
		return matchesUri(intent, "audatastorage://passwords/top");
	}

	private boolean isIdPwTutorialIntent(final Intent intent) {
		return matchesUri(intent, "audatastorage://passwords/tutorial");
	}

	private boolean isShareIntent(final Intent intent) {
		// A text-only `ACTION_SEND` without `EXTRA_STREAM` is not treated as a share and falls
		// through to the other routes.
		final String action = intent.getAction();
		return (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action))
				&& intent.hasExtra(Intent.EXTRA_STREAM);
	}

	private boolean isTopUriIntent(final Intent intent) {
		return matchesUri(intent, TOP_URI);
	}

	/**
	 * Null-tolerant for both the intent and its data. The comparison is on the full URI string, so
	 * the scheme and case must match exactly.
	 */
	private boolean matchesUri(final Intent intent, final String uri) {
		boolean flg = false;
		if(intent != null) {
			final Uri data = intent.getData();
			if(data != null) {
				flg = data.toString().startsWith(uri);
			}
		}
		return flg;
	}

	private boolean isCloudTopIntent(final Intent intent) {
		return matchesUri(intent, "audatastorage://cloud/top");
	}

	private boolean isNotificationIntent(final Intent intent) {
		return matchesUri(intent, DELLIST_URI);
	}

	/**
	 * Has the `DialogInterface.OnClickListener` signature so it can be passed as a method
	 * reference in `handleStartupRedirect`.
	 */
	private void finishOnDialogOk(final DialogInterface dialog, final int which) {
		finish();
	}

	// バナー画像をキャッシュにダウンロードする
	private void cacheBanners(final HandlerThread handlerThread) {
		DebugLog.start();

		final List<? extends AppConfig> bannersList = prefs.getBanners();

		if(bannersList != null) {
			for(final AppConfig appConfig : bannersList) {

				//Activity消滅時の中断処理
				if(!areViewsBound()) {
					break;
				}

				final String targetUrl = appConfig.getBackgroundImageUrl();

				if(!StringUtils.isEmpty(targetUrl)) {
					final File cacheDir = new File(getCacheDir(), "bannerCache");
					if(!cacheDir.exists()) {
						cacheDir.mkdirs();
					}

					final List<String> segments = Uri.parse(targetUrl).getPathSegments();
					// A URL with no path segments gives no file name, so that banner is skipped.
					if(segments.isEmpty()) {
						continue;
					}
					final File cacheFile = new File(cacheDir, segments.get(segments.size() - 1));

					// Each user status keeps its own stored version. When that version is missing
					// or differs from the banner's, the old cached file is deleted and the new
					// version recorded. An unknown status changes nothing here. The download below
					// runs for every banner with a URL, whatever the version.
					switch(appConfig.getUserStatus()){
						case "smartpassMember":
							//新しいバナーがダウンロードされたのなら、以前のキャッシュを破棄する。
							if(prefs.getSmartpassBannerVersion() == null || !prefs.getSmartpassBannerVersion().equals(appConfig.getVersion()))  {
								if (cacheFile.exists()) {
									cacheFile.delete();
								}
								prefs.setSmartpassBannerVersion(appConfig.getVersion());
							}
							break;
						case "noSmartpassMember":
							//新しいバナーがダウンロードされたのなら、以前のキャッシュを破棄する。
							if(prefs.getNosmartpassBannerVersion() == null || !prefs.getNosmartpassBannerVersion().equals(appConfig.getVersion())) {
								if (cacheFile.exists()) {
									cacheFile.delete();
								}
								prefs.setNosmartpassBannerVersion(appConfig.getVersion());
							}
							break;
						case "everyone":
							//新しいバナーがダウンロードされたのなら、以前のキャッシュを破棄する。
							if(prefs.getEveryoneBannerVersion() == null || !prefs.getEveryoneBannerVersion().equals(appConfig.getVersion())) {
								if (cacheFile.exists()) {
									cacheFile.delete();
								}
								prefs.setEveryoneBannerVersion(appConfig.getVersion());
							}
							break;
					}

					DebugLog.debug("\n\tfrom url=" + targetUrl + "\n\tto file=" + cacheFile);
					// Try-with-resources closes both streams. Any failure, including a bad URL, is
					// only logged, and the loop moves on to the next banner.
					try (final InputStream in = FirebasePerfUrlConnection.openStream(new URL(targetUrl)); final OutputStream out = new FileOutputStream(cacheFile)) {
						byte[] buf = new byte[1024];
						int len;
						// `read` returns -1 at end of stream, which ends the copy.
						while ((len = in.read(buf, 0, buf.length)) > 0) {
							out.write(buf, 0, len);
						}
						DebugLog.debug("success");
					} catch (final Throwable e) {
						DebugLog.error(e, "banner_url=" + targetUrl);
					}
				}
			}
		}

		// The next startup step is only triggered while views are still bound, and it is posted to
		// the UI thread because this method runs in the background.
		if(areViewsBound()) {
			runOnUiThread(LaunchActivity.this::loadContactAccount);
		}

		DebugLog.debug("HandlerThread.quitSafely()");
		// The thread exists only for this one task, so it quits once the queued work is done.
		handlerThread.quitSafely();

		DebugLog.end();
	}

	/**
	 * Blocking network call, so it is only run from a background thread. It uses the socket
	 * timeout from preferences. On a successful response it stores both interval settings; a null
	 * or failed response, or the request exception, falls through to the `fail` log.
	 */
	private static void fetchAutoBackupSettings(final Context context, final WelsavioPreferences prefs) {
		try {
			final AutoBackupSettingRequest request = new AutoBackupSettingRequest(WelsavioPreferences.getInstance(context).getSocketTimeout());
			final AutoBackupSettingResponse response = request.run();
			if (response != null && response.isSuccess()) {
				DebugLog.debug("success");
				prefs.setAutoBackupIntervalSettings(response.mAutoBackupIntervalSettings);
				prefs.setSubAutoBackupIntervalSettings(response);
				return;
			}
		} catch (final AutoBackupSettingRequest.AutoBackupSettingException e) {
			DebugLog.exception(e);
		}
		DebugLog.debug("fail");
	}

	//自動バックアップの設定を取得する
	private void syncAutoBackupSettings(final Context context) {
		final WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);

		final AutoBackupSettingRequest request =
				new AutoBackupSettingRequest(0);
		// When this zero-timeout request already yields a response, it is stored at once.
		// Otherwise nothing happens offline, and online the fetch runs on a new thread so the UI
		// thread is not blocked.
		final AutoBackupSettingResponse response = request.getResponse();
		if (response != null) {
			prefs.setAutoBackupIntervalSettings(response.mAutoBackupIntervalSettings);
			prefs.setSubAutoBackupIntervalSettings(response);
		} else if (!NetworkUtils.isOnline(context)) {
			//オフライン時の処理
			DebugLog.debug("offline");
		} else {
			new Thread(() -> fetchAutoBackupSettings(context, prefs)).start();
		}
	}

	/**
	 * Returns false when the intent matches no route or the target cannot be used, and
	 * `showNextDisplay` then falls back to its notification or icon-tap handling. Returns true
	 * once the permission screen, login screen or target has been started.
	 */
	private boolean handleLaunchIntent(final Intent intent) {
		final Intent activity;

		if (isTopUriIntent(intent)) {
			activity = DataMoveTabFragment.createIntent(this, intent, null);
		} else if (isNotificationIntent(intent)) {
			if (intent.getData() != null) {
				// The last label is the `id` parameter only when `MediaType` recognises it, else
				// an empty string.
				AnalyticsTracker.trackIndexedEvent(
						"【Click】擬似通知（Androidのみ）",
						null,
						null,
						8,
						(MediaType.getFromSchemeId(intent.getData().getQueryParameter("id")) != null) ? intent.getData().getQueryParameter("id") : "");
			}
			activity = UnnecessaryMediaActivity.createIntent(this, intent.getData());
		} else if (isCloudTopIntent(intent)) {
			activity = new Intent(this, TopActivity.class);
		} else if (isDepositIntent(intent)) {
			activity = new Intent(this, TopActivity.class);
			activity.putExtra("NAV_TYPE", TopActivity.NavType.deposit);
		} else if (isCloudBackupIntent(intent)) {
			activity = new Intent(this, CloudStoreActivity.class);
		} else if(isAlbumIntent(intent)) {
			activity = DataMoveTabFragment.createIntent(this, null, DataMoveTabFragment.TabType.ALBUM);
		} else if(isDetailIntent(intent)) {
			activity = DataMoveTabFragment.createScreenIntent(this, DataMoveTabFragment.ScreenMode.DETAIL, getIdParam(intent));
		// id/pw 連携対応 - スマパスキーボードからの遷移
		} else if (isIdPwTopIntent(intent)) {
			DebugLog.debug("IdPw: Top");
			AnalyticsTracker.trackIndexedEvent(
					"【Imp】起動契機",
					"【スキーマ起動】",
					null,
					49,
					getRefererParam(intent));
			// The keychain is initialised before the support and initialised-state queries below.
			// On an unsupported OS the method returns false, so the launch becomes an ordinary
			// icon tap.
			IdPwSyncService.initAuKeychain(prefs.getHashId());
			if(IdPwSyncService.isSupportedOs()) {
				activity = new Intent(this, TopActivity.class);
				activity.putExtra("TRANS_ID_PW", true);
				if(!IdPwSyncService.isInitialized()) {
					DebugLog.debug("IdPw: Top: Not initialized to Top");
					activity.putExtra("preview_launch", true);
				} else {
					DebugLog.debug("IdPw: Top: Initialized to Management");
				}
			} else {
				DebugLog.debug("IdPw: Top: Not supported");
				return false;
			}
		} else if (isIdPwTutorialIntent(intent)) {
			DebugLog.debug("IdPw: Tutorial");
			AnalyticsTracker.trackIndexedEvent(
					"【Imp】起動契機",
					"【スキーマ起動】",
					null,
					49,
					getRefererParam(intent));
			IdPwSyncService.initAuKeychain(prefs.getHashId());
			if(IdPwSyncService.isSupportedOs()) {
				DebugLog.debug("IdPw: Tutorial: To Top");
				activity = new Intent(this, TopActivity.class);
				activity.putExtra("preview_launch", true);
				activity.putExtra("TRANS_ID_PW", true);
			} else {
				DebugLog.debug("IdPw: Tutorial: Not supported");
				return false;
			}
		} else {
			String topDirection = intent.getStringExtra("_direction_abolition");
			DebugLog.debug("direction = " + topDirection + " package=" + intent.getStringExtra("app_package"));
			if(StringUtils.isEmpty(topDirection)) {
				return false;
			}
			switch (topDirection) {
				case "backupsetting":
					//引数でnotificationの処理判定を行う
					if(intent.getBooleanExtra("notification",false)){
						return false;
					}
					activity = new Intent(this, CloudStoreActivity.class);
					activity.putExtras(intent);
					break;
				case "depositconfirm":
					activity = CloudStoreActivity.createIntent(this, 2, intent.getExtras());
					break;
				case "depositstatus":
					activity = new Intent(this, TopActivity.class);
					activity.putExtra("NAV_TYPE", TopActivity.NavType.deposit);
					activity.putExtras(intent);
					break;
				case "datamove":
					activity = new Intent(this, TopActivity.class);
					activity.putExtra("NAV_TYPE", TopActivity.NavType.other);
					activity.putExtras(intent);
					break;
				default:
					return false;
			}
		}

		// Opens the target as a new document task.
		activity.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);


		// The external and allowed flags are computed from `receivedIntent`, which is what
		// `showNextDisplay` passes in as `intent`.
		Intent loginIntent = LoginActivity.createStartIntent(this, activity, isExternalLaunch(receivedIntent), isAllowedDirection(receivedIntent));

		// The permission screen is tried only when some permission is missing. If it does not
		// start, the login check follows, and only when neither screen starts is the target opened
		// directly with `pendingLoginIntent` left null.
		if (!app.contacts.PermissionGroupResolver.hasAllPermissions(this) &&
				PermissionCheckActivity.startIfNeeded(this, loginIntent)) {
			// パーミッション同意画面起動成功
			pendingLoginIntent = loginIntent; //後でfinish処理を行うのでIntentバックアップ
			DebugLog.debug("Permission agree start");
		} else {
			if (LoginActivity.startLoginIfRequired(this, loginIntent)) { // ログイン画面起動成功
				pendingLoginIntent = loginIntent; //後でfinish処理を行うのでIntentバックアップ
				DebugLog.debug("Login start");
			} else {
				startActivity(activity);
				DebugLog.debug("No login start");
			}
		}

		return true;
	}

	@Override
	protected boolean selectTalriNoServer() {
		return false;
	}

	@Override
	protected void onVersionCheckPassed() {
		DebugLog.debug("[requestXmlEnd]");
		// When an auto-backup target exists but the stored terms or policy version doesn't match,
		// an alarm is scheduled to recommend agreeing again.
		if(prefs.hasAutoBackupTarget() && (!prefs.isTermsVersionMatched() || !prefs.isPolicyVersionMatched())) {
			final Context appContext = getApplicationContext();
			AutoBackupReceiver.scheduleAlarm(appContext, AutoBackupReceiver.ScheduledTask.TERMS_POLICY_AGREE_RECOMMEND);
		}
	}

	@Override
    protected void onInitComplete() {
		// For an offline external launch without an allowed direction, the server load is skipped
		// and routing starts at once. For example, a passwords URI opened offline has no
		// direction, so it goes straight to `showNextDisplay`.
		if (!NetworkUtils.isOnline(this) && isExternalLaunch(receivedIntent) && !isAllowedDirection(receivedIntent)) {
			showNextDisplay();
		} else {
			loadWelsavioInfo();
			syncAutoBackupSettings(this);
		}
    }

	@Subscribe
	public void onReceiveTutorialEvent(final BaseOnboardingFragment.ReloadEvent event) {
		showNextDisplay();
	}

	@Override
	protected void saveBaseItems(final WelsavioInfoResponse xmlResponse) {
		// Each section's version is stored only when the response contains that section, so absent
		// sections keep their earlier stored values.
		super.saveBaseItems(xmlResponse);

		xmlResponse.putDebugInfo2Preference(this);
		if (xmlResponse.items.getDeviceInfo() != null) {
			prefs.setDeviceInfoVersion(xmlResponse.items.getDeviceInfo().getVersion());
		}
		if (xmlResponse.items.getIDPWInfo() != null) {
			prefs.setIdPasswordServiceListVersion(xmlResponse.items.getIDPWInfo().getVersion());
		}
		if (xmlResponse.items.getBanners() != null) {
			prefs.setBanners(xmlResponse.items.getBanners());
		}
		if (xmlResponse.items.getWordList() != null) {
			WordPreferences.getInstance().load(xmlResponse.items);
		}
    }

	/*
	 * 遷移先の表示
	 */
	@Override
	protected boolean showNextDisplay() {
		if(super.showNextDisplay()) {
			return true;
		}

		// Forwards the action and extras to `ShareBackupActivity`. With null extras the activity
		// just finishes and nothing is started.
		if (isShareIntent(receivedIntent)) {
			final Bundle bundle = receivedIntent.getExtras();
			if(bundle == null) {
				DebugLog.warn("share intent extras is null, finish activity");
				finish();
				return true;
			}

			final Intent intent = new Intent(this, ShareBackupActivity.class);
			intent.setAction(receivedIntent.getAction());
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			startActivity(intent);
			finish();

		} else if (handleLaunchIntent(receivedIntent)) {
			// 外部アプリから起動された場合は履歴から削除する
			if(pendingLoginIntent == null) {
				finishAndRemoveTask();
			} else {
				finish();
			}

		} else {
			// Reached when `handleLaunchIntent` found no route: a notification-triggered
			// `backupsetting` or `autorevokepermission`, or otherwise an icon tap.
			boolean isLaunchedByNotification = receivedIntent.getBooleanExtra("notification", false);
			String topDirection = receivedIntent.getStringExtra("_direction_abolition");
			DebugLog.debug("Notification tap="+isLaunchedByNotification +" Direction="+topDirection);

			Intent activity;
			if ("backupsetting".equals(topDirection) && isLaunchedByNotification) {
				DebugLog.debug("notification start");
				activity = new Intent(this, CloudStoreActivity.class);
				activity.putExtras(receivedIntent);
			} else if ("autorevokepermission".equals(topDirection) && isLaunchedByNotification) {
				DebugLog.debug("notification start");
				AnalyticsTracker.trackEvent(
						"【Imp】権限削除警告notification",
						"【権限削除警告notification】",
						String.valueOf(daysSince(receivedIntent.getLongExtra("last_boot", System.currentTimeMillis()))));

				activity = new Intent(this, TopActivity.class);
				activity.putExtra("trans_auto_revoke", true);
			} else {
				DebugLog.debug("Icon tap start");
				activity = new Intent(this, TopActivity.class);

				activity.putExtra("icon_boot", true);

				activity.putExtra("preview_launch", true);
			}

			// Routine launches always pass false for both the external and allowed flags.
			Intent loginIntent = LoginActivity.createStartIntent(this, activity, false, false);
			// If the permission screen starts, neither the launch event nor the login intent is
			// fired here. The activity finishes either way.
			if (!app.contacts.PermissionGroupResolver.hasAllPermissions(this) &&
					PermissionCheckActivity.startIfNeeded(this, loginIntent)) {
				DebugLog.debug("Permission agree start");
			} else {
				DebugLog.debug("通常起動");
				AnalyticsTracker.trackIndexedEvent("【Imp】起動契機", "【通常起動】", null, 49, "通常起動");
				startActivity(loginIntent);
			}

			finish();
		}
		return true;
	}

	@Override
	protected boolean handleStartupRedirect() {
		// On an unsupported device a dialog that cannot be cancelled is shown; OK finishes the
		// activity. Returning true reports that startup was diverted.
		if (DataDefenderGuard.isNotSupported()) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.launch_positive_button)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_ok, this::finishOnDialogOk)
					.create()
					.show();
			return true;
		}
		return false;
	}

	@Override
    protected void onStartupReady() {
		// The thread name adds the current time to the class name. The thread runs only
		// `cacheBanners`, which quits it at the end.
		final HandlerThread handlerThread = new HandlerThread(LaunchActivity.class.getSimpleName() + System.currentTimeMillis());
		handlerThread.start();
		new Handler(handlerThread.getLooper()).post(() -> {this.cacheBanners(handlerThread);});
    }
}
