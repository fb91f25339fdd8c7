package app.autofill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.ui.FontManager;

public abstract class DialogUtils {
    /**
     *  確認ダイアログを表示します。
     *
     * @param context Activityコンテキスト
     * @param message ダイアログ内コンテンツ
     * @param positiveButtonTitle OKボタンのタイトル
     * @param okListener OKボタン押下時リスナー
     * @param negativeButtonTitle Cancelボタンのタイトル
     * @param cancelListener Cancelボタン押下時リスナー
     * @return AlertDialog ダイアログ
     */
    public static AlertDialog showConfirmDialog(Context context, String message, String positiveButtonTitle, DialogInterface.OnClickListener okListener, String negativeButtonTitle, DialogInterface.OnClickListener cancelListener) {
        // The dialog is shown at once and is cancelable, so back can dismiss it without calling
        // either listener.
        final AlertDialog confirmDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveButtonTitle, okListener)
                .setNegativeButton(negativeButtonTitle, cancelListener)
                .show();
        // The font is applied after show because the dialog's content view only exists once the
        // dialog has been shown.
        FontManager.getInstance().applyFont(confirmDialog.findViewById(android.R.id.content));

        return confirmDialog;
    }

    /**
     *  アラートダイアログを表示します。
     *
     * @param context Activityコンテキスト
     * @param message ダイアログ内コンテンツ
     * @param positiveButtonTitle OKボタンのタイトル
     * @param okListener OKボタン押下時リスナー
     * @return AlertDialog ダイアログ
     */
    public static AlertDialog showAlertDialog(Context context, String message, String positiveButtonTitle, DialogInterface.OnClickListener okListener) {
        // Single-button variant; a null listener still dismisses the dialog when OK is tapped.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positiveButtonTitle, okListener)
                .show();
        FontManager.getInstance().applyFont(alertDialog.findViewById(android.R.id.content));

        return alertDialog;
    }
}
