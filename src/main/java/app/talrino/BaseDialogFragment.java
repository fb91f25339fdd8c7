/*
 * Provides the shared lifecycle for full-screen dialogs whose content goes into a FourTextBinding.
 * The usesBinding flag passed by subclasses decides three things: whether onCreateView inflates
 * the binding and calls the subclass's bindContent, whether onCreateDialog builds a bare
 * non-cancelable dialog, and whether onResume stretches the window. requestCode is restored from
 * saved state or taken from the target request code in onCreateDialog, then saved again in
 * onSaveInstanceState. The helpers use the host activity only while it is attached, not finishing
 * and not destroyed, to pop the back stack or finish.
 */
package app.talrino;

import app.ui.binding.FourTextBinding;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Non-null only between onCreateView and onDestroyView, and only when usesBinding is true.
     */
    FourTextBinding binding = null;
    private final boolean usesBinding;

    /**
     * Filled by readRequestCode from onCreateDialog, so subclasses can use it in click handlers.
     */
    protected int requestCode;

    public BaseDialogFragment(boolean usesBinding) {
        super();
        this.usesBinding = usesBinding;
    }

    @Nullable
    protected FragmentActivity getHostActivity() {
        try {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                DebugLog.trace(new Throwable(), "null");
                return null;
            }

            if (activity.isFinishing()) {
                DebugLog.trace(new Throwable(), "finishing");
                return null;
            }

            if (activity.isDestroyed()) {
                DebugLog.trace(new Throwable(), "destroyed");
                return null;
            }

            return activity;
        } catch (Throwable e) {
            DebugLog.error(e);
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (usesBinding) {
            return inflateBinding(inflater, container);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(usesBinding) {
            // Drops the binding so its views are not kept after onDestroyView().
            binding = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (usesBinding) {
            setFullSize();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that readRequestCode reads back after recreation.
        outState.putInt("key_request_code", requestCode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        readRequestCode(savedInstanceState);

        return usesBinding ? createBareDialog() : super.onCreateDialog(savedInstanceState);
    }

    protected void readRequestCode(@Nullable Bundle savedInstanceState) {
        // Saved state wins; getTargetRequestCode() is used only when there is none.
        requestCode = savedInstanceState == null ?
                getTargetRequestCode() : savedInstanceState.getInt("key_request_code");
    }

    protected abstract void bindContent(FourTextBinding binding);

    protected View inflateBinding(LayoutInflater inflater, ViewGroup container) {
        binding = FourTextBinding.inflate(inflater, container, false);
        bindContent(binding);
        return binding.getRoot();
    }

    /**
     * Falls back to the application context when the fragment is not attached, so callers never
     * receive the null from getContext().
     */
    protected Context getSafeContext() {
        Context context = getContext();
        if (context == null) {
            context = WelsavioBaseApplication.getAppContext();
        }
        return context;
    }

    protected Dialog createBareDialog() {
        // A non-cancelable dialog ignores back presses and outside touches, so it closes only
        // through dismiss().
        setCancelable(false);
        return new Dialog(getActivity(), R.style.AppTheme_Dialog);
    }

    protected void setFullSize() {
        // getDialog() is null when the fragment is not showing a dialog, and then the layout is
        // left unchanged.
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
    }

    protected void finishActivity() {
        FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        try {
            activity.finish();
        } catch (Throwable e) {
            DebugLog.error(e);
        }
    }

    protected FragmentManager getActivityFragmentManager() {
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            try {
                return activity.getSupportFragmentManager();
            } catch (Throwable e) {
                DebugLog.error(e);
            }
        }
        return null;
    }

    /**
     * Pops one entry when the activity's fragment manager has a back stack. With no manager or an
     * empty stack it finishes the activity, which does nothing if no usable activity remains.
     */
    protected void popBackStackOrFinish() {
        FragmentManager manager = getActivityFragmentManager();
        int stack = manager != null ? manager.getBackStackEntryCount() : 0;
        if (stack > 0) {
            manager.popBackStack();
        } else {
            finishActivity();
        }
    }
}
