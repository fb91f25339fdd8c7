/*
 * Autofill service that offers stored credentials for login forms and saves credentials the user
 * enters. A fill request must pass two initialization checks; AutofillHelper then adds datasets
 * and collects field ids. The service returns either those datasets or, when device authentication
 * is enabled and not yet done, an authentication entry that opens
 * IDPWAutoFillAuthenticationActivity. A broadcast receiver sets a static flag once that activity
 * reports completion, and the next fill request consumes the flag. Save requests read the username
 * and password from the form, check them on older Android versions, and store them through
 * AccountRegistrar, either on a matching existing account or as a new account for the service
 * mapped to AutofillHelper's recorded package.
 */
package com.lanretix.www.idpwmanagement.autofill;

import com.lanretix.android.welsavio.R;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import app.autofill.AccountRegistrar;
import app.autofill.IdpwLog;
import app.autofill.KeyChainPrefs;
import app.autofill.MigrationValidator;

import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.service.autofill.RegexValidator;
import android.service.autofill.Validator;
import android.service.autofill.Validators;
import android.text.TextUtils;
import android.view.autofill.AutofillId;
import android.widget.RemoteViews;

import com.lanretix.pdt.AuKeyChainManager;
import com.lanretix.pdt.PdtStatus;
import com.lanretix.www.idpwmanagement.view.authentication.IDPWAutoFillAuthenticationActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class IDPWAutofillService extends AutofillService {

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver authenticationReceiver;
    /**
     * Static, so it is shared by every instance in the process; the receiver sets it and
     * onFillRequest reads it and clears it.
     */
    private static boolean authenticationCompleted;

    /**
     * Registers only when no receiver exists yet, so a second call does not register twice. On API
     * 33 and later the receiver is not exported, so only broadcasts from this app arrive; on older
     * versions a sender must hold the named permission.
     */
    private void registerAuthenticationReceiver(){
        if (authenticationReceiver == null){
            IdpwLog.logDebug("authenticationCompleteReceiver create,regist");
            authenticationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only records completion; the next fill request sees the flag and shows
                    // datasets instead of asking for authentication again.
                    authenticationCompleted = true;
                }
            };
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("com.lanretix.www.idpwmanagement.view.authentication.ACTION_COMPLETE_AUTOFILL");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(authenticationReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(authenticationReceiver, mIntentFilter, "com.lanretix.android.welsavio.permission.IDPW_BROADCAST", null);
            }
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering at creation lets the flag be set before the next fill request arrives.
        registerAuthenticationReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(authenticationReceiver != null) {
            IdpwLog.logDebug("authenticationCompleteReceiver unregist");
            this.unregisterReceiver(authenticationReceiver);
        }
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();
    }

    @Override
    public void onFillRequest(FillRequest request, CancellationSignal cancellationSignal, FillCallback callback) {
        IdpwLog.logSection();

        Context context = getApplicationContext();
        // First gate: until the keychain settings mark the app initialized, no fill response is
        // offered at all.
        SharedPreferences sharedPrefs = context.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE);
        if (!sharedPrefs.getBoolean("initialized", false)) {
            callback.onFailure(null);
            return;
        }

        com.lanretix.pdt.PdtStatus keychainInfo = AuKeyChainManager.getInstance().getAuKeychainInfo(this.getApplicationContext());
        // Second gate: only NOT_INITIALIZED is rejected, so states such as
        // NOT_INITIALIZED_DATA_UPDATED or NOT_IN_OPERATION continue to the dataset step.
        if (keychainInfo.getStatus() == PdtStatus.InitStatus.NOT_INITIALIZED) {
            callback.onFailure(null);
            return;
        }

        FillResponse.Builder responseBuilder = new FillResponse.Builder();
        boolean requestHandled = false;

        // Two slots that addDatasets fills; the first is always given a save validator, and the
        // second only when it is non-null.
        AutofillId[] autofillIds = new AutofillId[] {null, null};
        // Collects every field id addDatasets finds; the same ids back both the authentication
        // entry and the SaveInfo.
        List<AutofillId> allAutofillIds = new ArrayList<>();

        List<FillContext> fillContexts = request.getFillContexts();
        AssistStructure assistStructure = null;
        if (fillContexts.size() > 0) {
            // The last fill context holds the screen currently being filled.
            assistStructure = fillContexts.get(fillContexts.size() - 1).getStructure();
            // Adds datasets to responseBuilder and fills both id collections; a true result marks
            // the request handled.
            boolean validDataset = AutofillHelper.addDatasets(responseBuilder, assistStructure, allAutofillIds, autofillIds, this);

            if (validDataset) {
                requestHandled = true;

                SharedPreferences defaultSharedPrefs = this.getSharedPreferences("au_key_chain_settings_preferences", Context.MODE_PRIVATE);
                boolean requestDevAuth = defaultSharedPrefs.getBoolean("authentication_setting_enabled", false);
                // Example: with the setting on and the flag false, the response asks for
                // authentication. After the activity broadcasts completion the flag is true, so
                // the next request shows datasets and resets the flag, and the request after that
                // asks again.
                if(requestDevAuth && !authenticationCompleted) {
                    RemoteViews myPresentation = new RemoteViews(this.getPackageName(), android.R.layout.simple_list_item_1);
                    myPresentation.setTextViewText(android.R.id.text1, this.getString(R.string.authenticationLabel));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The theme-aware getColor overload exists from API 23; older versions use
                        // the single-argument form.
                        myPresentation.setTextColor(android.R.id.text1, this.getResources().getColor(R.color.presentationText, this.getTheme()));
                    } else {
                        myPresentation.setTextColor(android.R.id.text1, this.getResources().getColor(R.color.presentationText));
                    }

                    Intent intent = new Intent(this, IDPWAutoFillAuthenticationActivity.class);
                    intent.putExtra(IDPWAutoFillAuthenticationActivity.serviceExtraKey, "my_dataset");
                    intent.putExtra(IDPWAutoFillAuthenticationActivity.ASSIST_STRUCTURE_EXTRA, assistStructure);

                    // Because of FLAG_CANCEL_CURRENT with the fixed request code 1001, a new
                    // pending intent replaces any earlier one, so its extras carry the current
                    // assist structure.
                    int flag = PendingIntent.FLAG_CANCEL_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // On Android 12 and later a pending intent must state its mutability.
                        flag |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1001, intent, flag);
                    IntentSender intentSender = pendingIntent.getIntentSender();

                    // A fresh builder discards the datasets added above, so the response carries
                    // only the authentication entry over all collected ids; the SaveInfo below
                    // still goes onto this builder.
                    responseBuilder = new FillResponse.Builder();
                    responseBuilder.setAuthentication(allAutofillIds.toArray(new AutofillId[0]), intentSender, myPresentation);
                } else {
                    // FillResponse headers exist from API 28 only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        RemoteViews header = new RemoteViews(this.getPackageName(), R.layout.autofill_header);
                        responseBuilder.setHeader(header);
                    }
                    // Consumes the completion so the next fill request requires authentication
                    // again.
                    authenticationCompleted = false;
                }
            }

            // The SaveInfo is added even when no dataset was valid, and this alone is enough to
            // return a successful response.
            if (AutofillHelper.hasAutofillService) {
                SaveInfo.Builder saveInfoBuilder = new SaveInfo.Builder(0, allAutofillIds.toArray(new AutofillId[0]));

                // Save validators exist from API 27; on older versions onSaveRequest checks the
                // text itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    Validator usernameValidator = new RegexValidator(autofillIds[0], Pattern.compile("^\\p{ASCII}|^[!-~]{1,1024}$"));
                    if (autofillIds[1] != null) {
                        Validator passwordValidator = new RegexValidator(autofillIds[1], Pattern.compile("^\\p{ASCII}|^[!-~]{0,1024}$"));
                        usernameValidator = Validators.and(usernameValidator, passwordValidator);
                    }

                    saveInfoBuilder.setValidator(usernameValidator);
                }

                // Offers saving once every tracked view becomes invisible, not only when the
                // activity finishes.
                saveInfoBuilder.setFlags(SaveInfo.FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE);
                responseBuilder.setSaveInfo(saveInfoBuilder.build());

                requestHandled = true;
            }
        }

        if (requestHandled) {
            callback.onSuccess(responseBuilder.build());
        } else {
            // Failing with null returns no autofill response for this request.
            callback.onFailure(null);
        }
    }

    @Override
    public void onSaveRequest(SaveRequest request, SaveCallback callback) {
        List<FillContext> fillContexts = request.getFillContexts();
        // Only the first fill context is read when saving.
        FillContext fillContext = fillContexts.get(0);
        AssistStructure structure = fillContext.getStructure();
        String username = null;
        String password = null;

        // Scans every window and keeps the first non-empty username and password found, so later
        // windows never overwrite an earlier value.
        for (int i = 0; i < structure.getWindowNodeCount(); i++) {
            AssistStructure.WindowNode windowNode = structure.getWindowNodeAt(i);
            AssistStructure.ViewNode[] loginNodes = AutofillHelper.findLoginNodes(windowNode);
            AssistStructure.ViewNode usernameNode = loginNodes[0];
            if (usernameNode != null && !TextUtils.isEmpty(usernameNode.getText()) && TextUtils.isEmpty(username)) {
                username = usernameNode.getText().toString();
            }
            AssistStructure.ViewNode passwordNode = loginNodes[1];
            if (passwordNode != null && !TextUtils.isEmpty(passwordNode.getText()) && TextUtils.isEmpty(password)) {
                password = passwordNode.getText().toString();
            }
        }

        // Stands in for the validators that API 27 and later attach: the character check runs
        // first, then the 1024-character limit, and either failure shows an error screen and saves
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            if (!MigrationValidator.isValidText(username) || !MigrationValidator.isValidText(password)) {
                AccountRegistrar.startAutofillErrorActivity(this.getApplicationContext(), this.getString(R.string.invalidCharacterMessage));
                callback.onFailure(null);
                return;
            } else if (username.length() > 1024 || password.length() > 1024) {
                AccountRegistrar.startAutofillErrorActivity(this.getApplicationContext(), this.getString(R.string.tooLongMessage));
                callback.onFailure(null);
                return;
            }
        }

        saveCredentials(username, password);
        // Success is reported even when saveCredentials returns without writing.
        callback.onSuccess();
    }

    public void saveCredentials(String username, String password) {
        Context context = this.getApplicationContext();

        // While another keychain operation is running, shows an error and writes nothing.
        if(AuKeyChainManager.getInstance().isOperationInProgress()){
            AccountRegistrar.showAutofillError(context);
            return;
        }

        AccountCursor cursor = null;
        try {
            // Finds a non-deleted account with this username whose service maps to the recorded
            // package; GROUP BY gives one row per service, and only the first row is used.
            String query = "SELECT * FROM AccountMaster INNER JOIN TransactionTable ON AccountMaster.identifier = TransactionTable.identifier INNER JOIN ServiceMaster ON AccountMaster.service = ServiceMaster.service_id INNER JOIN AutoFillPackage ON ServiceMaster.service_id = AutoFillPackage.service_id INNER JOIN AutoFillService ON AutoFillPackage.service_id = AutoFillService.service_id WHERE TransactionTable.delete_flg = 'false' AND AccountMaster.account = ? AND AutoFillService.main_package_name = ? GROUP BY AutoFillService.service_id;";

            AccountDatabase database = AccountDatabase.getInstance(context);
            cursor = database.rawQueryCursor(query, new String[]{username, AutofillHelper.activityPackageName});

            // Existing-account path: saves using the found account's id, identifier, service name
            // and free text.
            if (cursor != null && cursor.moveToFirst()) {
                String auId = cursor.getAuId();
                if (!TextUtils.isEmpty(auId)) {
                    String identifier = cursor.getIdentifier();
                    String serviceName = cursor.getServiceName();
                    AccountRegistrar.saveAccount(
                            context, auId, identifier, serviceName, username, password, "",
                            cursor.getFreeText(context), false,
                            false, username, cursor.getServiceId(), true
                    );
                    // Returning inside try still reaches finally, which closes the cursor.
                    return;
                }
            }
            // Closes the first cursor before the variable is reused, and nulls it so finally does
            // not close it a second time.
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;

            // The stored id is decrypted; if it is empty, no owner is known and nothing is saved.
            String au_id = KeyChainPrefs.getSettingString(context, "au_id_prefs", "");
            au_id = AccountRegistrar.decryptHex(context, au_id);

            if(TextUtils.isEmpty(au_id)){
                return;
            }

            // New-account path: looks up only the service mapped to the package, then saves with a
            // null identifier and empty free text.
            query = "SELECT ServiceMaster.service_id, ServiceMaster.service_name FROM ServiceMaster INNER JOIN AutofillService ON ServiceMaster.service_id = AutofillService.service_id WHERE AutofillService.main_package_name = ?;";

            database = AccountDatabase.getInstance(context);
            cursor  = database.rawQueryCursor(query, new String[]{AutofillHelper.activityPackageName});
            // If no service maps to the package, nothing is saved.
            if (cursor != null && cursor.moveToFirst()) {
                String serviceName = cursor.getServiceName();
                String serviceId = cursor.getServiceId();
                AccountRegistrar.saveAccount(
                        context, au_id, null, serviceName, username, password, "", "", false,
                        false, username, serviceId, true
                );
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
