/*
 * Shows a full-screen dialog telling the user that a mail or messaging app can't be used as it is,
 * and offers one action to fix it. newInstance stores the app type in the arguments. While the
 * view is built, bindContent asks MailAppRegistry or CmailSupport for the app's current state,
 * maps it to an ActionType and fills in the message and buttons. The action button builds a store
 * or app-details intent and passes it, with the request code, to the ActionListener that onAttach
 * found on the host activity or the target fragment; close and cancel report onCancelled instead.
 * When the state maps to OTHER, nothing is bound and onStart dismisses the dialog at once.
 */
package app.talrino;

import app.ui.binding.FourTextBinding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backupmode.BaseProcess;
import app.sms.backup.CmailSupport;
import mail.backup.MailAppRegistry;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.PackageUtils;
import com.lanretix.android.welsavio.commons.StringUtils;

/**
 * 各種アプリ不具合のダイアログ
 */
public class AppActionDialog extends BaseDialogFragment {
    public static final String TAG = "f";

    private static final String BUNDLE_KEY_APP_TYPE = "app";

    /**
     * Set by bindContent when there is no action to offer, and read in onStart, which runs after
     * the view has been created.
     */
    private boolean dismissOnStart = false;
    /**
     * Resolved in onAttach. It stays null when neither the activity nor the target fragment is an
     * ActionListenerProvider, and then both buttons only dismiss the dialog.
     */
    private ActionListener listener;

