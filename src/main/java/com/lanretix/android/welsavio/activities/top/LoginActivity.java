/*
 * Runs a start-up chain of device-info refresh, token request and account checks before handing
 * off to a follow-up screen. onCreate reads the follow-up PendingIntent and login_unnecessary
 * flag, then calls checkDeviceInfo. That leads to proceedAfterDeviceCheck, startLogin, the
 * onTokenResult callback, loginWithAuOneId, checkMediaServerStatus and fetchTermsOfService.
 * Network steps each run on a new Thread and pass control to the next step directly or through
 * runOnUiThread. Every step returns early when areViewsBound is false, which stops the chain
 * without calling finishLogin. Each path that does complete ends in finishLogin, which schedules
 * alarms, sends the follow-up intent and finishes.
 */
package com.lanretix.android.welsavio.activities.top;

import app.talrino.ErrorDialog;
import app.ui.binding.MainScreenBinding2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.lanretix.android.welsavio.activities.commons.MessageDialogFragment;
import com.lanretix.android.welsavio.activities.commons.ToolbarActivity;
import com.lanretix.android.welsavio.commons.AlmlClientWrapper;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.PendingIntentFactory;
import com.lanretix.android.welsavio.commons.ServiceModeUtils;
import com.lanretix.android.welsavio.commons.SingletonHolder;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetTermsOfServiceResponse;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupGetTermsOfServiceSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusRequest;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusResponse;
import com.lanretix.android.welsavio.connection.talrino.media.MediaCheckServerStatusSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.people.GetAuOneIDInfoResponse;
import com.lanretix.android.welsavio.connection.talrino.people.GetAuOneIDInfoSynchronousRequest;
import com.lanretix.android.welsavio.connection.file.DeviceInfoRequest;
import com.lanretix.android.welsavio.connection.file.DeviceInfoResponse;
import com.lanretix.android.welsavio.connection.file.IdpwServiceListRequest;
import com.lanretix.android.welsavio.preferences.DeviceStore;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.receivers.AutoBackupReceiver;
import com.lanretix.android.welsavio.services.IdPwSyncService;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.Map;

public class LoginActivity extends ToolbarActivity implements MessageDialogFragment.ToolbarProvider {

	private WelsavioPreferences preferences;
	private boolean auIdSettingChanged = false;

	private PendingIntent nextActivityIntent = null;
	/**
	 * Flags of the original follow-up Intent, kept separately because finishLogin must test them
	 * after sending the opaque PendingIntent.
	 */
	private int nextActivityFlags = 0;
	private boolean loginUnnecessary = false;
	int tokenResultCode;

