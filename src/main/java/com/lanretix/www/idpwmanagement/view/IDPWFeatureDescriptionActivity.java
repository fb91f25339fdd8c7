/*
 * Explains the feature before setup continues. Next logs an event and opens
 * IDPWAuthenticationConfigActivity with skip_enable set. The back key and history back both end
 * the flow through finishNotInitialized, which reports ERR_NOT_INITIALIZE to pdtHandle when there
 * is one, re-initializes PdtManager and finishes with RESULT_CODE_FINISH.
 */
package com.lanretix.www.idpwmanagement.view;

import com.lanretix.android.welsavio.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import app.idpw.view.LockableActivity;
import app.autofill.UiConstants;

import com.lanretix.pdt.PdtManager;
import com.lanretix.pdt.PdtResponse;
import com.lanretix.www.idpwmanagement.enumerate.ResultCode;
import com.lanretix.www.idpwmanagement.view.option.IDPWAuthenticationConfigActivity;

public class IDPWFeatureDescriptionActivity extends LockableActivity {

    private void finishNotInitialized() {
        if (pdtHandle != null) {
            // The status is SUCCESS while the code is ERR_NOT_INITIALIZE. No result is sent when
            // pdtHandle is null, but the reset and finish still happen.
            pdtHandle.onResult(new PdtResponse(PdtResponse.ResultStatus.SUCCESS, PdtResponse.ResultCode.ERR_NOT_INITIALIZE));
        }
        PdtManager pdtManager = PdtManager.getInstance();
        pdtManager.initialize();
        finishWithResult(ResultCode.RESULT_CODE_FINISH);
    }

    @Override
    protected void onHistoryBack() {
        finishNotInitialized();
    }

    public void onClickNext(View view) {
        sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.NEXT, null, null);
        //自動ログイン認証
        Intent intentAuthConfig = new Intent(IDPWFeatureDescriptionActivity.this, IDPWAuthenticationConfigActivity.class);
        intentAuthConfig.putExtra("skip_enable", true);
        startActivity(intentAuthConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen view is logged before the layout is set, so it does not depend on any view.
        sendDefaultScreenView();

        setContentView(R.layout.activity_feature_description);
        setTitleAndButton(R.string.featureDescriptionTitle, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //戻るキーで終了処理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed to finishNotInitialized and super.onKeyDown is skipped for this key.
            finishNotInitialized();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
