/*
 * Holds the details of a module error on top of BaseErrorEvent's error code and string: an API
 * error code and message, plus a sub-code and sub-message. Its parcel layout is the ModuleEvent
 * fields, then BaseErrorEvent's two strings, then apiErrorCode and errorMessage; subclasses such
 * as BackupErrorEvent append further fields after these. The static isValidErrorCode decides
 * whether a code counts as an error, and isErrorCodeValid applies it to this event's own code.
 */
package com.lanretix.android.welsavio.services.modules.events;

import app.backup.modules.ModuleType;

import app.backupmode.ProcessHost;

import android.os.Parcel;

import com.lanretix.android.welsavio.commons.StringUtils;

public class ErrorEvent extends BaseErrorEvent
{

    private String apiErrorCode = null;

    private String errorMessage = null;

    private String apiErrorSubCode = null;

    private String errorSubMessage = null;

    /**
     * エラーコードが有効化を判定します。有効の場合は<b>true</b>を返します。<br>
     * 以下コードのみをエラーとみなしませんので、無効の場合は<b>false</b>を返します。<br>
     * <li><b>BU-55</b></li>
     *
     * @param errorCode エラーコード
     * @return true：有効、false：無効
     */
    public static boolean isValidErrorCode(String errorCode)
    {
        // When StringUtils.isEmpty reports the code empty, it counts as valid. Otherwise only the
        // exact, case-sensitive string BU-55 is rejected, so bu-55, or BU-55 with a trailing
        // space, still returns true.
        if (StringUtils.isEmpty(errorCode))
        {
            return true;
        }
        else if (errorCode.equals("BU-55"))
        {
            return false;
        }
        return true;
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // Must follow super.readFromParcel, since BaseErrorEvent's two strings come before these
        // two in the parcel.
        apiErrorCode = in.readString();
        errorMessage = in.readString();
    }

    public String getApiErrorCode()
    {
        return apiErrorCode;
    }

    public String getErrorCode()
    {
        // Returns the protected field inherited from BaseErrorEvent, the same one isErrorCodeValid
        // checks.
        return errorCode;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * エラーコードが有効化を判定します。有効の場合は<b>true</b>を返します。<br>
     * 以下コードのみをエラーとみなしませんので、無効の場合は<b>false</b>を返します。<br>
     * <li><b>BU-55</b></li>
     *
     * @return true：有効、false：無効
     */
    public boolean isErrorCodeValid()
    {
        return isValidErrorCode(errorCode);
    }

    public void setApiErrorCode(String apiErrorCode)
    {
        this.apiErrorCode = apiErrorCode;
    }

    public void setApiErrorSubCode(String apiErrorSubCode)
    {
        this.apiErrorSubCode = apiErrorSubCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void setErrorSubMessage(String errorSubMessage)
    {
        this.errorSubMessage = errorSubMessage;
    }

    @Override
    public String toString()
    {
        return super.toString() + "\n\t{ [ErrorEvent] mApiErrorCode="
                + apiErrorCode + " mErrorMessage=" + errorMessage
                + " mApiErrorSubCode=" + apiErrorSubCode + " mErrorSubMessage="
                + errorSubMessage + " }";
    }

    @Override
	public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // The order must mirror readFromParcel: apiErrorCode, then errorMessage.
        dest.writeString(apiErrorCode);
        dest.writeString(errorMessage);
    }

    public ErrorEvent(ModuleType typeCode, ProcessHost.ProcessMode processMode)
    {
        super(typeCode, processMode);
    }

    public ErrorEvent()
    {
    }

    /**
     * Used only by CREATOR; the no-argument superclass constructors run first and leave the module
     * fields unset until readFromParcel fills them.
     */
    private ErrorEvent(Parcel in)
    {

        readFromParcel(in);
    }

    public static final Creator<ErrorEvent> CREATOR = new Creator<ErrorEvent>()
    {
        @Override
        public ErrorEvent createFromParcel(Parcel in)
        {
            return new ErrorEvent(in);
        }

        @Override
        public ErrorEvent[] newArray(int size)
        {
            return new ErrorEvent[size];
        }
    };
}
