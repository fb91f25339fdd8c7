/*
 * Carries one batch process's outcome (item counts, size totals and error details for a dialog)
 * between components as a Parcelable. The two enum fields travel as their name strings: the full
 * constructor and readFromParcel convert them with valueOf, and writeToParcel writes name(). The
 * short constructor sets only the process code and module type, leaving counts and sizes at 0, the
 * error type NON and the texts empty, and the setters can fill in the rest. Nothing here checks
 * that counts or sizes agree with each other.
 */
package com.lanretix.android.welsavio.activities.datamove.data;

import app.backup.modules.ModuleType;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.preferences.DialogResult;

/**
 * プログラムクラス：一括プロセス終了通知の結果データ
 */
public class ProcessResultsData implements Parcelable {
    /** プロセスコード */
    String mProcessCode = "";
    /** 処理中モジュールタイプ */
    ModuleType mModuleTypes = null;
    /** 処理したデータ件数 */
    int mProcessCount = 0;
    /** 成功したデータ件数 */
    int mSuccessCount = 0;
    /** 失敗したデータ件数 */
    int mFailCount = 0;
    /** 処理したデータ総サイズ */
    long mProcessSize = 0;
    /** 成功したデータ総サイズ*/
    long mSuccessSize = 0;
    /** エラー種別 */
    DialogResult.DialogErrorType mErrorType = DialogResult.DialogErrorType.NON;
    /** ダイアログ種別 */
    int mDialogType = 0;
    /** エラーテキスト */
    String mErrorText = "";
    /** エラーコード */
    String mErrorCode = "";
    /** エラー詳細情報 */
    String mErrorDetailInfo = "";

    /**
     * 全項目を指定するコンストラクター
     *
     * @param processCode プロセスコード
     * @param moduleTypes 処理中モジュールタイプ
     * @param processCount 処理したデータ件数
     * @param successCount 成功したデータ件数
     * @param failCount 失敗したデータ件数
     * @param processSize 処理したデータ総サイズ
     * @param successSize 成功したデータ総サイズ
     * @param errorType エラー種別
     * @param dialogType ダイアログ種別
     * @param errorText エラーテキスト
     * @param errorCode エラーコード
     * @param errorDetailInfo エラー詳細情報
     */
    public ProcessResultsData(String processCode, String moduleTypes, int processCount,
                              int successCount, int failCount, long processSize, long successSize,
                              String errorType, int dialogType, String errorText, String errorCode, String errorDetailInfo) {
        this.mProcessCode = processCode;
        // Enum.valueOf needs the exact constant name: an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        this.mModuleTypes = ModuleType.valueOf(moduleTypes);
        this.mProcessCount = processCount;
        this.mSuccessCount = successCount;
        this.mFailCount = failCount;
        // Sizes are long, so totals beyond the int range fit; counts are int.
        this.mProcessSize = processSize;
        this.mSuccessSize = successSize;
        // The same rule applies to the error type string, which must be a DialogErrorType constant
        // name such as NON.
        this.mErrorType = DialogResult.DialogErrorType.valueOf(errorType);
        this.mDialogType = dialogType;
        this.mErrorText = errorText;
        this.mErrorCode = errorCode;
        this.mErrorDetailInfo = errorDetailInfo;
    }

    /**
     * プロセスコードとモジュールタイプを指定するコンストラクター
     *
     * @param processCode プロセスコード
     * @param moduleTypes 処理中モジュールタイプ
     */
    public ProcessResultsData(String processCode,String moduleTypes) {
        this.mProcessCode = processCode;
        // The name must match a ModuleType constant exactly, as in the full constructor.
        this.mModuleTypes = ModuleType.valueOf(moduleTypes);
    }

    /** 受信用のクラス */
    public static final Creator<ProcessResultsData> CREATOR = new Creator<ProcessResultsData>() {
        // Each instance is built through the protected Parcel constructor, so unparceling always
        // goes through readFromParcel.
        @Override
        public ProcessResultsData createFromParcel(Parcel in) {
            return new ProcessResultsData(in);
        }

        @Override
        public ProcessResultsData[] newArray(int size) {
            return new ProcessResultsData[size];
        }
    };

    /**
     * Parcelデータより復元するコンストラクター
     *
     * @param in 復元する為のデータ
     */
    protected ProcessResultsData(Parcel in) {
        // Field initializers run before this body, so every value read here replaces its default.
        readFromParcel(in);
    }

    /**
     * ダイアログ種別
     *
     * @return ダイアログ種別
     */
    public int getDialogType() {
        return mDialogType;
    }

    /**
     * エラーコードを取得
     *
     * @return エラーコード
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * エラー詳細情報を取得
     *
     * @return エラー詳細情報
     */
    public String getErrorDetailInfo() {
        return mErrorDetailInfo;
    }

    /**
     * エラーテキストを取得
     *
     * @return エラーテキスト
     */
    public String getErrorText() {
        return mErrorText;
    }

    /**
     * エラー種別を取得
     *
     * @return エラー種別
     */
    public DialogResult.DialogErrorType getErrorType() {
        return mErrorType;
    }

    /**
     * 失敗したデータ件数
     *
     * @return 失敗したデータ件数
     */
    public int getFailCount() {
        return mFailCount;
    }

    /**
     * 処理中モジュールタイプ
     *
     * @return 処理中モジュールタイプ
     */
    public ModuleType getModuleType() {
        // Module type and process code have no setters; only a constructor or readFromParcel sets
        // them.
        return mModuleTypes;
    }

