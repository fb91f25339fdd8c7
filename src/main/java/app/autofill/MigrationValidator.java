/*
 * Validates one account record before migration and reads service data from ServiceMaster.
 * checkMigrateDataArgument runs its checks in a fixed order: required arguments and presence, then
 * characters, then length, then the registration date. It returns the first failure as a
 * PdtResponse, or null when every check passes. isValidText supplies the character rule, and
 * resolveServiceName returns a service's fixed login URL.
 */
package app.autofill;

import android.content.Context;
import android.database.AbstractCursor;
import android.text.TextUtils;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import com.lanretix.pdt.PdtResponse;
import com.lanretix.pdt.PdtResponseListener;

import java.util.Calendar;
import java.util.Date;

public abstract class MigrationValidator {
    /**
     *  アカウントデータの移行引数のチェックをおこないます。
     *
     * @param context コンテキスト
     * @param serviceId サービスID
     * @param serviceName サービス名
     * @param id ID
     * @param password パスワード
     * @param url URL
     * @param memo 自由欄
     * @param regist_date 登録日
     * @param callback コールバック
     * @return PdtResponse エラーの場合は、Responseインスタンス、エラーが無い場合はnullである。
     */
    public static PdtResponse checkMigrateDataArgument(Context context, String serviceId, String serviceName,
                                                       String id, String password, String url,
                                                       String memo, Date regist_date, PdtResponseListener callback) {
        IdpwLog.logDebug("checkMigrateDataArgument", " -> ", "start");
        PdtResponse.ErrorItem errorItem = null;
        // context、callbackが存在しない場合(必須)は、以降の処理をおこなわない
        if (context == null || callback == null) {
            IdpwLog.logDebug("checkMigrateDataArgument", " -> ",
                    "ERR_INVALID_ARGUMENT / context, callback");
            return new PdtResponse(PdtResponse.ResultStatus.ERROR,
                    PdtResponse.ResultCode.ERR_INVALID_ARGUMENT, PdtResponse.ErrorItem.NONE);
        }

        // NullLengthチェック
        // サービスID、サービス名も同時にnullもしくは存在する場合はエラー
        if ((TextUtils.isEmpty(serviceId) && TextUtils.isEmpty(serviceName)) ||
                (!TextUtils.isEmpty(serviceId) && !TextUtils.isEmpty(serviceName))) {
            // Exactly one of serviceId and serviceName must be given, and both or neither fail as
            // SERVICE_ID. The id presence check runs only when that rule holds.
            errorItem = PdtResponse.ErrorItem.SERVICE_ID;
        } else if (TextUtils.isEmpty(id)) {
            errorItem = PdtResponse.ErrorItem.ID;
        }
        // A given serviceId must match a ServiceMaster row. This runs even when the id is empty,
        // so an empty id together with an unknown serviceId is reported as SERVICE_ID.
        if (!TextUtils.isEmpty(serviceId) && TextUtils.isEmpty(serviceName)) {
            // サービスIDの存在確認
            AbstractCursor serviceCursor = AccountDatabase.getInstance(context)
                    .rawQueryCursor(
                            "SELECT * FROM ServiceMaster WHERE service_id = ?", new String[]{serviceId});
            if (serviceCursor == null || serviceCursor.getCount() == 0) {
                errorItem = PdtResponse.ErrorItem.SERVICE_ID;
            }
            if (serviceCursor != null) {
                serviceCursor.close();
            }
        }
        if (errorItem != null) {
            IdpwLog.logDebug("checkMigrateDataArgument", " -> ",
                    "ERR_INVALID_ARGUMENT / " + errorItem.getResultErrorItem());
            return new PdtResponse(PdtResponse.ResultStatus.ERROR,
                    PdtResponse.ResultCode.ERR_INVALID_ARGUMENT, errorItem);
        }

        // 文字チェック
        // IDは必ずチェックする
        if (!isValidText(id)) {
            // The id is known to be non-empty here, so it is always character-checked. Password
            // and URL are checked only when present, and the first failing field is the one
            // reported.
            errorItem = PdtResponse.ErrorItem.ID;
        } else if (!TextUtils.isEmpty(password) && !isValidText(password)) {
            errorItem = PdtResponse.ErrorItem.PASSWORD;
        } else if (!TextUtils.isEmpty(url) && !isValidText(url)) {
            errorItem = PdtResponse.ErrorItem.URL;
        }
        if (errorItem != null) {
            IdpwLog.logDebug("checkMigrateDataArgument", " -> ",
                    "DM_VALIDATION_ERROR_INVALID_CHAR / " + errorItem.getResultErrorItem());
            return new PdtResponse(PdtResponse.ResultStatus.ERROR,
                    PdtResponse.ResultCode.DM_VALIDATION_ERROR_INVALID_CHAR, errorItem);
        }

        // 桁数チェック
        errorItem = null; // 一度初期化
        // The limits are 1024 characters each for service name, id and password, 2083 characters
        // for the URL and 10000 default-charset bytes for the memo. The id is known non-empty
        // here, so it needs no empty test.
        if (!TextUtils.isEmpty(serviceName) && serviceName.length() > 1024) {
            errorItem = PdtResponse.ErrorItem.SERVICE_NAME;
        } else if (id.length() > 1024) {
            errorItem = PdtResponse.ErrorItem.ID;
        } else if (!TextUtils.isEmpty(password) && password.length() > 1024) {
            errorItem = PdtResponse.ErrorItem.PASSWORD;
        } else if (!TextUtils.isEmpty(url) && url.length() > 2083) {
            errorItem = PdtResponse.ErrorItem.URL;
        } else if (!TextUtils.isEmpty(memo) && memo.getBytes().length > 10000) {
            errorItem = PdtResponse.ErrorItem.MEMO;
        }
        if (errorItem != null) {
            IdpwLog.logDebug("checkMigrateDataArgument", " -> ",
                    "DM_VALIDATION_ERROR_DATA_TOO_LONG / " + errorItem.getResultErrorItem());
            return new PdtResponse(PdtResponse.ResultStatus.ERROR,
                    PdtResponse.ResultCode.DM_VALIDATION_ERROR_DATA_TOO_LONG, errorItem);
        }

        // 未来指定チェック
        if (regist_date != null) {
            Calendar nextDay = Calendar.getInstance();
            // Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over to 00:00:00.000 of the
            // next day. At 10:00 on day D, nextDate is D+1 00:00, so any time on D passes. Exactly
            // D+1 00:00 also passes because before() is strict, while D+1 00:00:00.001 fails as
            // REGIST_DATE.
            nextDay.set(Calendar.HOUR_OF_DAY, 24);
            nextDay.set(Calendar.MINUTE, 0);
            nextDay.set(Calendar.SECOND, 0);
            nextDay.set(Calendar.MILLISECOND, 0);
            Date nextDate = nextDay.getTime();
            if (nextDate.before(regist_date)) {
                IdpwLog.logDebug("checkMigrateDataArgument", " -> ",
                        "ERR_INVALID_ARGUMENT");
                return new PdtResponse(PdtResponse.ResultStatus.ERROR,
                        PdtResponse.ResultCode.ERR_INVALID_ARGUMENT, PdtResponse.ErrorItem.REGIST_DATE);
            }
        }
        return null;
    }