    /**
     * The request code travels as the target request code; BaseDialogFragment.readRequestCode
     * copies it into requestCode unless saved state supplies one.
     */
    public static AppActionDialog newInstance(int appType, int requestCode, Fragment targetFragment) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_APP_TYPE, appType);

        AppActionDialog dialog = new AppActionDialog();
        dialog.setTargetFragment(targetFragment, requestCode);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Passing true makes BaseDialogFragment inflate a FourTextBinding, build a bare non-cancelable
     * dialog and stretch it to full size in onResume.
     */
    public AppActionDialog() {
        super(true);
    }

    @Override
    protected void bindContent(FourTextBinding binding) {
        Bundle argument = getArguments();
        // -1 marks missing arguments; resolveActionType maps it, like any unknown type, to OTHER.
        int appType = -1;
        if (argument != null) {
            appType = argument.getInt(BUNDLE_KEY_APP_TYPE, -1);
        }

        ActionType actionType = resolveActionType(appType);
        // OTHER means there is nothing to act on: no text or buttons are bound, and onStart() calls
        // dismiss() instead.
        if (actionType == ActionType.OTHER) {
            dismissOnStart = true;
            return;
        }

        // appName fills both placeholders of the uninstall and version texts, while the disable
        // text takes the name plus the getDetailMessage text.
        String appName = getMessage(appType);
        String requiredVersion = getDetailMessage(appType);
        switch (actionType) {
            case UNINSTALL:
                binding.fourth.setText(getString(R.string.ucr_04_c, appName, appName));
                break;
            case VERSION:
                binding.fourth.setText(getString(R.string.ucr_05_c, appName, appName));
                break;
            case DISABLE:
                binding.fourth.setText(getString(R.string.bkp_31_c, appName, requiredVersion));
                break;
        }

        binding.third.setText(R.string.cmn_action_app_change);
        // A final copy lets the lambda capture the value, since appType is reassigned above and so
        // is not effectively final.
        final int selectedAppType = appType;
        binding.third.setOnClickListener(v -> onActionClick(selectedAppType, actionType, v));
        binding.first.setText(R.string.cmn_close);
        binding.first.setOnClickListener(this::onCloseClick);
    }

    private void onActionClick(int appType, ActionType actionType, View view) {
        if (listener != null) {
            // The listener is told before dismiss() runs; the intent may be null when no store URL
            // applies.
            listener.onResult(requestCode, createActionIntent(appType, actionType));
        }
        dismiss();
    }

    /**
     * Reports the same onCancelled call that onCancel makes, so the caller can't tell close from
     * cancel.
     */
    private void onCloseClick(View view) {
        if (listener != null) {
            listener.onCancelled(requestCode);
        }
        dismiss();
    }

    // appType: 0 = mail app, 1 = cmail, 2 = message app
    private ActionType resolveActionType(int appType) {
        switch (appType) {
            case 0:
                switch (MailAppRegistry.getAppState()) {
                    case NotInstalled:
                    // For the mail app, both NotInstalled and Stub lead to the uninstall text; any
                    // other state falls through to OTHER.
                    case Stub:
                        return ActionType.UNINSTALL;
                    case Unable:
                        return ActionType.DISABLE;
                    case NotSupportVersion:
                        return ActionType.VERSION;
                    default:
                        break;
                }
                break;
            case 1:
                // The cmail entry checks backup status with BaseProcessType.NON, while the message
                // app (case 2) checks general support status; both map the three states the same
                // way.
                switch (CmailSupport.getBackupStatus(getActivity(), BaseProcess.BaseProcessType.NON)) {
                    case NotInstalled:
                        return ActionType.UNINSTALL;
                    case Unable:
                        return ActionType.DISABLE;
                    case NotSupportVersion:
                        return ActionType.VERSION;
                    default:
                        break;
                }
                break;
            case 2:
                switch (CmailSupport.getSupportStatus(getActivity())) {
                    case NotInstalled:
                        return ActionType.UNINSTALL;
                    case Unable:
                        return ActionType.DISABLE;
                    case NotSupportVersion:
                        return ActionType.VERSION;
                    default:
                        break;
                }
                break;
        }
        return ActionType.OTHER;
    }

    @Nullable
    private Intent createActionIntent(int appType, ActionType actionType) {
        switch (actionType) {
            case VERSION:
            case UNINSTALL:
                String uri = getStoreUrl(appType);
                DebugLog.debug("uri=" + uri);
                if (StringUtils.isNotEmpty(uri)) {
                    return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                }
                break;
            case DISABLE:
                return PackageUtils.createAppDetailsIntent(getPackageName(appType));
        }
        return null;
    }

    /**
     * Types 1 and 2 share one package, and unknown types give an empty name.
     */
    private String getPackageName(int appType) {
        switch (appType) {
            case 0:
                return MailAppRegistry.getCurrentPackage();
            case 1:
            case 2:
                return "com.lanretix.android.cmail";
        }
        return "";
    }

    private String getStoreUrl(int appType) {
        switch (appType) {
            case 0:
                return MailAppRegistry.getStoreUrl();
            case 2:
                return CmailSupport.getInvitationUrl();
        }
        return "";
    }

    /**
     * Returns the app's display name from a string resource; cases 1 and 2 differ only in the flag
     * passed to CmailSupport.getLabelResId.
     */
    public String getMessage(int appType) {
        switch (appType) {
            case 0:
                return getString(MailAppRegistry.getTitleResId());
            case 1:
                return getString(CmailSupport.getLabelResId(false));
            case 2:
                return getString(CmailSupport.getLabelResId(true));
        }
        return "";
    }

    /**
     * Supplies the second argument of the disable text; for cmail, the resource depends on
     * CmailSupport.hasRcsVersion().
     */
    public String getDetailMessage(int appType) {
        switch (appType) {
            case 0:
                return getString(MailAppRegistry.getTitleResId());
            case 1:
                return getString(CmailSupport.hasRcsVersion() ? R.string.bkp_32_c : R.string.bkp_33_c);
            case 2:
                return getString(R.string.bkp_32_c);
        }
        return "";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ActionListenerProvider) {
            this.listener = ((ActionListenerProvider) activity).getActionListener();
            return;
        }

        Fragment targetFragment = getTargetFragment();
        if (targetFragment == null) {
            return;
        }

        if (targetFragment instanceof ActionListenerProvider) {
            this.listener = ((ActionListenerProvider) targetFragment).getActionListener();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (dismissOnStart) {
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled(requestCode);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * OTHER covers every state that has no remedy, and also unknown app types.
     */
    private enum ActionType {
        UNINSTALL,
        VERSION,
        DISABLE,
        OTHER,
    }

    /**
     * The intent passed to onResult may be null, as when no store URL is available.
     */
    public interface ActionListener {
        void onResult(int requestCode, @Nullable Intent intent);

        void onCancelled(int requestCode);
    }

    public interface ActionListenerProvider {
        ActionListener getActionListener();
    }
}
