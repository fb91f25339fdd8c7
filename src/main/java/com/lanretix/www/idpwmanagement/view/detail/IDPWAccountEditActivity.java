/*
 * Shows a five-field form (service, account, password, URL, memo) for adding or editing one stored
 * account, and saves it through AccountRegistrar. onCreate builds the header, configures the
 * fields, fills them from the inherited account state and registers a receiver. After that, each
 * edit in the service or account field re-runs both save-button checks. Saving checks the service
 * and account fields, then checks the account, password and URL text for printable ASCII, then
 * passes every field plus the inherited identifiers to AccountRegistrar and returns to the account
 * list on success. An empty accountIdentifier means add mode, which changes the title, the back
 * icon and the analytics screen.
 */
package com.lanretix.www.idpwmanagement.view.detail;

import app.autofill.AccountRegistrar;
import app.autofill.DialogUtils;
import app.autofill.IdpwLog;
import app.autofill.UiConstants;
import app.idpw.view.ServiceLogoActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanretix.android.welsavio.R;
import com.lanretix.www.idpwmanagement.view.IDPWAccountListActivity;
import com.lanretix.www.idpwmanagement.widget.CustomEditText;

/**
 * Activity for adding or editing account information.
 */
public class IDPWAccountEditActivity extends ServiceLogoActivity implements TextWatcher {
    /**
     * Cleared in onResume and set in onStop. While true, an integrity failure shows no alert, and
     * validateInputs lets saving go ahead.
     */
    Boolean paused = Boolean.FALSE;
    /**
     * Created and registered in onCreate, unregistered in onDestroy, and null only before
     * registration.
     */
    private BroadcastReceiver statusReceiver;

