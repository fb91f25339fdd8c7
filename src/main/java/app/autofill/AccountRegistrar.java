/*
 * Stores one account record (new, revived from a soft delete, or edited) and tells the user the
 * result by toast, alert dialog or a full-screen error activity. saveAccount builds a column map,
 * resolves the service id and then chooses between reviving a deleted row, inserting a row or
 * updating one. On success it sets the database-updated flag through AppSettings. The two hex
 * helpers wrap KslCrypto so encrypted bytes can be kept as text, and decryptHex reverses
 * encryptToHex.
 */
package app.autofill;

import com.lanretix.android.welsavio.R;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import account.storage.AccountColumn;
import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import com.lanretix.www.idpwmanagement.view.IDPWAutofillErrorActivity;

import java.util.Date;
import java.util.HashMap;

public abstract class AccountRegistrar {
    /**
     * Reads the string two characters at a time and parses each pair as one base-16 byte, so
     * "0aff" gives {0x0a, (byte)0xff}. A pair that is not hex throws NumberFormatException from
     * parseInt.
     */
    public static String decryptHex(Context context, String str) {
        // 暗号化された文字列を復号する。(バイト配列と文字列を逆変換)
        int resultSize = str.length() / 2;
        byte[] encryptedArray = new byte[resultSize];
        for (int i = 0; i < resultSize; i++) {
            String substr = str.substring(i * 2, (i + 1) * 2);
            encryptedArray[i] = (byte) Integer.parseInt(substr, 16);
        }
        return KslCrypto.decryptToString(context, encryptedArray);
    }

    public static String encryptToHex(Context context, String str) {
        // 文字列を暗号化する。(16進数で格納するためにバイト配列を文字列に変換)
        StringBuilder sbResult = new StringBuilder();
        byte[] encryptedText = KslCrypto.encryptString(context, str);
        for (byte encrypted : encryptedText) {
            // Masking with 0xFF stops negative bytes from sign-extending, so (byte)-1 becomes "ff"
            // rather than "ffffffff". A single-digit result such as 0x0a → "a" is padded to "0a"
            // below, which gives exactly two characters per byte, as decryptHex expects.
            String hex = Integer.toHexString(encrypted & 0xFF);
            if (hex.length() == 1) {
                sbResult.append("0");
            }
            sbResult.append(hex);
        }
        return sbResult.toString();
    }

