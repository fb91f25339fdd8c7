/*
 * Base fragment that routes every host-activity access through getHostActivity, which yields the
 * activity only while it is neither finishing nor destroyed and otherwise returns null after
 * logging. The helpers for finishing, starting activities, setting results, reaching the fragment
 * manager and posting to the UI thread each check that result and catch and log any Throwable
 * instead of propagating it. Subclasses register a toolbar and a view through setToolbarHolder,
 * and showViewSafely, dismissSafely and isViewVisible then act on that view. When no holder view
 * is set, those three use the ToolbarActivity progress indicator instead. getSafeContext and
 * asContext supply a context even when the fragment has none by falling back to the application
 * context.
 */
package com.lanretix.android.welsavio.activities.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.ActivityProvider;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.views.DataDefenderToolbar;

public abstract class BaseScreenFragment extends Fragment implements ActivityProvider {

    /**
     * Yes/no check that subclasses can supply by overriding getVisibilityCondition, which returns
     * null here.
     */
    public interface VisibilityCondition {
        boolean check();
    }

    public interface FinishAction {
        void run();
    }

    /**
     * Pairs the toolbar with the view that the visibility methods show and hide. Either field may
     * be null, so each caller checks the accessor result before use. The static accessors are
     * package-private, so only code in this package reads the fields.
     */
    public static class ToolbarHolder {

        private final DataDefenderToolbar toolbar;
        private final View view;

        public ToolbarHolder(final DataDefenderToolbar toolbar, final View view) {
            this.toolbar = toolbar;
            this.view = view;
        }

        static View getView(ToolbarHolder holder) {

            return holder.view;
        }

        static DataDefenderToolbar getToolbar(ToolbarHolder holder) {
            return holder.toolbar;
        }

    }

    /**
     * Null until setToolbarHolder. Until then, the visibility methods fall back to ToolbarActivity
     * progress or only log.
     */
    private ToolbarHolder toolbarHolder = null;

    public VisibilityCondition getVisibilityCondition() {
        return null;
    }

    /**
     * Null by default, meaning no finish action; a subclass overrides this to supply one.
     */
    public FinishAction getFinishAction() {
        return null;
    }

    protected void setToolbarHolder(ToolbarHolder toolbarHolder) {
        this.toolbarHolder = toolbarHolder;
    }

    /**
     * Returns null in two ways: silently when the host activity is unusable, and with an error log
     * when the activity is usable but no toolbar has been registered.
     */
    protected DataDefenderToolbar getToolbar() {
        if (getHostActivity() != null) {
            if (toolbarHolder != null && ToolbarHolder.getToolbar(toolbarHolder) != null) {
                return ToolbarHolder.getToolbar(toolbarHolder);
            }
            DebugLog.errorWithMessage(new Throwable(), "toolbar null");
        }
        return null;
    }

    /**
     * Installs the registered toolbar as the support action bar and returns it. A missing toolbar
     * or an exception from setSupportActionBar is logged and also gives null, so callers cannot
     * tell the failure cases apart from the return value.
     */
    protected DataDefenderToolbar setupToolbar() {
        final FragmentActivity activity = getHostActivity();
        // instanceof is false for null, so this branch also covers a missing host; the inner check
        // keeps that case from logging.
        if (!(activity instanceof AppCompatActivity)) {
            if (activity != null) {
                DebugLog.errorWithMessage(new Throwable(), "Activity is not AppCompatActivity : activity=" + activity);
            }
            return null;
        }

        if (toolbarHolder != null && ToolbarHolder.getToolbar(toolbarHolder) != null) {
            try {
                ((AppCompatActivity) activity).setSupportActionBar(ToolbarHolder.getToolbar(toolbarHolder));
                return ToolbarHolder.getToolbar(toolbarHolder);
            } catch (Throwable e) {
                DebugLog.error(e);
            }
        } else {
            DebugLog.errorWithMessage(new Throwable(), "[setupToolbar] null");
        }

        return null;
    }

    /**
     * Activityが存在した場合のみ、View表示
     */
    private void showView() {
        // Runs through runOnUiThreadSafely only after showViewSafely has checked the holder and
        // its view. The activity is checked again because the Runnable may run later on the UI
        // thread, when the host could be finishing.
        if (getHostActivity() != null) {
            ToolbarHolder.getView(toolbarHolder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Activityが存在した場合のみ、View非表示
     */
    private void hideView() {
        if (getHostActivity() != null) {
            ToolbarHolder.getView(toolbarHolder).setVisibility(View.GONE);
        }
    }

    /**
     * View表示処理
     */
    public synchronized void showViewSafely() {
        // Synchronized together with dismissSafely and isViewVisible on this fragment, so their
        // check-then-post steps do not interleave between threads. The setVisibility call itself
        // still happens on the UI thread, possibly after this method returns.
        final FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }

        // Without a holder view, the progress indicator of a ToolbarActivity host stands in; any
        // other host only logs a warning.
        if (toolbarHolder != null && ToolbarHolder.getView(toolbarHolder) != null) {
            try {
                if (ToolbarHolder.getView(toolbarHolder).getVisibility() == View.VISIBLE) {
                    DebugLog.debug("already visible");
                    return;
                }

                runOnUiThreadSafely(this::showView);
                DebugLog.debug("visible");
            } catch (Throwable e) {
                DebugLog.error(e);
            }
        } else if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).showProgress();
        } else {
            DebugLog.warn(new Throwable(), "null");
        }
    }

