/*
 * Lets the user turn an authentication setting on or off, stored as
 * "authentication_setting_enabled" in the "au_key_chain_settings_preferences" preferences. Each
 * onResume probes the device and picks Set when biometrics are available, Lock when only a secure
 * keyguard exists, and NoLock otherwise. That lockState decides the visible content group, the
 * title and the analytics screen name, so those calls rely on onResume having run. The
 * "skip_enable" extra turns on skip mode, a first-run flow where skipping or a successful toggle
 * marks the preferences "initialized", reports success to pdtHandle, initializes PdtManager and
 * finishes with RESULT_CODE_FINISH.
 */
package com.lanretix.www.idpwmanagement.view.option;

import app.autofill.AppSettings;
import app.autofill.BiometricHelper;
import app.autofill.DialogUtils;
import app.autofill.ToastUtil;
import app.autofill.UiConstants;
import app.idpw.view.LockableActivity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanretix.pdt.PdtManager;
import com.lanretix.pdt.PdtResponse;
import com.lanretix.android.welsavio.R;
import com.lanretix.www.idpwmanagement.enumerate.ResultCode;

import java.util.ArrayList;

public class IDPWAuthenticationConfigActivity extends LockableActivity {

    /**
     * Set means biometric authentication is available, Lock means a secure keyguard without
     * biometrics, and NoLock means neither.
     */
    private enum AuthState {
        Set,
        Lock,
        NoLock
    };

    /**
     * Mirrors the stored preference. It is read in onCreate and flipped after each toggle.
     */
    private boolean enabled = false;
    /**
     * Null until the first onResume; switching on it before then throws a NullPointerException.
     */
    private AuthState lockState = null;
    /**
     * True when the activity was started with "skip_enable" set; it is read only in onCreate.
     */
    private boolean skipMode = false;

    /**
     * Writes the opposite of the current state, then flips enabled so labels and analytics see the
     * new value. For example, starting disabled, the commit stores true and enabled becomes true.
     */
    private void saveAuthenticationSettingAndFinish ( ) {

        // store authentication setting
        boolean result = this.saveAuthenticationSetting ( !this.enabled );
        if ( result ) {
            ToastUtil.showToast( this, R.string.saved_au_setting_message );
        }
        this.enabled = ! this.enabled;

        // finish activity
        if ( result ) {
            // In skip mode the first-run flow ends here with the same steps that onClickSkip
            // performs.
            if ( skipMode ) {
                // store initialized state
                SharedPreferences pref = getSharedPreferences ( "au_key_chain_settings_preferences", Context.MODE_PRIVATE );
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean( "initialized", true );
                // apply writes in the background and reports nothing, unlike the commit used for
                // the setting itself.
                editor.apply();

                if (pdtHandle != null) {
                    pdtHandle.onResult(new PdtResponse(PdtResponse.ResultStatus.SUCCESS, PdtResponse.ResultCode.SUCCESS));
                }
                PdtManager.getInstance().initialize();
                finishWithResult(ResultCode.RESULT_CODE_FINISH);
            } else {
                // update title
                this.updateLabels();
            }
        }
    }

