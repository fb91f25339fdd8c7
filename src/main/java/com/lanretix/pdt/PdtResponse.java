/*
 * Carries the outcome of a keychain operation: an overall status, a detailed result code, and
 * optionally the data field an error refers to. Each nested enum pairs its constants with fixed
 * integers exposed through getters. getMessage maps the result code to Japanese user-facing text.
 */
package com.lanretix.pdt;

public class PdtResponse {

    private PdtResponse.ResultCode result;
    /**
     * Stays NONE whenever the two-argument constructor is used.
     */
    private ErrorItem errorItem = ErrorItem.NONE;
    private PdtResponse.ResultStatus input;

    public PdtResponse(PdtResponse.ResultStatus input, PdtResponse.ResultCode result){
        this.input = input;
        this.result = result;
    }

    /**
     * Gives the numeric code of the result, e.g. -5 for ERR_COMMAND_IN_PROGRESS; throws
     * NullPointerException if the result is null.
     */
    public int getResultCode2() {
        return this.result.getResultCode();
    }

    /**
     * User-facing text for the result. Codes without a case
     * fall to the default text. A null result throws
     * NullPointerException at the switch.
     */
    public String getMessage() {
        switch(getResult()) {
            case SUCCESS:
                return "正常終了";
            case SUCCESS_DATA_UPDATE:
                return "データ更新あり";
            case NON_SUPPORTED_OS_VERSION:
                return "対象外OS";
            case ERR_NOT_INITIALIZE:
                return "初期化未実施";
            case ERR_AU_ALIAS_NULL:
                return "auAliasがNull";
            case ERR_INVALID_ARGUMENT:
                return "無効な引数";
            case ERR_COMMAND_IN_PROGRESS:
                return "二重起動";
            case ERR_NOT_AVAILABLE:
                return "24時間以上の差異がある";
            case APP_CANCEL:
                return "アプリによるキャンセル";
            case ERR_NOT_OPEN_DATABASE:
                return "データベース接続エラー";
            case ERR_UNEXPECTED:
                return "その他エラー";
            // Insert and update share one success text, and the two validation codes below share
            // one failure text.
            case DM_DATA_INSERTED:
            case DM_DATA_UPDATED:
                return "登録に成功しました";
            case DM_DATA_REJECTED:
                return "すでに同じパスワード情報が登録されている為、登録できませんでした";
            case DM_VALIDATION_ERROR_INVALID_CHAR:
            case DM_VALIDATION_ERROR_DATA_TOO_LONG:
                return "[サービス名, ID, パスワード, URL, メモ]に利用できない文字があるか、長すぎる為、登録できませんでした";
            // Every ResultCode constant has a case above, so this branch is reached only if
            // constants are added without a matching case.
            default:
                return "メッセージ";
        }
    }

    public PdtResponse.ResultCode getResult() {
        return this.result;
    }

    public PdtResponse.ErrorItem getErrorItem() {
        return this.errorItem;
    }

    public PdtResponse.ResultStatus getInput() {
        return this.input;
    }

    /**
     * Gives the numeric status, e.g. -1 for ERROR; throws NullPointerException if input is null.
     */
    public int getResultStatus2() {
        return this.input.getResultStatus();
    }

    /**
     * The only constructor that sets errorItem.
     */
    public PdtResponse(PdtResponse.ResultStatus input, PdtResponse.ResultCode result, PdtResponse.ErrorItem errorItem) {
        this.input = input;
        this.result = result;
        this.errorItem = errorItem;
    }

    /**
     * Identifies which field a result refers to, numbered 1 to 7; NONE (0) means no particular
     * field.
     */
    public enum ErrorItem {
        NONE(0),
        /** サービスID_エラーデータ */
        SERVICE_ID(1),
        /** サービス名_エラーデータ */
        SERVICE_NAME(2),
        /** ID_エラーデータ */
        ID(3),
        /** パスワード_エラーデータ */
        PASSWORD(4),
        /** URL_エラーデータ */
        URL(5),
        /** メモ_エラーデータ */
        MEMO(6),
        /** 登録日_エラーデータ */
        REGIST_DATE(7);

        private int resultErrorItem;

        ErrorItem(int resultErrorItem) {
            this.resultErrorItem = resultErrorItem;
        }

        public int getResultErrorItem() {
            return this.resultErrorItem;
        }
    }

    /**
     * Coarse outcome: 0 success, 1 partial success, -1 error.
     */
    public enum ResultStatus {
        SUCCESS(0),
        SEMI_SUCCESS(1),
        ERROR(-1);

        private int resultStatus;

        ResultStatus(int resultStatus) {
            this.resultStatus = resultStatus;
        }

        public int getResultStatus() {
            return this.resultStatus;
        }
    }

    /**
     * Detailed outcome: the values 0 to 4 cover success, data update, insert, update and duplicate
     * rejection, while the negative values cover the unsupported OS version and the errors.
     */
    public enum ResultCode {
        /** 正常終了 */
        SUCCESS(0),
        /** データ更新あり */
        SUCCESS_DATA_UPDATE(1),
        /** 挿入成功 */
        DM_DATA_INSERTED(2),
        /** 更新成功 */
        DM_DATA_UPDATED(3),
        /** 登録却下（重複） */
        DM_DATA_REJECTED(4),
        /** 利用対象外OSバージョン */
        NON_SUPPORTED_OS_VERSION(-1),
        /** 初期化未実施*/
        ERR_NOT_INITIALIZE(-2),
        /** auAlias無し */
        ERR_AU_ALIAS_NULL(-3),
        /** 無効な引数 */
        ERR_INVALID_ARGUMENT(-4),
        /** 二重起動 */
        ERR_COMMAND_IN_PROGRESS(-5),
        /** 24時間以上の時間差あり */
        ERR_NOT_AVAILABLE(-6),
        /** アプリキャンセル */
        APP_CANCEL(-7),
        /** 接続エラー */
        ERR_NOT_OPEN_DATABASE(-8),
        /** その他エラー */
        ERR_UNEXPECTED(-9),
        /** 文字種エラー */
        DM_VALIDATION_ERROR_INVALID_CHAR(-10),
        /** 文字数エラー*/
        DM_VALIDATION_ERROR_DATA_TOO_LONG(-11);

        private int resultCode;

        ResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public int getResultCode() {
            return this.resultCode;
        }
    }
}