    /**
     * Sets each field's required marker, title, length and line limits, input type and listeners.
     * In manual input mode the service field is unmarked and the URL field is optional. Otherwise
     * both are unmarked and later made non-focusable, so their prefilled values cannot be typed
     * over.
     */
    private void setupFields() {
        CustomEditText.RequiredState requiredState = null;
        final CustomEditText service = findViewById(R.id.account_service_edit);
        final CustomEditText account = findViewById(R.id.account_edit);
        final CustomEditText password = findViewById(R.id.password_edit);
        final CustomEditText url = findViewById(R.id.url_edit);
        final CustomEditText memo = findViewById(R.id.memo_edit);
        if (manualInputFlag) {
            requiredState = CustomEditText.RequiredState.NONE;
            service.setRequiredState(requiredState);
            url.setRequiredState(CustomEditText.RequiredState.ANY);
        } else {
            requiredState = CustomEditText.RequiredState.NONE;
            service.setRequiredState(requiredState);
            url.setRequiredState(requiredState);
        }

        account.setRequiredState(CustomEditText.RequiredState.REQUIRED);
        password.setRequiredState(CustomEditText.RequiredState.ANY);
        memo.setRequiredState(CustomEditText.RequiredState.ANY);

        service.setTitle(R.string.service_edit_hint);
        service.setTitleVisible(false);
        account.setTitle(R.string.account_edit_hint);
        password.setTitle(R.string.password_edit_hint);
        url.setTitle(R.string.url_edit_hint);
        memo.setTitle(R.string.memo_edit_hint);

        service.setMaxLength(1024);
        account.setMaxLength(1024);
        password.setMaxLength(1024);
        url.setMaxLength(2083);
        memo.setMaxLength(10000);

        service.setMaxLines(1);
        account.setMaxLines(1);
        password.setMaxLines(1);
        url.setMaxLines(1);

        // Raw InputType bit values; memo is also the only field left without the single-line limit
        // above.
        service.setInputType(1);
        account.setInputType(33);
        password.setInputType(145);
        url.setInputType(17);
        memo.setInputType(131233);

        // Only service and account get the watcher, because they are the only fields the two
        // save-button checks read.
        service.addTextWatcher(this);
        account.addTextWatcher(this);

        // Checking on focus loss marks these three fields as soon as the user leaves them, not
        // only at save time.
        attachFocusValidation(account);
        attachFocusValidation(password);
        attachFocusValidation(url);

        if (!manualInputFlag) {
            service.setFocusable(false);
            url.setFocusable(false);
        }

        // setAutofillHints exists only from API 26 onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            account.setAutofillHints(View.AUTOFILL_HINT_USERNAME);
            password.setAutofillHints(new String[]{View.AUTOFILL_HINT_PASSWORD});
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing list instance in the task to the front and
     * finishes the activities above it, this one included, instead of stacking a second list.
     */
    private void openAccountList() {
        Intent intent = new Intent(this, IDPWAccountListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Enables save_button only when both service and account text are non-empty, and greys its
     * text otherwise. For example, service "Mail" with an empty account leaves it disabled and
     * dark gray.
     */
    private void updateSaveButton() {
        CustomEditText service = findViewById(R.id.account_service_edit);
        CustomEditText account = findViewById(R.id.account_edit);

        final String serviceName = service.getText();
        final String accountName = account.getText();

        boolean disable = false;
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(accountName)) {
            disable = true;
        }
        Button saveButton = findViewById(R.id.save_button);
        saveButton.setEnabled(!disable);
        if (disable) {
            saveButton.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
        } else {
            saveButton.setTextColor(ContextCompat.getColor(this, android.R.color.white));
        }
    }

    /**
     * Applies the same non-empty rule to btn_account_edit_save, dimming it to half opacity instead
     * of changing its text color.
     */
    private void updateRequiredState() {
        Button save = findViewById(R.id.btn_account_edit_save);
        CustomEditText service = findViewById(R.id.account_service_edit);
        CustomEditText account = findViewById(R.id.account_edit);

        if (!TextUtils.isEmpty(account.getText())
                && !TextUtils.isEmpty(service.getText())) {
            save.setEnabled(true);
            save.setAlpha(1.0F);
        } else {
            save.setEnabled(false);
            save.setAlpha(0.5F);
        }
    }

    /**
     * Returns true without checking while paused. Otherwise the && chain stops at the first
     * failing field, so a bad account leaves the password and URL borders unchanged, and one alert
     * covers all fields.
     */
    private boolean validateInputs() {
        CustomEditText account = findViewById(R.id.account_edit);
        CustomEditText password = findViewById(R.id.password_edit);
        CustomEditText url = findViewById(R.id.url_edit);
        if (!paused && !(checkTextIntegrity(account) && checkTextIntegrity(password) && checkTextIntegrity(url))) {
            DialogUtils.showAlertDialog(this, getString(R.string.error_account_info), getString(R.string.error_dialog_title), null);
            return false;
        }
        return true;
    }

    /**
     * Returns true for empty text, so optional fields pass. Otherwise it returns true only when
     * every character lies between '!' and '~'. For example, "pass!1" passes, "my pass" fails on
     * the space (0x20, just below '!'), and "pässe" fails the first, non-ASCII test. The result is
     * passed to settingErrorBorder on every path, and as true for empty text.
     */
    private boolean checkTextIntegrity(CustomEditText target) {
        IdpwLog.logDebug("[checkTextIntegrity]Confirmation target input word.");

        String str = target.getText();
        boolean isOK = true;
        if (TextUtils.isEmpty(str)) {
            target.settingErrorBorder(true);
            return isOK;
        }

        // Reject non-ASCII input, otherwise allow only printable ASCII characters
        if (str.matches("^.*[^\\p{ASCII}].*")) {
            IdpwLog.logDebug("Invalid character code.");
            isOK = false;
        } else {
            // The second pattern is needed because ASCII also includes space and control
            // characters, which this range excludes.
            isOK = str.matches("^[!-~]+$");
        }
        target.settingErrorBorder(isOK);

        return isOK;
    }

    /**
     * Validation runs first, so nothing reaches AccountRegistrar while a field holds characters
     * outside the allowed range.
     */
    private void saveAccount() {
        if (!validateInputs()) {
            return;
        }
        CustomEditText service = findViewById(R.id.account_service_edit);
        CustomEditText account = findViewById(R.id.account_edit);
        CustomEditText password = findViewById(R.id.password_edit);
        CustomEditText url = findViewById(R.id.url_edit);
        CustomEditText memo = findViewById(R.id.memo_edit);

        // Passes the current text of all five fields along with the inherited identifiers and the
        // serviceName and loginId the fields were filled from. Only a true result leaves the
        // screen; on false the form stays open as it is.
        boolean result = AccountRegistrar.saveAccount(this,
                auId,
                accountIdentifier,
                service.getText(),
                account.getText(),
                password.getText(),
                url.getText(),
                memo.getText(),
                paused,
                manualInputFlag,
                loginId,
                serviceName,
                false);
        if (result) {
            openAccountList();
        }
    }

    /**
     * Shows the progress bar when an "IDPWAuthenticationComplete" broadcast arrives. Above API 33
     * the receiver is registered as not exported. On older versions, senders must instead hold the
     * IDPW_BROADCAST permission named below.
     */
    private void registerAuthReceiver() {
        this.statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        };
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("IDPWAuthenticationComplete");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.statusReceiver, statusIntentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.statusReceiver, statusIntentFilter, "com.lanretix.android.welsavio.permission.IDPW_BROADCAST", null);
        }
    }

    /**
     * Fires for edits in the service and account fields and keeps both save buttons in step with
     * their contents.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSaveButton();
        updateRequiredState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * On focus loss the field is rechecked, which updates its border. The alert appears only for a
     * failure while the screen is not paused.
     */
    private void attachFocusValidation(CustomEditText field) {
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!checkTextIntegrity(field) && !paused) {
                        DialogUtils.showAlertDialog(IDPWAccountEditActivity.this, getString(R.string.error_account_info), getString(R.string.error_dialog_title), null);
                    }
                }
            }
        });
    }

    /**
     * Copies the inherited account values into the five fields, using the same views setupFields
     * configured.
     */
    private void fillFields() {
        CustomEditText account = findViewById(R.id.account_edit);
        CustomEditText password = findViewById(R.id.password_edit);
        CustomEditText service = findViewById(R.id.account_service_edit);
        CustomEditText url = findViewById(R.id.url_edit);
        CustomEditText memo = findViewById(R.id.memo_edit);

        service.setText(serviceName);
        account.setText(loginId);
        password.setText(loginPassword);
        url.setText(loginUrl);
        memo.setText(memoText);
    }

    /**
     * An empty accountIdentifier selects the add title and the plain left arrow; any other value
     * selects the edit title and the return arrow.
     */
    private void setupHeader() {
        int editText = TextUtils.isEmpty(accountIdentifier) ? R.string.add_item_title_text : R.string.edit_item_title_text;
        super.setTitleAndButton(editText, true);
        TextView title = findViewById(R.id.add);
        title.setTextColor(ContextCompat.getColor(this, R.color.shadow_text));

        View add = findViewById(R.id.add_item);
        add.setBackgroundColor(ContextCompat.getColor(this, R.color.login_button));

        Button history = findViewById(R.id.btn_back);
        if (TextUtils.isEmpty(accountIdentifier)) {
            history.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_arrow_left, 0, 0, 0);
        } else {
            history.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_arrow_left_return, 0, 0, 0);
        }
    }

    @Override
    protected UiConstants.ScreenId currentScreenName() {
        if (TextUtils.isEmpty(accountIdentifier)) {
            return UiConstants.ScreenId.ACCOUNT_ADD;
        }
        return UiConstants.ScreenId.ACCOUNT_EDIT;
    }

    /**
     * Only outside manual input mode does the screen view carry the service-name dimension.
     */
    @Override
    protected void sendDefaultScreenView() {
        if (!manualInputFlag) {
            sendScreenView(currentScreenName(), serviceNameDimensions(serviceName));
        } else {
            sendScreenView(currentScreenName(), null);
        }
    }

    /**
     * The base back handling runs in both modes, but the BACK event is reported only in edit mode.
     */
    @Override
    protected void onHistoryBack() {
        super.onHistoryBack();

        if (TextUtils.isEmpty(accountIdentifier)) {
            return;
        }

        sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.BACK, null, serviceNameDimensions(serviceName));
    }

    public void onClickFavicon(View view) {
        // no operation.
    }

    public void onClickService(View view) {
        // no operation.
    }

    /**
     * Handles the "Save" button tap.
     * <p>
     * Attempts to persist the account information and returns to the list screen on success.
     *
     * @param view The view that invoked this method.
     */
    public void onClickSave(View view) {
        CustomEditText service = findViewById(R.id.account_service_edit);
        CustomEditText account = findViewById(R.id.account_edit);

        // Both checks are assigned before being combined, so each field refreshes its error
        // display even when the first one already fails.
        boolean serviceValid = service.updateErrorVisibility();
        boolean accountValid = account.updateErrorState();

        final boolean allValid = serviceValid && accountValid;

        if (allValid) {
            saveAccount();
        }

        // The SAVE event is sent whether or not validation or the save succeeded. Its dimension
        // uses the service text as currently typed, not the inherited serviceName.
        if (!manualInputFlag) {
            sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.SAVE, null, serviceNameDimensions(service.getText()));
        } else {
            sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.SAVE, null, null);
        }
    }

    /**
     * The layout must be set first because every later step finds views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_idpw_account_edit);

        setupHeader();

        loadServiceLogo();

        setupFields();

        fillFields();

        registerAuthReceiver();

        sendDefaultScreenView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.statusReceiver != null) {
            unregisterReceiver(this.statusReceiver);
        }
    }

    /**
     * paused is cleared before super.onResume, so checks triggered from here on can show their
     * alerts again.
     */
    @Override
    public void onResume() {
        if (isAuthRequired()) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
        paused = false;
        super.onResume();
    }

    /**
     * From here until the next onResume, integrity failures show no alert and do not block saving.
     * The progress bar is hidden only when authentication is enabled and secure.
     */
    @Override
    public void onStop() {
        super.onStop();
        paused = true;
        if (isAuthEnabledAndSecure()) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }
}