    /**
     * All three groups are hidden first, so exactly one is visible afterwards.
     */
    private void updateViewsByState() {
        View setViews = findViewById(R.id.set_content);
        View lockViews = findViewById(R.id.lock_content);
        View noLockViews = findViewById(R.id.no_lock_content);

        setViews.setVisibility(View.GONE);
        lockViews.setVisibility(View.GONE);
        noLockViews.setVisibility(View.GONE);

        switch (this.lockState) {
            case Set:
                setViews.setVisibility(View.VISIBLE);
                this.setTitleAndButton(R.string.config_option_menu_title, true);
                break;
            case Lock:
                lockViews.setVisibility(View.VISIBLE);
                this.setTitleAndButton(R.string.config_device_dialog_title_text, true);
                break;
            case NoLock:
                noLockViews.setVisibility(View.VISIBLE);
                this.setTitleAndButton(R.string.config_device_dialog_title_text, true);
                break;
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the space of the first-run title, the notice and the skip
     * button in the layout.
     */
    private void setGroupVisibility () {
        View firstTitle = findViewById ( R.id.title_first );
        View notification = findViewById ( R.id.notification );
        View skip = findViewById ( R.id.skip );

        if ( this.skipMode ) {
            firstTitle.setVisibility ( View.VISIBLE );
            notification.setVisibility ( View.VISIBLE );
            skip.setVisibility ( View.VISIBLE );
        } else {
            firstTitle.setVisibility ( View.INVISIBLE );
            notification.setVisibility ( View.INVISIBLE );
            skip.setVisibility ( View.INVISIBLE );
        }
    }

    /**
     * Both buttons show the action that would change the state: the disable text while enabled and
     * the enable text while disabled. The title appends the current state text to the base title.
     */
    private void updateLabels () {
        TextView title = findViewById ( R.id.title );

        TextView enable_button = findViewById ( R.id.set_button );

        TextView disable_button = findViewById ( R.id.go_disable );
        int disp_str_id = this.enabled ? R.string.disable_au_button_text : R.string.enable_au_button_text;
        String title_str = getString ( R.string.auth_config_title_text );
        title_str += this.enabled ? getString ( R.string.enabled_text) : getString( R.string.disabled_text );
        title.setText ( title_str );
        enable_button.setText ( disp_str_id );
        disable_button.setText ( disp_str_id );
    }

    /**
     * Outside skip mode the event carries the lock-state dimension. In both modes the method then
     * marks initialization, reports success, initializes PdtManager and finishes.
     */
    public void onClickSkip ( View view ) {
        if ( this.skipMode ) {
            sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.SKIP, null, null );
        } else {
            ArrayList<AppSettings.ServiceEntry> dimensions = new ArrayList<> ();
            dimensions.add ( lockStateDimension () );
            sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.SKIP, null, dimensions );
        }

        // store initialized state
        SharedPreferences pref = getSharedPreferences ( "au_key_chain_settings_preferences", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean( "initialized", true );
        editor.apply();

        if (pdtHandle != null) {
            pdtHandle.onResult(new PdtResponse(PdtResponse.ResultStatus.SUCCESS, PdtResponse.ResultCode.SUCCESS));
        }
        PdtManager.getInstance().initialize();
        finishWithResult(ResultCode.RESULT_CODE_FINISH);
    }

    /**
     * The toggle runs before the button id is chosen, so the id reports the new state; turning a
     * disabled setting on sends PERMISSION_ON. In skip mode an extra PERMISSION_ON event goes out
     * before the toggle.
     */
    public void onClickEnable ( View view ) {
        if ( this.skipMode ) {
            sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.PERMISSION_ON, null, null );
        }

        this.saveAuthenticationSettingAndFinish ();
        ArrayList<AppSettings.ServiceEntry> dimensions = new ArrayList<> ();
        dimensions.add ( lockStateDimension () );

        UiConstants.ButtonId buttonId = enabled ? UiConstants.ButtonId.PERMISSION_ON : UiConstants.ButtonId.PERMISSION_OFF;
        sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, buttonId, null, dimensions );
    }

    /**
     * Only skip mode and the stored setting are read here. The lock state waits for onResume,
     * which first updates the views that depend on it.
     */
    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );

        setContentView ( R.layout.activity_idpw_auth_config );

        this.skipMode = getIntent().getBooleanExtra ( "skip_enable" , false );
        setGroupVisibility ();

        // Obtain authentication setting
        SharedPreferences pref = getSharedPreferences ( "au_key_chain_settings_preferences", Context.MODE_PRIVATE );
        this.enabled = pref.getBoolean( "authentication_setting_enabled", false );

        updateLabels ();
    }

    /**
     * In skip mode the back key finishes with the history-back result, and the key is still passed
     * on to the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK && this.skipMode ) {
            finishWithResult(ResultCode.RESULT_CODE_HISTORY_BACK);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses commit rather than apply to learn synchronously whether the write succeeded. On failure
     * it shows an alert and returns false, which stops both the toast and the finish.
     */
    private boolean saveAuthenticationSetting ( boolean enabled ) {
        SharedPreferences pref = getSharedPreferences ( "au_key_chain_settings_preferences", Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean( "authentication_setting_enabled", enabled);
        boolean result = editor.commit();
        if (!result) {
            DialogUtils.showAlertDialog(this, getString(R.string.error_saving), getString(R.string.error_dialog_title), null);
        }

        return result;
    }

    /**
     * In skip mode the name follows lockState: Lock and NoLock get their own first-run names, and
     * Set falls to the default. Outside skip mode it is always AUTHENTICATION_CONFIG.
     */
    @Override
    protected UiConstants.ScreenId currentScreenName() {
        UiConstants.ScreenId screenName = UiConstants.ScreenId.AUTHENTICATION_CONFIG;
        if ( this.skipMode ) {
            switch (this.lockState) {
                case Lock:
                    screenName = UiConstants.ScreenId.AUTHENTICATION_CONFIG_LOCK_FIRST;
                    break;
                case NoLock:
                    screenName = UiConstants.ScreenId.AUTHENTICATION_CONFIG_NO_LOCK_FIRST;
                    break;
                default:
                    screenName = UiConstants.ScreenId.AUTHENTICATION_CONFIG_FIRST;
                    break;
            }
        } else {
            screenName = UiConstants.ScreenId.AUTHENTICATION_CONFIG;
        }
        return screenName;
    }

    @Override
    protected void sendDefaultScreenView() {
        if ( this.skipMode ) {
            sendScreenView ( currentScreenName(), null );
        } else {
            ArrayList<AppSettings.ServiceEntry> dimensions = new ArrayList<> ();
            dimensions.add ( lockStateDimension () );
            sendScreenView ( currentScreenName(), dimensions );
        }
    }

    /**
     * In skip mode back leaves with a result and sends no event. Otherwise the base back handling
     * runs, and the event carries the lock state.
     */
    @Override
    protected void onHistoryBack() {
        if ( this.skipMode ) {
            finishWithResult(ResultCode.RESULT_CODE_HISTORY_BACK);
        } else {
            super.onHistoryBack();
            ArrayList<AppSettings.ServiceEntry> dimensions = new ArrayList<> ();
            dimensions.add ( lockStateDimension () );
            sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.BACK, null, dimensions );
        }
    }

    /**
     * Probing on every resume picks up lock-screen or biometric changes made in system settings
     * while away. The screen view is sent here because lockState is known only after the probe.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Get lock state.
        KeyguardManager km = ( KeyguardManager ) getSystemService ( Context.KEYGUARD_SERVICE );
        if ( BiometricHelper.isBiometricAvailable ( this ) ) {
            this.lockState = AuthState.Set;
        } else if ( km != null && km.isKeyguardSecure ( ) ) {
            this.lockState = AuthState.Lock;
        } else {
            this.lockState = AuthState.NoLock;
        }
        this.updateViewsByState ();
        this.sendDefaultScreenView ();
    }
}