    /**
     * プロセスコード
     *
     * @return プロセスコード
     */
    public String getProcessCode() {
        return mProcessCode;
    }

    /**
     * 処理したデータ件数
     *
     * @return 処理したデータ件数
     */
    public int getProcessCount() {
        return mProcessCount;
    }

    /**
     * 処理したデータ総サイズ
     *
     * @return 処理したデータ総サイズ
     */
    public long getProcessSize() {
        return mProcessSize;
    }

    /**
     * 成功したデータ件数
     *
     * @return 成功したデータ件数
     */
    public int getSuccessCount() {
        return mSuccessCount;
    }

    /**
     * 成功したデータ総サイズ
     *
     * @return 成功したデータ総サイズ
     */
    public long getSuccessSize() {
        return mSuccessSize;
    }

    /**
     * Parcelデータより復元
     *
     * @param in 復元する為のデータ
     */
    public void readFromParcel(Parcel in) {
        // Reads twelve values: process code, module type, three counts, two sizes, error type,
        // dialog type, error text, error code and detail. This order must mirror writeToParcel.
        mProcessCode = in.readString();
        // Restores the enum from the name string that writeToParcel wrote at the same position.
        mModuleTypes =ModuleType.valueOf(in.readString());
        mProcessCount = in.readInt();
        mSuccessCount = in.readInt();
        mFailCount = in.readInt();
        mProcessSize = in.readLong();
        mSuccessSize = in.readLong();
        // The error type also travels by name and is rebuilt with valueOf.
        mErrorType = DialogResult.DialogErrorType.valueOf(in.readString());
        mDialogType = in.readInt();
        mErrorText = in.readString();
        mErrorCode = in.readString();
        mErrorDetailInfo = in.readString();
    }

    /**
     * ダイアログ種別をセット
     *
     * @param dialogType ダイアログ種別
     */
    public void setDialogType(int dialogType) {
        this.mDialogType = dialogType;
    }

    /**
     * エラーコードをセット
     *
     * @param errorCode エラーコード
     */
    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    /**
     * エラー詳細情報をセット
     *
     * @param errorDetailInfo エラー詳細情報
     */
    public void setErrorDetailInfo(String errorDetailInfo) {
        this.mErrorDetailInfo = errorDetailInfo;
    }

    /**
     * エラーテキストをセット
     *
     * @param errorText エラーテキスト
     */
    public void setErrorText(String errorText) {
        this.mErrorText = errorText;
    }

    /**
     * エラー種別をセット
     *
     * @param errorType エラー種別
     */
    public void setErrorType(DialogResult.DialogErrorType errorType) {
        this.mErrorType = errorType;
    }

    /**
     * 失敗したデータ件数
     *
     * @param failCount 失敗したデータ件数
     */
    public void setFailCount(int failCount) {
        // Counts are independent: setting the fail count does not change the process or success
        // counts.
        this.mFailCount = failCount;
    }

    /**
     * 処理したデータ件数
     *
     * @param processCount 処理したデータ件数
     */
    public void setProcessCount(int processCount) {
        this.mProcessCount = processCount;
    }

    /**
     * 処理したデータ総サイズ
     *
     * @param processSize 処理したデータ総サイズ
     */
    public void setProcessSize(long processSize) {
        this.mProcessSize = processSize;
    }

    /**
     * 成功したデータ件数
     *
     * @param successCount 成功したデータ件数
     */
    public void setSuccessCount(int successCount) {
        this.mSuccessCount = successCount;
    }

    /**
     * 成功したデータ総サイズ
     *
     * @param successSize 成功したデータ総サイズ
     */
    public void setSuccessSize(long successSize) {
        this.mSuccessSize = successSize;
    }

    /**
     * クラス内部情報を確認用
     *
     * @return クラスの内部情報
     */
    @Override
    public String toString() {
        // Starts with Object.toString, the class name and identity hash, before the field dump.
        return super.toString() +"[mProcessCode=" + mProcessCode + ",mModuleTypes="+ mModuleTypes
                +",mProcessCount="+mProcessCount+",mSuccessCount="+mSuccessCount+",mFailCount="+mFailCount
                +",mProcessSize="+mProcessSize+",mSuccessSize="+mSuccessSize+",mErrorType="+mErrorType
                +",mDialogType="+mDialogType+",mErrorText="+mErrorText+",mErrorCode="+mErrorCode
                +",mErrorDetailInfo="+mErrorDetailInfo +"]";
    }

    /** 固有オブジェクトのコンテンツ記述を記述します。 */
    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Parcelデータの書き込みを行う
     *
     * @param dest データ
     * @param flags フラッグ
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order readFromParcel reads; inserting, removing or reordering a value
        // on only one side misaligns every later field.
        dest.writeString(mProcessCode);
        // name() is called on the module type, so it must be set before writing; both public
        // constructors set it through valueOf.
        dest.writeString(mModuleTypes.name());
        dest.writeInt(mProcessCount);
        dest.writeInt(mSuccessCount);
        dest.writeInt(mFailCount);
        dest.writeLong(mProcessSize);
        dest.writeLong(mSuccessSize);
        // The error type must stay non-null here, because name() is called on it.
        dest.writeString(mErrorType.name());
        dest.writeInt(mDialogType);
        // Strings are written as they are; a null text round-trips as null through readString.
        dest.writeString(mErrorText);
        dest.writeString(mErrorCode);
        dest.writeString(mErrorDetailInfo);
    }
}