	@Override
	public MessageDialogFragment.Listener getMessageDialogListener() {
		// Dialog buttons either abandon login with RESULT_CANCELED or retry the token request as a
		// first, non-relogin attempt.
		return new MessageDialogFragment.Listener() {
			@Override
			public void onDefault() {
				if (areViewsBound()) {
					finishWithResultFromListener(LoginActivity.this, RESULT_CANCELED);
				}
			}

			@Override
			public void onType1(int requestCode, Bundle extras) {
				if (areViewsBound()) {
					startLoginFromListener(LoginActivity.this, false);
				}
			}

			@Override
			public void onType3() {
				if (areViewsBound()) {
					finishWithResultFromListener(LoginActivity.this, RESULT_CANCELED);
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MainScreenBinding2.inflate(this.getLayoutInflater()).getRoot());
		setToolbarViews(new ToolbarViews(null, null));
		updateOrientation();
		overridePendingTransition(0, 0);

		Intent intent = getIntent();
		if (intent.hasExtra("launch_next_activity")) {
			// Both extras are written together by createStartIntent, so the flag is only read when
			// the intent is present.
			nextActivityIntent = intent.getParcelableExtra("launch_next_activity");
			nextActivityFlags = intent.getIntExtra("launch_next_activity_flag", 0);
		}
		if (intent.hasExtra("login_unnecessary")) {
			loginUnnecessary = intent.getBooleanExtra("login_unnecessary", false);
		}

		preferences = WelsavioPreferences.getInstance(this);

		checkDeviceInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (auIdSettingChanged) {
			DebugLog.debug("auIDSetting Resume");
			// auID 設定から再開時のみログインを呼び出す
			startLogin(false);
			// Cleared after use so that later ordinary resumes do not request a token again.
			auIdSettingChanged = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registration here is paired with unregistration in onStop, so it only holds while the
		// activity is started.
		SingletonHolder.getInstance().register(this);
	}

	@Override
	protected void onStop() {
		SingletonHolder.getInstance().unregister(this);
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	private void checkDeviceInfo() {
		if (!areViewsBound()) {
			return;
		}
		DeviceStore store = DeviceStore.getInstance(this);
		int prefVersion = store.getVersion();
		int currVersion = preferences.getDeviceInfoVersion();

		// Example: stored version 3 and required version 3 skips the download; required version 4
		// against stored 3 triggers a fetch.
		if (currVersion <= prefVersion) {
			DebugLog.debug("version " + currVersion + " <= " + prefVersion);
			// 保存済みのバージョンが最新の場合はログイン処理へ進む
			proceedAfterDeviceCheck();
			return;
		}
		// A non-null debug response is stored in place of a network fetch and the chain continues
		// synchronously on this thread.
		DeviceInfoResponse debugResp = DeviceInfoRequest.debug();
		if (debugResp != null) {
			DeviceInfoRequest.setPreference(debugResp, store, currVersion);
			proceedAfterDeviceCheck();
			return;
		}

		// The fetch runs off the main thread; fetchDeviceInfo posts proceedAfterDeviceCheck back
		// to the UI thread when done.
		new Thread(() -> fetchDeviceInfo(store, currVersion)).start();
	}

	private void fetchTermsOfServiceInBackground(String accessToken) {
		if (!areViewsBound()) {
			return;
		}
		new Thread(() -> fetchTermsOfService(accessToken)).start();
	}

	private void checkMediaServerInBackground(String accessToken) {
		if (!areViewsBound()) {
			return;
		}
		new Thread(() -> checkMediaServerStatus(accessToken)).start();
	}

	private void proceedAfterDeviceCheck() {
		IdPwSyncService.resetCounter();

		// isLoginSatisfied is false only when offline and login_unnecessary is set; then the
		// keychain is initialised from the stored hash id and the activity finishes with RESULT_OK
		// without requesting a token.
		if (isLoginSatisfied(this, loginUnnecessary)) {
			startLogin(false);
		} else {
			// ログイン不要
			DebugLog.debug("No login required.");
			IdPwSyncService.initAuKeychain(preferences.getHashId());
			finishLogin(RESULT_OK);
		}
	}

	private void requestServiceList() {
		// Runs synchronously on the calling thread; a null file skips the request, and any failure
		// is only logged so login continues.
		File serviceListFile = preferences.getIdPasswordServiceListFile();
		if (serviceListFile != null) {
			try {
				IdpwServiceListRequest request = new IdpwServiceListRequest(preferences.getSocketTimeout());
				DebugLog.debug("file = " + request.run(serviceListFile));
			} catch (Throwable e) {
				DebugLog.error(e);
			}
		}
	}

	private void fetchDeviceInfo(DeviceStore store, int currVersion) {
        // If the views are already unbound, the request is skipped but proceedAfterDeviceCheck is
        // still posted below; the inner early return only happens when unbinding occurs during the
        // request.
        if (areViewsBound()) {
            try {
                DeviceInfoRequest request = new DeviceInfoRequest(preferences.getSocketTimeout());
                DeviceInfoResponse response = request.run();
                if (!areViewsBound()) {
                    return;
                }
                // A failed or null response leaves the stored device info unchanged, and the chain
                // proceeds either way.
                if (response != null && response.isSuccess()) {
                    DebugLog.debug("success");
                    DeviceInfoRequest.setPreference(response, store, currVersion);
                }
            } catch (Throwable t) {
                DebugLog.error(t);
            }
        }

		runOnUiThread(this::proceedAfterDeviceCheck);
	}

	private void onAuOneIdSynced(String accessToken) {
		if (!areViewsBound()) {
			return;
		}
		checkMediaServerInBackground(accessToken);
	}

	private void fetchTermsOfService(String accessToken) {
        if (!areViewsBound()) {
            return;
        }
        try {
            BackupGetTermsOfServiceSynchronousRequest request = new BackupGetTermsOfServiceSynchronousRequest(accessToken, preferences.getSocketTimeout());
            BackupGetTermsOfServiceResponse response = request.run();
            if (!areViewsBound()) {
                return;
            }
            DebugLog.debug("response=" + response);
            // A null response changes nothing. A success whose agreed version still matches keeps
            // the record. A retryable token error also keeps it. Any other error, or a version
            // mismatch, clears the sent-agreement record.
            if (response != null) {
                if (response.isSuccess()) {
                    if (response.isAgreeTermsVer(preferences.getTermsVersion(), preferences.getTermsMinorVersion())) {
                        DebugLog.debug("The terms of use version is the same.");
                    } else {
                        DebugLog.debug("clear sent agreed terms version");
                        preferences.clearSentAgreedTerms();
                    }
                } else {
                    DebugLog.debug("error code=" + response.code +
                            " message=" + response.message);

                    if (ErrorDialog.isRetryableResponse(response)) {
                        DebugLog.warn("token error");
                    } else {
                        DebugLog.debug("clear sent agreed terms version");
                        preferences.clearSentAgreedTerms();
                    }

                }
            }
        } catch (Throwable t) {
            DebugLog.error(t);
        }

		// Every completed path, including exceptions and a null response, ends here with
		// RESULT_OK.
		finishLogin(RESULT_OK);
	}

	private void checkMediaServerStatus(String accessToken) {
		if (!areViewsBound()) {
			return;
		}

		try {
			MediaCheckServerStatusSynchronousRequest request =
					new MediaCheckServerStatusSynchronousRequest(accessToken, preferences.getSocketTimeout());
			// Success stores the server status in preferences; failure is only logged, and the
			// terms check below runs in both cases.
			MediaCheckServerStatusResponse response = request.setAuto().run(true);
			if (!areViewsBound()) {
				return;
			}
			if (response != null && response.isSuccess()) {
				MediaCheckServerStatusRequest.setPreference(preferences, response);
				DebugLog.debug("success");
			} else {
				DebugLog.debug("fail");
			}
		} catch (Throwable t) {
			DebugLog.error(t);
		}

		// Called on this worker thread, which starts yet another thread for the terms request.
		fetchTermsOfServiceInBackground(accessToken);
	}
    private void runAuOneIdLoginInBackground(String accessToken) {
        if (!areViewsBound()) {
            return;
        }
        new Thread(() -> loginWithAuOneId(accessToken)).start();
    }


    private void loginWithAuOneId(String accessToken) {
        if (!areViewsBound()) {
            return;
        }
        // These two flags collect the outcome of the branches below. Only a retryable error with
        // login required clears both and restarts the token request. Error 01103 clears only
        // doFinish, because the media check chain finishes later.
        boolean doFinish = true;
        boolean doSetInitialKeyChain = true;
        try {
            GetAuOneIDInfoSynchronousRequest request =
                    new GetAuOneIDInfoSynchronousRequest(accessToken, preferences.getSocketTimeout());
            GetAuOneIDInfoResponse response = request.run();
            if (!areViewsBound()) {
                return;
            }
            if (response != null && response.isSuccess()) {
                requestServiceList();
                // The comparison must happen before setHashId overwrites the stored value; a
                // different account clears all backup data first.
                if (!preferences.isAuIdMatchingHashId(response.response.auOneId)) {
                    DebugLog.debug("auID変更");
                    preferences.clearAllBackupData();
                }
                preferences.setHashId(response.response.auOneId);
                DebugLog.debug("AuId : " + response.response.auOneId);

                // Sync is started with the newly stored hash id, and the rest of the chain resumes
                // on the UI thread through onAuOneIdSynced.
                IdPwSyncService.startSync(this, accessToken, preferences.getHashId(), false);

                runOnUiThread(() -> onAuOneIdSynced(accessToken));
                return;
            }
            // A retryable error with login_unnecessary set falls through, so the keychain is
            // initialised and login finishes as for other errors.
            if (ErrorDialog.isRetryableResponse(response)) {
                if (!loginUnnecessary) {
                    doSetInitialKeyChain = false;
                    doFinish = false;
                    startLogin(true);
                }
            }
            else if (ErrorDialog.isErrorCode01103Response(response)) {
                checkMediaServerInBackground(accessToken);
                doFinish = false;
            }
        }
        catch (Throwable t){
            DebugLog.error(t);
        }

        if(doSetInitialKeyChain) {
            IdPwSyncService.initAuKeychain(preferences.getHashId());
        }

        if(doFinish) {
            finishLogin(RESULT_OK);
        }
    }

    private void startLogin(boolean relogin) {
        if (!areViewsBound()) {
            return;
        }
        DebugLog.debug("ログイン");
        // requestToken reports back through onTokenResult; relogin is true only when retrying
        // after a retryable account-info error.
        new AlmlClientWrapper().requestToken(this,
                ServiceModeUtils.getReservedName(),
                ServiceModeUtils.getReservedAltName(),
				(resultCode, accessToken, refreshToken, scopes) -> onTokenResult(resultCode, accessToken, refreshToken, scopes), relogin);
    }
	/**
	 * Static bridges let the anonymous dialog listener reach the private startLogin and
	 * finishLogin.
	 */
	static void finishWithResultFromListener(LoginActivity activity, int result) {
		activity.finishLogin(result);
	}

	static void startLoginFromListener(LoginActivity activity, boolean relogin) {
		activity.startLogin(relogin);
	}

	private void onTokenResult(int result, String accessToken, String refreshToken, Map scopes) {
		if (!areViewsBound()) {
			return;
		}
		DebugLog.debug("ALML:トークン取得:" + result);
		DebugLog.debug("ALML:トークン:" + (accessToken == null ? "null" : "***"));
		DebugLog.debug("ALML:osVersion:" + Build.VERSION.RELEASE);
		this.tokenResultCode = result;
		// Result code 0 means a token was obtained. Offline, the account check is skipped and the
		// activity finishes without initialising the keychain. Any non-zero code initialises the
		// keychain from the previously stored hash id and still finishes with RESULT_OK.
		if (result == 0) {
			DebugLog.debug("SUCCESS!!");
			if (NetworkUtils.isOnline(this)) {
				runAuOneIdLoginInBackground(accessToken);
			} else {
				finishLogin(RESULT_OK);
			}
		} else {
			DebugLog.debug("Tokens can not be acquired.");
			IdPwSyncService.initAuKeychain(preferences.getHashId());
			finishLogin(RESULT_OK);
		}
	}

    private void finishLogin(int resultCode) {
        setResult(resultCode);

        Context appContext = getApplicationContext();
        // The permission-revoke alarm is scheduled for every result; the auto-backup alarm only
        // for RESULT_OK.
        AutoBackupReceiver.scheduleAlarm(appContext, AutoBackupReceiver.ScheduledTask.AUTO_REVOKE_PERMISSION);

        if (resultCode == RESULT_OK) {
            AutoBackupReceiver.scheduleAlarm(appContext, AutoBackupReceiver.ScheduledTask.AUTO_BACKUP);
            // handle next activity
            if (nextActivityIntent != null) {
                try {
                    DebugLog.debug("Next Flag = " + Integer.toHexString(nextActivityFlags));
                    nextActivityIntent.send();
                    // Example: flags 0x10080000 (NEW_TASK | NEW_DOCUMENT) AND
                    // FLAG_ACTIVITY_NEW_DOCUMENT is non-zero, so the whole task is removed instead
                    // of only finishing this activity.
                    if ((nextActivityFlags & Intent.FLAG_ACTIVITY_NEW_DOCUMENT) != 0) {
                        finishAndRemoveTask();
                        return;
                    }
                } catch (Throwable t) {
                    // A failed send is logged and the activity still finishes normally below.
                    DebugLog.error(t);
                }
            }
        }

        finish();
    }

	public static boolean startLoginIfRequired(Context context, Intent nextIntent) {
		// The intent must carry at least one of the two extras, otherwise
		// InvalidParameterException is thrown.
		if (!nextIntent.hasExtra("launch_next_activity")
				&& !nextIntent.hasExtra("login_unnecessary")) {
			throw new InvalidParameterException();
		}

		// When the condition holds, nextIntent is started directly and true is returned; otherwise
		// nothing is started and the caller gets false.
		if (isLoginSatisfied(context, nextIntent.getBooleanExtra("login_unnecessary", false))) {
			context.startActivity(nextIntent);
			return true;
		}

		return false;
	}

	public static Intent createStartIntent(Context context, Intent nextIntent, boolean cooperationStart, boolean backupDeviceRegistrationRequired) {
		Intent loginIntent = new Intent(context, LoginActivity.class);
		if (nextIntent != null) {
			// Wrapped with request code 0 and FLAG_UPDATE_CURRENT, so a later call replaces the
			// extras of an existing matching PendingIntent.
			PendingIntent nextActivityIntent = PendingIntentFactory.getActivityIntent(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			loginIntent.putExtra("launch_next_activity", nextActivityIntent);
			loginIntent.putExtra("launch_next_activity_flag", nextIntent.getFlags());
		}
		loginIntent.putExtra("launch_cooperation", cooperationStart);
		loginIntent.putExtra("login_unnecessary", isLoginUnnecessary(cooperationStart, backupDeviceRegistrationRequired));
		return loginIntent;
	}

	private static boolean isLoginSatisfied(Context context, boolean loginUnnecessary) {
		// Example: offline with loginUnnecessary true gives false; online, or with login required,
		// gives true.
		return NetworkUtils.isOnline(context) || !loginUnnecessary;
	}

	private static boolean isLoginUnnecessary(boolean cooperation, boolean backupDeviceRegistrationRequired) {
		// Example: cooperation start with no device registration needed gives true; any other
		// combination gives false.
		return cooperation && !backupDeviceRegistrationRequired;
	}
}