    public synchronized void dismissSafely() {
        final FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }

        if (toolbarHolder != null && ToolbarHolder.getView(toolbarHolder) != null) {
            try {
                // Anything other than VISIBLE counts as already hidden, so an INVISIBLE view is
                // left INVISIBLE rather than set to GONE.
                if (ToolbarHolder.getView(toolbarHolder).getVisibility() != View.VISIBLE) {
                    DebugLog.debug("already gone");
                    return;
                }

                runOnUiThreadSafely(this::hideView);
                DebugLog.debug("gone");
            } catch (Throwable e) {
                DebugLog.error(e);
            }
        } else if (activity instanceof ToolbarActivity) {
            ((ToolbarActivity) activity).hideProgress();
        } else {
            DebugLog.warn(new Throwable(), "null");
        }
    }

    /**
     * Only the holder view or the ToolbarActivity progress state can give true. A missing
     * activity, a failed read, or a host with neither gives false.
     */
    protected synchronized boolean isViewVisible() {
        final FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return false;
        }

        if (toolbarHolder != null && ToolbarHolder.getView(toolbarHolder) != null) {
            try {
                return ToolbarHolder.getView(toolbarHolder).getVisibility() == View.VISIBLE;
            } catch (Throwable e) {
                DebugLog.error(e);
                return false;
            }
        } else if (activity instanceof ToolbarActivity) {
            return ((ToolbarActivity) activity).isProgressVisible();
        } else {
            DebugLog.warn(new Throwable(), "null");
        }
        return false;
    }

    /**
     * True means the action was handed to Activity.runOnUiThread, which runs it at once on the UI
     * thread or posts it otherwise, so true does not mean it has finished. False means no usable
     * activity or a thrown exception.
     */
    protected boolean runOnUiThreadSafely(final Runnable action) {
        final Activity activity = getHostActivity();
        if (activity != null) {
            try {
                activity.runOnUiThread(action);
                return true;
            } catch (final Throwable e) {
                DebugLog.error(e);
            }
        }
        return false;
    }

    protected void finishActivity() {
        final Activity activity = getHostActivity();
        if (activity != null) {
            try {
                activity.finish();
            } catch (final Throwable e) {
                DebugLog.error(e);
            }
        }
    }

    /**
     * Starts the activity only while the host activity is usable; a failure is logged.
     */
    protected void startActivitySafely(final Intent intent) {
        final Activity activity = getHostActivity();
        if (activity != null) {
            try {
                activity.startActivity(intent);
            } catch (final Throwable e) {
                DebugLog.error(e);
            }
        }
    }

    /**
     * setResult comes before finish so the code is in place when the activity finishes. If
     * setResult throws, finish is skipped and the code is logged with the error.
     */
    protected void finishWithResult(final int resultCode) {
        final Activity activity = getHostActivity();
        if (activity != null) {
            try {
                activity.setResult(resultCode);
                activity.finish();
            } catch (final Throwable e) {
                DebugLog.errorWithMessage(e, "result=" + resultCode);
            }
        }
    }

    /**
     * Each rejected case logs a warning with a stack trace. Exceptions from requireActivity() are logged and
     * also give null.
     */
    @Override
    public FragmentActivity getHostActivity() {
        try {
            // requireActivity throws when the fragment is not attached; the catch turns that into
            // null.
            final FragmentActivity activity = requireActivity();
            if (activity == null) {
                DebugLog.warn(new Throwable(), "null");
            } else if (activity.isFinishing()) {
                DebugLog.warn(new Throwable(), "finishing");
            } else if (activity.isDestroyed()) {
                DebugLog.warn(new Throwable(), "destroyed");
            } else {
                return activity;
            }
        } catch (final Throwable e) {
            DebugLog.error(e);
        }
        return null;
    }

    /**
     * Returns the activity's support fragment manager, not this fragment's child or parent
     * manager.
     */
    public FragmentManager getFragmentManagerSafely() {
        final FragmentActivity activity = getHostActivity();
        if (activity != null) {
            try {
                return activity.getSupportFragmentManager();
            } catch (final Throwable e) {
                DebugLog.error(e);
            }
        }
        return null;
    }

    public Context getSafeContext() {
        // Falls back to the application context when getContext() yields null.
        final Context context = getContext();
        return context == null ? WelsavioBaseApplication.getAppContext() : context;
    }

    /**
     * The ContextProvider side of getSafeContext.
     */
    @Override
    public Context asContext() {
        return getSafeContext();
    }

    @Override
    public BaseScreenFragment getActivityHelper() {
        return this;
    }

}