    /**
     * Returns true for null or empty. Otherwise every character must lie in 0x21–0x7E, so
     * non-ASCII characters, spaces and control characters fail; "abc!" passes and "a b" fails on
     * the space.
     */
    public static boolean isValidText(String str) {
        IdpwLog.logDebug("checkTextIntegrity", " -> ", "start");
        IdpwLog.logDebug("[checkTextIntegrity]Confirmation target input word.");
        // 文字列が存在しなければ何もせずにTRUEを返却
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        // This test only adds its own log line, because the range test below rejects the same
        // characters.
        if (str.matches("^.*[^\\p{ASCII}].*")) {
            IdpwLog.logDebug("Invalid character code.");
            return false;
        }
        // ASCII（0x21～0x7E）の範囲であるかを判断する
        return str.matches("^[!-~]+$");
    }
    /**
     * サービスIDに対応するサービスマスタの値を取得します。
     *
     * @param serviceId サービスID
     * @param serviceName サービス名
     * @param fixLoginUrl 該当が無い場合に返す値
     * @return String 取得した値
     */
    public static String resolveServiceName(Context context, String serviceId, String serviceName, String fixLoginUrl) {
        // Queries only when serviceId is given and serviceName is empty. Otherwise, or when no row
        // matches, the passed fixLoginUrl is returned unchanged; a match returns the first row's
        // fixed login URL.
        if (!TextUtils.isEmpty(serviceId) && TextUtils.isEmpty(serviceName)) {
            // サービスIDでサービスマスタを検索
            AccountCursor serviceCursor = AccountDatabase.getInstance(context)
                    .rawQueryCursor(
                            "SELECT * FROM ServiceMaster WHERE service_id = ?", new String[]{serviceId});
            serviceCursor.moveToFirst();
            if (serviceCursor.getCount() != 0) {
                fixLoginUrl = serviceCursor.getFixLoginUrl();
            }
            serviceCursor.close();
        }
        return fixLoginUrl;
    }
}
