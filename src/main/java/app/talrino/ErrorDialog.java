/*
 * Builds a full-screen error dialog for failed server calls, with retry as its action. The factory
 * methods pick one message: an unsuccessful API response is mapped by its error code, failing that
 * a request exception by its type, and failing that a fixed text; the chosen text goes into the
 * arguments. bindContent shows that text, falling back to a generic one, and hides the close
 * button. Retry reports onRetry with the request code to a RetryListener from the host context or
 * the target fragment; without one, it pops the back stack or finishes the activity. The static
 * helpers let other code test responses against the same code list.
 */
package app.talrino;

import app.ui.binding.FourTextBinding;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.TalriNoApiResponse;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;

/**
 * 通信エラーダイアログ
 */
public class ErrorDialog extends BaseDialogFragment {

    private static final String TAG = "i0";

    private static final String BUNDLE_KEY_MESSAGE = "key_message";
    /**
     * Resolved in onAttach; while it is null, retry leaves the screen instead of reporting.
     */
    private RetryListener listener;

    public ErrorDialog() {
        super(true);
    }

    public static ErrorDialog newResponseDialog(Context context, @Nullable TalriNoApiResponse response,
                                                @NonNull Fragment targetFragment, int requestCode) {
        return buildInstance(context, response, null,
                targetFragment, requestCode);
    }

    public static ErrorDialog newResponseOrErrorDialog(Context context, @Nullable TalriNoApiResponse response,
                                                     @Nullable HttpRequestException exception,
                                                     @NonNull Fragment targetFragment, int requestCode) {
        return buildInstance(context, response, exception,
                targetFragment, requestCode);
    }

    public static ErrorDialog newExceptionDialog(Context context, @Nullable HttpRequestException exception,
                                                 @NonNull Fragment targetFragment, int requestCode) {
        return buildInstance(context, null, exception,
                targetFragment, requestCode);
    }

    /**
     * The arguments carry no message, so bindContent shows the generic msg_second text.
     */
    public static ErrorDialog newEmptyDialog(Context context, String title, String message,
                                             @NonNull Fragment targetFragment, int requestCode) {
        Bundle bundle = new Bundle();
        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(bundle);
        dialog.setTargetFragment(targetFragment, requestCode);
        return dialog;
    }

    private static ErrorDialog buildInstance(Context context,
                                             @Nullable TalriNoApiResponse response,
                                             @Nullable HttpRequestException exception,
                                             Fragment targetFragment, int requestCode) {
        String message;
        // A response takes precedence only when it reports failure, so a successful response
        // together with an exception uses the exception message. With neither, msg_third is used,
        // the same text as exception type 1.
        if (response != null && !response.isSuccess()) {
            message = getErrorMessage(context, response);
        } else if (exception != null) {
            message = getExceptionMessage(context, exception);
        } else {
            message = context.getString(R.string.msg_third);
        }

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_MESSAGE, message);
        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(bundle);
        dialog.setTargetFragment(targetFragment, requestCode);
        return dialog;
    }

    /**
     * Codes are tested in a fixed order, and 01103 also changes stored preferences. Retryable
     * codes use msg_second even when the server sent a message: for example, code 00203 with a
     * non-empty response.message still yields msg_second. Unknown codes show the server message
     * when present.
     */
    private static String getErrorMessage(Context context, TalriNoApiResponse response) {
        DebugLog.debug("apiErrorCode = " + response.code);

        WelsavioPreferences prefs = WelsavioPreferences.getInstance(context);
        if (isErrorCode01103(response.code)) {
            // Backup data is cleared only when this stored-id check fails, but auto-backup is
            // turned off for all targets either way.
            if (!prefs.isAuIdMatchingHashId("")) {
                prefs.clearAllBackupData();
            }
            prefs.setAllAutoBackupTargets(false); // 全自動バックアップの対象外とする

            return context.getString(R.string.ecs_05_e);
        } else if (isErrorCode01104(response.code)) {
            return context.getString(R.string.cmn_e_apcl_08_c);
        } else if (isValidRetryableCode(response.code)) {
            return context.getString(R.string.msg_second);
        } else if (isErrorCode01102(response.code)) {
            return context.getString(R.string.bkp_50_e);

        } else if (StringUtils.isNotEmpty(response.message)) {
            return response.message;
        }

        // 汎用エラーメッセージを表示
        return context.getString(R.string.msg_second);
    }

    /**
     * Any type other than 1 and 3 gets the generic msg_second text.
     */
    private static String getExceptionMessage(Context context, HttpRequestException exception) {
        DebugLog.debug("type = " + exception.getType());
        switch (exception.getType()) {
            case 1:
                return context.getString(R.string.msg_third);
            case 3:
                return context.getString(R.string.arn_04_e);
            default:
                return context.getString(R.string.msg_second);
        }
    }

    /**
     * With a listener, the dialog only dismisses itself and leaves the retry to the listener;
     * without one, the host screen is left through popBackStackOrFinish.
     */
    private void onRetryClick(View view) {
        if (listener != null) {
            listener.onRetry(requestCode);
            dismiss();
        } else {
            popBackStackOrFinish();
        }
    }

    @Override
    protected void bindContent(FourTextBinding binding) {
        Bundle argument = getArguments();
        String message = null;
        if (argument != null) {
            message = argument.getString(BUNDLE_KEY_MESSAGE, null);
        }
        // Covers both a missing key and an empty string.
        if (!StringUtils.isNotEmpty(message)) {
            message = getString(R.string.msg_second);
        }

        binding.fourth.setText(message);
        binding.third.setText(R.string.msg_pb);
        binding.third.setOnClickListener(this::onRetryClick);
        binding.first.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ListenerProvider) {
            listener = ((ListenerProvider) context).getListener();
            return;
        }

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof ListenerProvider) {
            listener = ((ListenerProvider) targetFragment).getListener();
            return;
        }

        DebugLog.warn("mListener is null");
    }

    public void show(FragmentManager fragmentManager) {
        // Returns without adding when the manager is null or isStateSaved() is true, logging which case
        // applied.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            DebugLog.warn("manager " + (fragmentManager == null ? "null" : "destroyed"));
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, TAG);
        transaction.commitAllowingStateLoss();
    }

    public interface ListenerProvider {
        RetryListener getListener();
    }

    public interface RetryListener {
        void onRetry(int requestCode);
    }

    /**
     * A null response is never retryable.
     */
    public static boolean isRetryableResponse(@Nullable TalriNoApiResponse response) {
        return response != null && isValidRetryableCode(response.code);
    }

    public static boolean isErrorCode01103Response(@Nullable TalriNoApiResponse response) {
        return response != null && isErrorCode01103(response.code);
    }

    /**
     * Null or empty codes return false before the switch, because switching on a null String
     * throws a NullPointerException.
     */
    public static boolean isValidRetryableCode(@Nullable String code) {
        return StringUtils.isNotEmpty(code) && isRetryableCode(code);
    }

    private static boolean isRetryableCode(@NonNull String code) {
        switch (code) {
            case "00201":
            case "00202":
            case "00203":
            case "00204":
            case "01201":
            case "01202":
                return true;
            default:
                return false;
        }
    }

    /**
     * TextUtils.equals accepts null, so these checks need no separate null test.
     */
    private static boolean isErrorCode01102(@Nullable String code) {
        return TextUtils.equals(code, "01102");
    }

    private static boolean isErrorCode01103(@Nullable String code) {
        return TextUtils.equals(code, "01103");
    }

    private static boolean isErrorCode01104(@Nullable String code) {
        return TextUtils.equals(code, "01104");
    }
}
