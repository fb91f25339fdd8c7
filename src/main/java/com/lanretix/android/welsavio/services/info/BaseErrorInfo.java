/*
 * Base for parcelable error records that hold an error type and an optional detail. The type is
 * written to a Parcel by its name and mapped back to an instance by parseType, which subclasses
 * extend with their own type enums.
 */
package com.lanretix.android.welsavio.services.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.DebugLog;

public abstract class BaseErrorInfo implements Parcelable
{
	public abstract static class ErrorDetail implements Parcelable
	{
	}

	public interface ErrorType
	{
		String name();
	}

	public enum ErrorKind implements ErrorType
	{
		Unknown,

		Memory
	}

	protected ErrorType errorType = ErrorKind.Unknown;
	protected ErrorDetail detail = null;

	public BaseErrorInfo()
	{
	}

	public BaseErrorInfo(ErrorType errorType)
	{
		this(errorType, null);
	}

	public BaseErrorInfo(ErrorType errorType, ErrorDetail detail)
	{
		this.errorType = errorType;
		this.detail = detail;
	}

	/**
	 * Any unmatched name, including null, is logged and falls back to Unknown instead of failing.
	 */
	protected ErrorType parseType(String name)
	{
		for (ErrorKind type : ErrorKind.values())
		{
			if (type.name().equals(name))
			{
				return type;
			}
		}

		DebugLog.logWithCaller(new Throwable(), "Unknown error type: name=" + name);

		return ErrorKind.Unknown;
	}

	/**
	 * Reads in the order writeToParcel writes: the type name first, then the detail, which may be
	 * null.
	 */
	public void readFromParcel(Parcel src)
	{
		errorType = parseType(src.readString());
		detail = src.readParcelable(ErrorDetail.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(errorType.name());
		dest.writeParcelable(detail, flags);
	}

	/**
	 * parseType runs here, during construction, so overrides must not rely on subclass instance
	 * fields.
	 */
	protected BaseErrorInfo(Parcel in)
	{
		readFromParcel(in);
	}
}