    /**
     * Returns true only when the database call reports success. With saveAnyway set, the note-size
     * check is skipped and a failed save returns false without a dialog. showToast only decides
     * whether a SQLiteException opens the error activity. With isInput, the given name is stored
     * directly as the service id and the login URL is kept; otherwise the name must exist in
     * ServiceMaster and the URL is stored empty.
     */
    public static boolean saveAccount(Context context, String keyChainId, String dbIdentifier, String targetServiceName, String inputId, String inputPassword, String inputLoginUrl, String note, boolean saveAnyway, boolean isInput, String beforeUserId, String beforeServiceName, boolean showToast) {

        HashMap hashMap = new HashMap<>();

        hashMap.put(AccountColumn.IDENTIFIER, dbIdentifier);
        hashMap.put(AccountColumn.AUID, keyChainId);
        // The limit counts bytes in the platform default charset, not characters, so multi-byte
        // text reaches it sooner. Nothing has been written yet when this returns false.
        if (!saveAnyway
                && !TextUtils.isEmpty(note)
                && note.getBytes().length > 10000){
            DialogUtils.showAlertDialog(context, context.getString(R.string.note_too_long),
                    context.getString(R.string.dialog_ok), null);
            return false;
        }
        String inputServiceId;
        if (isInput){
            hashMap.put(AccountColumn.SERVICE, targetServiceName);
            inputServiceId = targetServiceName;
        } else {
            // サービスID変数の取得
            String sql = "SELECT * FROM ServiceMaster WHERE service_name = ?";
            AccountCursor serviceCursor = AccountDatabase.getInstance(context)
                    .rawQueryCursor(sql, new String[]{targetServiceName});
            // An unknown service name ends the save with false and no dialog, after closing any
            // cursor that was returned.
            if (serviceCursor == null || serviceCursor.getCount() == 0) {
                if (serviceCursor != null) {
                    serviceCursor.close();
                }
                return false;
            }
            serviceCursor.moveToFirst();
            inputServiceId = serviceCursor.getServiceId();
            serviceCursor.close();
            hashMap.put(AccountColumn.SERVICE, inputServiceId);
        }
        // The previous service is recorded only when it differs from the resolved service id.
        if (!inputServiceId.equals(beforeServiceName)){
            hashMap.put(AccountColumn.BEFORE_SERVICE, beforeServiceName);
        }
        hashMap.put(AccountColumn.ACCOUNT, inputId);
        hashMap.put(AccountColumn.PASSWORD, inputPassword);
        if (isInput){
            hashMap.put(AccountColumn.LOGIN_URL, inputLoginUrl);
        } else {
            hashMap.put(AccountColumn.LOGIN_URL, "");
        }
        hashMap.put(AccountColumn.FREE_TEXT, note);
        if (isInput) {
            hashMap.put(AccountColumn.MANUAL_INPUT, "true");
        } else {
            hashMap.put(AccountColumn.MANUAL_INPUT, "false");
        }

        // The creation and update stamps share this one value, so a revived or newly inserted row
        // gets equal REGIST_DATE and UPDATE.
        String updateDate = DateUtils.formatDate("yyyy/MM/dd HH:mm:ss", new Date());
        hashMap.put(AccountColumn.UPDATE, updateDate);

        boolean isSuccess;

        try {
            // 識別子が未設定(新規登録)の場合
            if (TextUtils.isEmpty(dbIdentifier)) {

                // ユーザが一度削除したIDとサービス名を含むレコードを取得
                AccountCursor delCursor = AccountDatabase.getInstance(context)
                        .getDeletedAccountCursor(keyChainId, inputServiceId, inputId);

                // 既存の削除済みのIDを復活させる場合
                if (null != delCursor && 0 != delCursor.getCount()) {
                    // Reviving reuses the deleted row's identifier, clears its delete and
                    // temporary flags and resets its registration date to now.
                    delCursor.moveToFirst();
                    hashMap.put(AccountColumn.DELETE_FLG, String.valueOf(false));
                    hashMap.put(AccountColumn.TMP_FLG, String.valueOf(0));
                    hashMap.put(AccountColumn.REGIST_DATE, updateDate);
                    isSuccess = AccountDatabase.getInstance(context).saveAccount(context, hashMap, delCursor.getIdentifier());

                    delCursor.close();
                } else {
                    // 新規IDとして、保存する
                    if (delCursor != null) {
                        delCursor.close();
                    }
                    hashMap.put(AccountColumn.REGIST_DATE, updateDate);
                    // No deleted row matches this id, service and account, so a fresh row is
                    // inserted.
                    isSuccess = AccountDatabase.getInstance(context).insertAccount(context, hashMap);
                }
            } else { // 識別子が設定済み（更新）の場合
                // An edit also carries the earlier user id next to the new values.
                hashMap.put(AccountColumn.BEFORE_ACCOUNT, beforeUserId);
                isSuccess = AccountDatabase.getInstance(context).updateAccount(context, hashMap);
            }
        } catch (SQLiteException e) {
            // A SQLiteException from the deleted-row lookup or from the write ends with false. The
            // error screen appears only when showToast is set.
            if (showToast) {
                showAutofillError(context);
            }
            return false;
        }

        // Success always marks the database updated and shows a toast, even with saveAnyway.
        // Failure shows a dialog unless saveAnyway is set.
        if (isSuccess) {
            AppSettings.markDatabaseUpdated(context);
            ToastUtil.showToast(context, R.string.save_completed);
        } else if (!saveAnyway) {
            DialogUtils.showAlertDialog(context,
                    context.getString(R.string.save_failed), context.getString(R.string.dialog_ok), null);
            return false;
        }
        return isSuccess;
    }

    public static void showAutofillError(Context context) {
        startAutofillErrorActivity(context,null);
    }

    public static void startAutofillErrorActivity(Context context, String message) {
        Intent intent = new Intent(context, IDPWAutofillErrorActivity.class);
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK makes the error
        // screen the only activity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A null or empty message adds no extra, which is the case for showAutofillError.
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("key_error_message", message);
        }
        context.startActivity(intent);
    }
}
