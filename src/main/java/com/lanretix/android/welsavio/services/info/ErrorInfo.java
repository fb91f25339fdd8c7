/*
 * Concrete parcelable error record that adds a network error type and a detail carrying a code, a
 * message and an extra string. createNetworkError builds the usual network error. When
 * unparcelled, the name written by the base class is matched against the network types first and
 * then the base kinds. The detail is rebuilt through NetworkErrorDetail's own CREATOR.
 */
package com.lanretix.android.welsavio.services.info;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorInfo extends BaseErrorInfo {
    /**
     * Parcel uses this to rebuild ErrorInfo instances; it goes through the Parcel constructor, so
     * the base readFromParcel does the reading.
     */
    public static final Parcelable.Creator<ErrorInfo> CREATOR = new Parcelable.Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel parcel) {
            return new ErrorInfo(parcel);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };

    public enum NetworkErrorType implements ErrorType {
        NetworkError
    }

    /**
     * It is stored in the parent's parcel through writeParcelable, so it needs its own CREATOR to
     * be read back.
     */
    public static class NetworkErrorDetail extends ErrorDetail {
        public static final Parcelable.Creator<NetworkErrorDetail> CREATOR = new Parcelable.Creator<NetworkErrorDetail>() {
            @Override
            public NetworkErrorDetail createFromParcel(Parcel parcel) {
                return new NetworkErrorDetail(parcel);
            }

            @Override
            public NetworkErrorDetail[] newArray(int size) {
                return new NetworkErrorDetail[size];
            }
        };
        private int code = -1;
        private String extra = null;
        private String message = null;

        public NetworkErrorDetail(int code, String message, String extra) {
            this.code = code;
            this.message = message;
            this.extra = extra;
        }

        public void readFromParcel(Parcel parcel) {
            this.code = parcel.readInt();
            this.message = parcel.readString();
            this.extra = parcel.readString();
        }

        protected NetworkErrorDetail(Parcel parcel) {
            readFromParcel(parcel);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // Same order as readFromParcel
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.code);
            parcel.writeString(this.message);
            parcel.writeString(this.extra);
        }
    }

    public ErrorInfo() {
    }

    public ErrorInfo(ErrorType errorType) {
        super(errorType);
    }

    public ErrorInfo(ErrorType errorType, ErrorDetail errorDetail) {
        super(errorType, errorDetail);
    }

    public static ErrorInfo createNetworkError(int code, String message, String extra) {
        return new ErrorInfo(NetworkErrorType.NetworkError, new NetworkErrorDetail(code, message, extra));
    }

    /**
     * Example: "NetworkError" returns NetworkErrorType.NetworkError, "Memory" misses here and is
     * found by the base, and any other name ends as Unknown.
     */
    @Override
    protected ErrorType parseType(String name) {
        for (NetworkErrorType networkErrorType : NetworkErrorType.values()) {
            if (networkErrorType.name().equals(name)) {
                return networkErrorType;
            }
        }
        return super.parseType(name);
    }

    /**
     * Reached through CREATOR; the base constructor reads both the type and the detail.
     */
    protected ErrorInfo(Parcel parcel) {
        super(parcel);
    }
}
