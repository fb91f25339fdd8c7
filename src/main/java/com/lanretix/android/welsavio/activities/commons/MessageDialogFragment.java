/*
 * Error dialog built from an AlmlErrorInfo. newInstanceWithExtra copies the display message and up
 * to two button labels, each with a type code, into the arguments, and bindContent shows a button
 * only when its label is present. A click passes its type to the Listener found in onAttach, taken
 * from the target fragment or the host activity through ToolbarProvider. It then lets a
 * ToolbarActivity host notify the application of a login-state change, and finally dismisses the
 * dialog. show adds the dialog with commitAllowingStateLoss.
 */
package com.lanretix.android.welsavio.activities.commons;

import app.talrino.BaseDialogFragment;
import app.ui.binding.FourTextBinding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.welsavio.DataDefenderApplication;
import com.lanretix.android.welsavio.commons.AlmlErrorInfo;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

public class MessageDialogFragment extends BaseDialogFragment {

    /**
     * Type code 1 maps to onType1, 3 to onType3, and every other code, including 0 for a missing
     * type, to onDefault.
     */
    public interface Listener {
        void onDefault();

        void onType1(int requestCode, Bundle extra);

        void onType3();
    }

    public interface ToolbarProvider {
        Listener getMessageDialogListener();
    }

    /**
     * Fragment tag used by show; every instance added that way shares it.
     */
    public static final String TAG = "a";
    private Listener listener = null;

    public MessageDialogFragment() {
        super(true);
    }

    public static MessageDialogFragment newInstance(final Context context, final AlmlErrorInfo info, final Fragment fragment, final int requestCode) {
        return newInstanceWithExtra(context, info, fragment, requestCode, null);
    }

    /**
     * btn1 is added only when info reports an error and btn2 only when it reports a severity. The
     * error type and the severity become the type codes that later choose the Listener method.
     * setTargetFragment records the fragment that onAttach asks for a listener.
     */
    public static MessageDialogFragment newInstanceWithExtra(
            final Context context, final AlmlErrorInfo info, final Fragment fragment, final int requestCode, final Bundle bundle) {
        final Bundle args = new Bundle();
        args.putString("message", info.getDisplayMessage(context));
        if (info.hasError()) {
            args.putString("btn1", info.getErrorMessage(context));
            args.putInt("btn1Type", info.getErrorType());
        }
        if (info.hasSeverity()) {
            args.putString("btn2", info.getSeverityMessage(context));
            args.putInt("btn2Type", info.getSeverity());
        }
        if (bundle != null) {
            args.putBundle("extra", bundle);
        }
        final MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setTargetFragment(fragment, requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void bindContent(final FourTextBinding binding) {
        final Bundle bundle = getArguments();
        final String message = bundle == null ? null : bundle.getString("message");
        final String btn1 = bundle == null ? null : bundle.getString("btn1");
        // A missing type reads as 0, which dispatchResult routes to onDefault.
        final int btn1Type = bundle == null ? 0 : bundle.getInt("btn1Type", 0);
        final String btn2 = bundle == null ? null : bundle.getString("btn2");
        final int btn2Type = bundle == null ? 0 : bundle.getInt("btn2Type", 0);
        DebugLog.log("DEBUG", "btn1 = " + btn1);
        DebugLog.log("DEBUG", "StringUtils.isString(btn1) = " + StringUtils.isString(btn1));
        DebugLog.log("DEBUG", "btn2 = " + btn2);
        DebugLog.log("DEBUG", "StringUtils.isString(btn2) = " + StringUtils.isString(btn2));

        if (!StringUtils.isEmpty(message)) {
            binding.fourth.setText(message);
        }
        // The error button goes in the third view and the severity button in the first; a missing
        // label hides its view.
        if (StringUtils.isString(btn1)) {
            binding.third.setText(btn1);
            binding.third.setOnClickListener(view -> onButton1Click(btn1Type, view));
        } else {
            binding.third.setVisibility(View.GONE);
        }
        if (StringUtils.isString(btn2)) {
            binding.first.setText(btn2);
            binding.first.setOnClickListener(view -> onButton2Click(btn2Type, view));
        } else {
            binding.first.setVisibility(View.GONE);
        }
    }

    /**
     * The ToolbarProvider from getTargetFragment() wins only if it returns a non-null listener; otherwise the
     * activity is asked. With neither, clicks call no listener but still reach the login-state
     * step in dispatchResult.
     */
    @Override
    public void onAttach(final Activity context) {
        super.onAttach(context);

        final Fragment fragment = getTargetFragment();
        if (fragment instanceof ToolbarProvider) {
            listener = ((ToolbarProvider) fragment).getMessageDialogListener();
            if (listener != null) {
                return;
            }
        }

        if (context instanceof ToolbarProvider) {
            listener = ((ToolbarProvider) context).getMessageDialogListener();
        }
    }

    /**
     * commitAllowingStateLoss lets the transaction go through even after the host has saved its
     * state, at the cost that the dialog may be lost if that state is restored.
     */
    public void show(final FragmentManager manager) {
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, TAG);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The listener is called before dismiss() runs.
     */
    private void onButton1Click(int buttonType, View view) {
        dispatchResult(buttonType);
        dismiss();
    }

    /**
     * Same order as onButton1Click; only the type code differs.
     */
    private void onButton2Click(int buttonType, View view) {
        dispatchResult(buttonType);
        dismiss();
    }

    private void dispatchResult(final int buttonType) {
        if (listener != null) {
            switch (buttonType) {
                case 1:
                    final Bundle bundle = getArguments();
                    // With no bundle from getArguments(), a type-1 click reaches no callback. The extra
                    // passed on is null when none was given at creation.
                    if (bundle != null) {
                        listener.onType1(requestCode, bundle.getBundle("extra"));
                    }
                    break;
                case 3:
                    listener.onType3();
                    break;
                default:
                    listener.onDefault();
            }
        }

        // This step runs for every click, with or without a listener. requireActivity throws if
        // the dialog is no longer attached.
        final FragmentActivity activity = requireActivity();
        if (activity instanceof ToolbarActivity && ((ToolbarActivity) activity).shouldNotifyApplication()) {
            DataDefenderApplication.handleLoginStateChange(activity);
        }
    }

}
