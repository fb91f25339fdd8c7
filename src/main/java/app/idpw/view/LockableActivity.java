/*
 * Base activity that adds an authentication lock on top of AnalyticsActivity. An activity stays
 * open only when PdtManager already holds a listener; otherwise it finishes at once with
 * RESULT_CODE_FINISH. The authRequired flag works as a one-shot pass: onCreate and
 * onActivityResult set it, and the posted onResumeCheck clears it. As a result, resuming right
 * after creation or after a child activity returns skips the lock, while any other resume launches
 * IDPWAuthenticationActivity. RESULT_CODE_FINISH travels back down the stack and closes each
 * activity it reaches. The class also keeps autofill out of its windows, applies fonts to content
 * views and debounces activity starts.
 */
package app.idpw.view;

import com.lanretix.android.welsavio.R;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanretix.pdt.AuthCallbackHolder;
import com.lanretix.pdt.PdtCompletionListener;
import com.lanretix.pdt.PdtManager;
import com.lanretix.pdt.PdtResponseListener;
import com.lanretix.www.idpwmanagement.enumerate.ResultCode;
import com.lanretix.www.idpwmanagement.view.IDPWAuthenticationActivity;

import app.autofill.AppSettings;
import app.autofill.IdpwLog;
import app.autofill.KeyChainPrefs;
import app.ui.FontManager;

public abstract class LockableActivity extends AnalyticsActivity implements PdtCompletionListener {
    /**
     * One-shot pass for the next onResumeCheck, set in onCreate and onActivityResult.
     */
    private boolean authRequired = false;
    /**
     * Set by onCompleted; once true, onResumeCheck no longer starts authentication for this
     * instance.
     */
    private boolean authSkipped = false;
    /**
     * Cleared for one second after each start, so rapid repeated starts launch only one activity.
     */
    private boolean canStartActivity = true;
    protected PdtResponseListener pdtHandle;
    public WaitDialog waitDialog;

