package com.lanretix.android.welsavio.activities.datamove.data;

import app.backup.modules.ModuleType;

import com.lanretix.android.welsavio.preferences.BackupStatus;

/**
 * エラー情報保持用クラス
 */
public class ProcessError {
    /** プロセスコード */
    String processCode = "";
    /** 処理中モジュールタイプ */
    ModuleType moduleType = null;
    /** エラー種別 */
    BackupStatus.ErrorType errorType = BackupStatus.ErrorType.OTHER_ERROR;
    /** エラーテキスト */
    String errorText = "";

    /**
     * エラーテキストをセット
     *
     * @param errorText エラーテキスト
     */
    public void setErrorText(String errorText) {
        // The fields have no getters here, so only code in this package can read them.
        this.errorText = errorText;
    }

    /**
     * エラー種別をセット
     *
     * @param errorType エラー種別
     */
    public void setErrorType(BackupStatus.ErrorType errorType) {
        // Starts as OTHER_ERROR, so an error recorded without this call still has a type.
        this.errorType = errorType;
    }

    /**
     * 処理中モジュールタイプをセット
     * @param moduleType 処理中モジュールタイプ
     */
    public void setModuleType(ModuleType moduleType) {
        // Stays null until set; no setter here checks its argument.
        this.moduleType = moduleType;
    }

    /**
     * プロセスコードをセット
     * @param processCode プロセスコード
     */
    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }
}
