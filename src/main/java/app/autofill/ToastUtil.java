/*
 * Shows short toasts so that only one is visible at a time, since each new message cancels the one
 * before. currentToast holds the visible toast and is cleared when that toast goes away. On API 30
 * and later a Toast.Callback clears it, and on older versions a wrapper view's detach does. Every
 * access to currentToast is guarded by toastLock.
 */
package app.autofill;

import android.content.Context;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.Toast;

public abstract class ToastUtil {

    private static final Object toastLock;
    static {
        // On API 30 and later the lock object is itself the callback registered on every toast, so
        // one instance is both monitor and listener; Toast.Callback exists only from API 30, hence
        // the check.
        if (Build.VERSION.SDK_INT >= 30) {
            toastLock = new Toast.Callback() {
                @Override
                public void onToastHidden() {
                    super.onToastHidden();
                    synchronized (toastLock) {
                        currentToast = null;
                    }
                }
            };
        } else {
            toastLock = new Object();
        }
    }

    private static Toast currentToast;

    public static void showToast(Context context, int resourceId) {
        showToast(context, context.getString(resourceId));
    }

    public static void showToast(Context context, String message) {
        synchronized (toastLock) {
            if (currentToast != null) {
                if (Build.VERSION.SDK_INT >= 30) {
                    // The old toast's callback is removed before cancel, so its hide event cannot
                    // clear currentToast once the new toast has been stored there.
                    currentToast.removeCallback((Toast.Callback) toastLock);
                }
                currentToast.cancel();
            }
            currentToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            if (Build.VERSION.SDK_INT >= 30) {
                currentToast.addCallback((Toast.Callback) toastLock);
            } else {
                // トーストのビューを包み、画面から外れたときに参照を解放する
                new FrameLayout(context) {{
                    // The toast's default view moves into this frame and the frame becomes the
                    // toast's view, so the frame's detach marks the toast as gone.
                    addView(currentToast.getView());
                    currentToast.setView(this);
                }

                    @Override
                    public void onDetachedFromWindow() {
                        super.onDetachedFromWindow();
                        synchronized (toastLock) {
                            // Clears the field only while the current toast still owns this frame,
                            // so a detach from an older toast's view leaves a newer toast in
                            // place.
                            if (currentToast != null && currentToast.getView() == this) {
                                currentToast = null;
                            }
                        }
                    }
                };
            }
            currentToast.show();
        }
    }
}
