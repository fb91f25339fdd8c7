/*
 * Wraps the AndroidX BiometricPrompt. authenticate shows a prompt and forwards its outcome to one
 * AuthCallback method. isBiometricAvailable reports whether BiometricManager answers
 * BIOMETRIC_SUCCESS.
 */
package app.autofill;

import com.lanretix.android.welsavio.R;

import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

public abstract class BiometricHelper {

    public static void authenticate(FragmentActivity activity, AuthCallback callback) {
        // Callbacks run on the main-thread executor. onAuthenticationFailed is not overridden, so
        // a rejected attempt reaches no callback while the prompt stays open.
        BiometricPrompt biometricPrompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity)
                , new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Cancellation and the negative button each get their own callback. Every other
                // error code goes to onError together with its message.
                switch (errorCode){
                    case BiometricPrompt.ERROR_CANCELED:
                        callback.onCancel();
                        break;
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        callback.onUseFallback();
                        break;
                    default:
                        callback.onError(errorCode, errString);
                        break;
                }
            }
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                callback.onSuccess();
            }
        });

        // Pressing the negative button labelled here ends the prompt with ERROR_NEGATIVE_BUTTON,
        // which the switch above turns into onUseFallback.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.biometric_prompt_text))
                .setNegativeButtonText(activity.getString(R.string.biometric_prompt_sub_text))
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    public static boolean isBiometricAvailable(Context context) {
        return BiometricManager.from(context).canAuthenticate(255) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /**
     * Each terminal prompt outcome calls exactly one of these methods, on the main thread.
     */
    public interface AuthCallback {
        void onCancel();
        void onUseFallback();
        void onError(int errCode, CharSequence errString);
        void onSuccess();
    }
}
