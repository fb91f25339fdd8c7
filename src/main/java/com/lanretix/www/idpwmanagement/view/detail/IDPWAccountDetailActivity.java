/*
 * Shows one saved account: service name, login ID, password, login URL and memo, all taken from
 * fields inherited from ServiceLogoActivity. Copy actions go through copyToClipboard; password
 * clips are marked sensitive on API 33 and higher, and the "copied" toast is shown only below that
 * level. Editing starts from the toolbar button or the text-selection menu and opens
 * IDPWAccountEditActivity. Deleting is confirmed in a dialog, then sets the delete flag and
 * returns to the account list. The detail content is hidden in onStop when authentication is
 * enabled and secure, and shown again in onResume or when the "IDPWAuthenticationComplete"
 * broadcast arrives.
 */
package com.lanretix.www.idpwmanagement.view.detail;

import com.lanretix.android.welsavio.R;

import account.storage.AccountDatabase;
import app.autofill.AppSettings;
import app.autofill.DialogUtils;
import app.autofill.ToastUtil;
import app.autofill.UiConstants;
import app.idpw.view.ServiceLogoActivity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanretix.www.idpwmanagement.view.IDPWAccountListActivity;

public class IDPWAccountDetailActivity
        extends ServiceLogoActivity
{
    /**
     * True on API 33 and higher; it controls both sensitive marking and whether the copy toasts
     * are skipped.
     */
    private static final boolean isSensitiveClipSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    /**
     * True only while the delete dialog is showing; it switches currentScreenName to the delete
     * screen id for analytics.
     */
    private boolean deleting = false;

    private boolean editClickEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; it makes the detail content visible
     * again after authentication completes.
     */
    private BroadcastReceiver unlockReceiver;

    private void copyToClipboard(CharSequence text, boolean sensitive) {
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        if(clipboard != null) {
            ClipData clip = ClipData.newPlainText("label", text);
            if(sensitive) {
                if (isSensitiveClipSupported) {
                    // This attribute "android.content.extra.IS_SENSITIVE" is used to notify this clipboard is sensitive.
                    markClipSensitive(clip);
                }
            }
            clipboard.setPrimaryClip(clip);
        }

    }

    private void deleteAccount()
    {
        // The database update marker is set only when setDeleteFlag succeeds, but the toast and
        // the return to the list happen either way.
        if (AccountDatabase.getInstance(this).setDeleteFlag(true, accountIdentifier)) {
            AppSettings.markDatabaseUpdated(this);
        }

        ToastUtil.showToast(this, getString(R.string.account_deleted));
        openAccountList();
    }

    /**
     * Compares against the shared PasswordTransformationMethod instance. Any other method,
     * including none, counts as revealed, so the tap masks the text. onCreate sets the masking
     * method first, so the first tap reveals the password.
     */
    private static void togglePasswordVisibility(TextView textView, ImageView imageView, TextView linkTextView, View button)
    {
        if (textView.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageResource(R.drawable.ic_password_visible);
            linkTextView.setText(R.string.hide_password);
        } else {
            textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageResource(R.drawable.ic_password_hidden);
            linkTextView.setText(R.string.show_password);
        }
    }

    private void markClipSensitive(ClipData clip)
    {
        ClipDescription description = clip.getDescription();
        PersistableBundle bundle = new PersistableBundle();
        // This literal is the key of ClipDescription.EXTRA_IS_SENSITIVE, which is available from
        // API 33.
        bundle.putBoolean("android.content.extra.IS_SENSITIVE", true);
        description.setExtras(bundle);
    }

    /**
     * text is captured at setup, before any "not set" placeholder is applied, so an empty field
     * offers no Copy item. Edit is offered for non-URL fields, and for the URL only when
     * manualInputFlag is set. Returning showMenu as false cancels the action mode.
     */
    private void setupSelectableText(final TextView textView, boolean showMenu, final boolean isUrl, final boolean isId)
    {
        textView.setTextIsSelectable(true);
        final String text = textView.getText().toString();

        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.clear();
                if(!TextUtils.isEmpty(text)) {
                    menu.add(getString(R.string.action_copy));
                }
                // Add Edit ActionMode
                if(!isUrl || manualInputFlag) {
                    menu.add(getString(R.string.action_edit));
                }
                if(isUrl && !TextUtils.isEmpty(text)) {
                    menu.add(getString(R.string.action_open_url));
                }
                // do not add Share / Assist actions
                return showMenu;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu built in onCreateActionMode needs
                // no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                // Menu items are told apart by comparing titles with the same string resources
                // used to add them.
                if(TextUtils.equals(item.getTitle(), getString(R.string.action_copy))) {
                    // Do not set isSensitve attribute if the clip is ID or URL
                    copyToClipboard(text, (!(isUrl || isId)));
                    if (isId) {
                        sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.LOGIN_ID_COPY, null, serviceNameDimensions(serviceName));
                    }else if(!isUrl) {
                        sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.PASSWORD_COPY, null, serviceNameDimensions(serviceName));
                    }
                    if (!isSensitiveClipSupported) // below API 33
                    {
                        ToastUtil.showToast(IDPWAccountDetailActivity.this, R.string.copied_to_clipboard);
                    }
                    return true;
                } else if(TextUtils.equals(item.getTitle(), getString(R.string.action_edit))) {
                    openEditScreen();
                    sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.EDIT, null, serviceNameDimensions(serviceName));
                    return true;
                }else if(TextUtils.equals(item.getTitle(), getString(R.string.action_open_url))) {
                    Uri uri = Uri.parse(text);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // No activity can open this URL.
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {}
        });
        // Empty non-URL fields show a placeholder in the placeholder colour. For example, the ARGB
        // value 0xFF999999 formats as "ff999999", and substring(2) drops the alpha to give
        // "999999" for the HTML.
        if (TextUtils.isEmpty(textView.getText()) && !isUrl) {
            String color = String.format("%08x", ContextCompat.getColor(this, R.color.placeholder_text)).substring(2);

            // Html.fromHtml with a flags argument exists only from API 24, so older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(getString(R.string.not_set_html, new Object[] { color }), 0));
            } else {
                textView.setText(Html.fromHtml(getString(R.string.not_set_html, new Object[] { color })));
            }
        }
    }

    private void registerUnlockReceiver()
    {
        unlockReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                IDPWAccountDetailActivity.this.findViewById(R.id.detail_content).setVisibility(View.VISIBLE);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("IDPWAuthenticationComplete");
        // On API 33 and higher the receiver is registered as not exported. Below that, senders
        // must hold the app's broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(unlockReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unlockReceiver, intentFilter, "com.lanretix.android.welsavio.permission.IDPW_BROADCAST", null);
        }
    }

    /**
     * Rebuilds every field from the current account fields; onActivityResult runs it again after a
     * child screen returns.
     */
    private void refreshDetails()
    {
        loadServiceLogo();

        TextView serviceNameView = (TextView)findViewById(R.id.service_name);
        serviceNameView.setText(serviceName);

        TextView loginIdView = (TextView)findViewById(R.id.login_id);
        loginIdView.setText(loginId);
        setupSelectableText(loginIdView, true, false, true);

        final TextView passwordView = (TextView)findViewById(R.id.password);
        passwordView.setText(loginPassword);

        setupSelectableText(passwordView, true, false, false);

        if (TextUtils.isEmpty(loginPassword)) {
            ((TextView) findViewById(R.id.password_copy)).setVisibility(View.GONE);
        }

        LinearLayout passwordSwitch = (LinearLayout)findViewById(R.id.password_toggle);
        if (!TextUtils.isEmpty(loginPassword)) {
            final TextView passwordPrompt = (TextView)findViewById(R.id.password_toggle_label);

            final ImageView passwordIcon = (ImageView)findViewById(R.id.password_toggle_icon);
            passwordSwitch.setVisibility(View.VISIBLE);
            passwordSwitch.setOnClickListener(v -> {
                togglePasswordVisibility(passwordView, passwordIcon, passwordPrompt, v);
            });
        } else {
            passwordSwitch.setVisibility(View.GONE);

            // Without the toggle row below it, the password view gets its bottom margin from
            // R.dimen.password_bottom_margin.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)passwordView.getLayoutParams();
            params.setMargins(
                    params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    getResources().getDimensionPixelSize(R.dimen.password_bottom_margin));
            passwordView.setLayoutParams(params);
        }
        TextView serviceLinkView = (TextView)findViewById(R.id.login_url);
        serviceLinkView.setText(loginUrl);

        setupSelectableText(serviceLinkView, true, true, false);
        // LinkMovementMethod makes links in the URL text respond to taps.
        serviceLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView memoView = (TextView)findViewById(R.id.logo_url);
        // The memo text is shown in the R.id.logo_url view.
        memoView.setText(memoText);
    }

    private void setupEditButton()
    {
        // Passing 0 sets the toolbar with no title resource.
        super.setTitleAndButton(0, true);
        Button editButton = (Button)findViewById(R.id.toolbar_right_button);
        editButton.setText(R.string.edit);
        editButton.setTextColor(ContextCompat.getColor(this, R.color.toolbar_button_text));
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (IDPWAccountDetailActivity.this.editClickEnabled)
                {
                    IDPWAccountDetailActivity.this.editClickEnabled = false;
                    sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.EDIT, null, serviceNameDimensions(serviceName));
                    IDPWAccountDetailActivity.this.openEditScreen();
                    // Re-enables the Edit button after one second, so a double tap cannot start
                    // two edit screens.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            IDPWAccountDetailActivity.this.editClickEnabled = true;
                        }
                    }, 1000L);
                }
            }
        });
    }

    private void openAccountList() {
        Intent listIntent = new Intent(this, IDPWAccountListActivity.class);
        listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(listIntent);
    }

    private void openEditScreen() {
        Intent editAccountIntent = new Intent(this, IDPWAccountEditActivity.class);
        // Without an identifier, the edit screen gets the initial service and URL to pre-fill.
        // Otherwise it gets only the identifier.
        if (TextUtils.isEmpty(accountIdentifier)) {
            editAccountIntent.putExtra("initial_service", initialService);
            editAccountIntent.putExtra("login_url", loginUrl);
        } else {
            editAccountIntent.putExtra("identifier", accountIdentifier);
        }

        startActivity(editAccountIntent);
    }

    @Override
    protected UiConstants.ScreenId currentScreenName() { return deleting ? UiConstants.ScreenId.ACCOUNT_DETAIL_DELETE : UiConstants.ScreenId.ACCOUNT_DETAIL; }

    @Override
    protected void sendDefaultScreenView() {
        sendScreenView(currentScreenName(), serviceNameDimensions(serviceName));
    }

    @Override
    protected void onHistoryBack()
    {
        super.onHistoryBack();
        sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.BACK, null, serviceNameDimensions(serviceName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The details are refreshed before the superclass handles the result.
        refreshDetails();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickCopyId(View view)
    {
        TextView idView = (TextView)findViewById(R.id.login_id);

        CharSequence text = idView.getText();
        // The login ID is copied without the sensitive mark. An empty field still holds the "not
        // set" placeholder text at this point.
        copyToClipboard(text, false);
        if (!isSensitiveClipSupported) // below API 33
        {
            ToastUtil.showToast(this, R.string.copied_to_clipboard);
        }
    }

    public void onClickCopyPassword(View view)
    {
        TextView passwordView = (TextView)findViewById(R.id.password);
        CharSequence text = passwordView.getText();
        copyToClipboard(text, true);
        if (!isSensitiveClipSupported) // below API 33
        {
            ToastUtil.showToast(this, R.string.copied_to_clipboard);
        }
    }

    public void onClickDelete(View view)
    {
        sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.DELETE, null, serviceNameDimensions(serviceName));
        // Confirming logs DELETE_COMMIT and then deletes; cancelling only logs CANCEL.
        DialogInterface.OnClickListener mOkClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.DELETE_COMMIT, null, serviceNameDimensions(serviceName));
                deleteAccount();
            }
        };
        DialogInterface.OnClickListener mNegativeClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                sendEvent(currentScreenName(), UiConstants.ClickType.CLICK, UiConstants.ButtonId.CANCEL, null, serviceNameDimensions(serviceName));
            }
        };
        DialogUtils.showConfirmDialog(this,
                getString(R.string.delete_confirm_message),
                getString(R.string.delete),
                mOkClickListener,
                getString(R.string.cancel),
                mNegativeClickListener).setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Dismissal by any button or by back clears the flag, so later events report the
                // normal screen id.
                deleting = false;
            }
        });
        // Set after the dialog is shown, so this screen view is reported under the delete screen
        // id.
        deleting = true;
        sendDefaultScreenView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);

        setupEditButton();
        refreshDetails();
        registerUnlockReceiver();
        sendDefaultScreenView();
        // 初期はpwは伏せ字
        if (!TextUtils.isEmpty(loginPassword)) {
            ((TextView) findViewById(R.id.password)).setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
        }
    }

    @Override
    protected void onResume()
    {
        // The content is made visible before super.onResume runs whenever isAuthRequired returns
        // true.
        if (isAuthRequired()) {
            findViewById(R.id.detail_content).setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Hiding the content in onStop means it is not shown when the screen returns until
        // onResume or the unlock broadcast makes it visible.
        if (isAuthEnabledAndSecure()) {
            findViewById(R.id.detail_content).setVisibility(View.GONE);
        }
    }
}
