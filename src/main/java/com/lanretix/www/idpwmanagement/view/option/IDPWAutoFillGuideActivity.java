/*
 * Guides the user to choose an autofill service and opens the system autofill picker for a fixed
 * package. onCreate sends the screen view, shows the layout and looks up AutofillManager, hiding
 * the settings button when it is missing, as it always is below API 26. If the picker cannot be
 * started, device details are logged and an error dialog is kept in guideDialog. The dialog's own
 * button or onStop dismisses it and clears the field.
 */
package com.lanretix.www.idpwmanagement.view.option;

import app.autofill.DialogUtils;
import app.autofill.IdpwLog;
import app.autofill.UiConstants;
import app.idpw.view.LockableActivity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.autofill.AutofillManager;

import com.lanretix.android.welsavio.R;

public class IDPWAutoFillGuideActivity extends LockableActivity {
    /**
     * Null below API 26 or when the system returns none; it is checked again before the picker is
     * started.
     */
    private AutofillManager autofillManager;
    private Dialog guideDialog = null;

    @Override
    protected void sendDefaultScreenView() {
        sendScreenView ( currentScreenName(), null );
    }

    @Override
    protected void onHistoryBack() {
        super.onHistoryBack();

        sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.BACK, null, null );
    }

    /**
     * Sends the OPEN_SETTING event first, then asks the system to make the given package the
     * autofill service.
     */
    public void onClickGoConfig ( View view ) {

        sendEvent ( currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.OPEN_SETTING, null, null );

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (autofillManager != null) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SET_AUTOFILL_SERVICE);
                String serviceName = "com.lanretix.www.idpwmanagement";
                intent.setData(Uri.parse("package:" + serviceName));
                // A device with no activity for this intent throws here; the exception is caught
                // and turned into an error dialog.
                try {
                    startActivity(intent);
                } catch ( Exception e) {
                    IdpwLog.logDebug ( "startActivityError : MODELS ->", Build.MODEL );
                    IdpwLog.logDebug ( "startActivityError : DEVICE ->", Build.DEVICE, " BLAND -> ", Build.BRAND);
                    IdpwLog.logDebug ( e.getLocalizedMessage() );
                    this.guideDialog = DialogUtils.showAlertDialog(this ,this.getString ( R.string.auto_fill_config_error_popup_text )
                        , this.getString ( R.string.error_dialog_title ), ( dialog, which ) -> {
                                // Dismisses only while the activity is alive, so the window is not
                                // touched while it is being torn down.
                                if(!IDPWAutoFillGuideActivity.this.isFinishing() && !IDPWAutoFillGuideActivity.this.isDestroyed()){
                                    if ( IDPWAutoFillGuideActivity.this.guideDialog != null && IDPWAutoFillGuideActivity.this.guideDialog.isShowing() ) {
                                        IDPWAutoFillGuideActivity.this.guideDialog.dismiss();
                                        IDPWAutoFillGuideActivity.this.guideDialog = null;
                                    }
                                }
                        });
                    guideDialog.show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendDefaultScreenView();

        setContentView(R.layout.activity_idpw_autofill_guide);

        setTitleAndButton( R.string.go_back_server_setting_text, true );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.autofillManager = getSystemService( android.view.autofill.AutofillManager.class);
        }

        // If autofill settings are not supported, should hide 'Go to settings' button.
        if ( autofillManager == null ) {
            findViewById ( R.id.go_config_my_service ).setVisibility ( View.GONE );
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Dismissing here keeps the dialog from outliving the visible activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

}