    public class WaitDialog extends Dialog {
        WaitDialog(Context context) {
            super(context, R.style.wait_dialog_style);
            setContentView(R.layout.dialog_wait);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IdpwLog.logMarker();
        // With a listener present, the activity registers itself for auth callbacks and sets
        // authRequired so its first resume does not start authentication; without one, it finishes
        // immediately.
        if (PdtManager.getInstance().getListener() != null) {
            setRequestedOrientation(AppSettings.isTablet(this) ? 1 : 2);
            this.pdtHandle = PdtManager.getInstance().getListener();
            AuthCallbackHolder.getInstance().setListener(this);
            this.authRequired = true;
            return;
        }
        finishWithResult(ResultCode.RESULT_CODE_FINISH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IdpwLog.logMarker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted so the check runs after onResume returns, instead of inside the lifecycle call.
        new Handler().post(() -> onResumeCheck());
    }

    protected void onHistoryBack() {
        finishWithResult(ResultCode.RESULT_CODE_HISTORY_BACK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IdpwLog.logMarker();
        // A return from any started activity, the authentication screen included, counts as a pass
        // for the resume that follows.
        this.authRequired = true;
        ResultCode enumResult = ResultCode.getResultEnum(resultCode);
        if (enumResult != null) {
            switch (enumResult) {
                // RESULT_CODE_FINISH is passed up unchanged and this activity finishes too, so the
                // code unwinds the stack; other known or unknown codes leave the activity open.
                case RESULT_CODE_FINISH:
                    setResult(resultCode);
                    finish();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Re-registers on every resume so the activity now in front is the one set in
     * AuthCallbackHolder.
     */
    private void onResumeCheck() {
        IdpwLog.logMarker();
        AuthCallbackHolder.getInstance().setListener(this);
        if (Build.VERSION.SDK_INT >= 26) {
            applyAutofillSettings();
        }
        // The authentication activity is exempt, so it does not launch another copy of itself on
        // resume.
        if (!this.authRequired && !getLocalClassName().equals(IDPWAuthenticationActivity.class.getName())) {
            if (this.authSkipped) {
                IdpwLog.logDebug(LockableActivity.class.getSimpleName(), "[onResume] not start authentication");
            } else {
                startActivityForResult(new Intent(this, IDPWAuthenticationActivity.class), 9999);
            }
        }
        // Clearing here makes the pass good for one resume only.
        this.authRequired = false;
    }

    /**
     * Marks authentication as skipped before finishing, so a resume check still pending does not
     * open the lock screen.
     */
    @Override
    public void onCompleted() {
        this.authSkipped = true;
        finishWithResult(ResultCode.RESULT_CODE_FINISH);
    }

    public WaitDialog createWaitDialog() {
        this.waitDialog = new WaitDialog(this);
        return this.waitDialog;
    }

    protected void finishWithResult(ResultCode resultCode) {
        setResult(resultCode.getResultCode());
        super.finish();
    }

    protected boolean isAuthRequired() {
        return this.authRequired;
    }

    /**
     * True only when the authentication setting, false by default, is on and the keyguard reports
     * a secure lock.
     */
    protected boolean isAuthEnabledAndSecure() {
        boolean enableAndSecure = false;
        if (KeyChainPrefs.getSettingBoolean(getApplicationContext(), "authentication_setting_enabled", Boolean.FALSE)) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService("keyguard");
            if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                enableAndSecure = true;
            }
        }
        return enableAndSecure;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onHistoryBack();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 gets the same HISTORY_BACK result that onHistoryBack sets; after finishing,
        // the method returns false.
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        setResult(ResultCode.RESULT_CODE_HISTORY_BACK.getResultCode());
        finish();
        return false;
    }

    /**
     * Walks the view tree depth first; each EditText gets an insertion action-mode callback that
     * strips autofill items when the menu is created and again when it is prepared, and returning
     * true keeps the rest of the menu shown.
     */
    private void applyEditTextCallbacks(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    LockableActivity.this.removeAutofillItems(menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    LockableActivity.this.removeAutofillItems(menu);
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyEditTextCallbacks(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void applyAutofillSettings() {
        View decorView = getWindow().getDecorView();
        // Excludes the decor view and all of its descendants from autofill; the menu callbacks
        // also remove the autofill entry from text insertion menus.
        decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        applyEditTextCallbacks(decorView);
    }

    // 16908361 is android.R.id.autofill
    void removeAutofillItems(Menu menu) {
        // Removes the item at this level, then recurses into every submenu, where the entry can
        // also appear.
        if (menu.findItem(16908361) != null) {
            menu.removeItem(16908361);
        }
        for (int i = 0; i < menu.size(); i++) {
            SubMenu subMenu = menu.getItem(i).getSubMenu();
            if (subMenu != null) {
                removeAutofillItems(subMenu);
            }
        }
    }

    protected void setTitleAndButton(int resId, boolean button) {
        TextView titleView = findViewById(R.id.header_title);
        // A resId of 0 leaves the title unchanged.
        if (!(titleView == null || resId == 0)) {
            titleView.setText(resId);
        }
        Button btn = findViewById(R.id.header_back_button);
        if (btn != null) {
            if (button) {
                btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
                btn.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the header; the click listener is set in
                // both cases.
                btn.setVisibility(View.INVISIBLE);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LockableActivity.this.onHistoryBack();
                }
            });
        }
    }

    /**
     * The dialog fills the screen and cannot be cancelled, so the caller must dismiss waitDialog
     * itself; createWaitDialog already stores it, so this assignment stores the same object.
     */
    protected void showWaitDialog() {
        this.waitDialog = createWaitDialog();
        this.waitDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.waitDialog.setCancelable(false);
        this.waitDialog.show();
    }

    @Override
    public void setContentView(View v) {
        FontManager.getInstance().applyFont(v);
        super.setContentView(v);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent so FontManager can walk the whole view tree before it is
        // attached.
        View v = getLayoutInflater().inflate(layoutResID, null);
        FontManager.getInstance().applyFont(v);
        super.setContentView(v);
    }

    @Override
    public void startActivity(Intent intent) {
        // Calls inside the one-second window are dropped silently. Each start forwards auId and
        // goes through startActivityForResult, so the child's result reaches onActivityResult and
        // the return does not trigger the lock.
        if (this.canStartActivity) {
            this.canStartActivity = false;
            intent.putExtra("auId", this.auId);
            startActivityForResult(intent, 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LockableActivity.this.canStartActivity = true;
                }
            }, 1000);
        }
    }
}
