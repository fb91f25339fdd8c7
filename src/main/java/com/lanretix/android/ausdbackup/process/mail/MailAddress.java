/*
 * Looks up the current mail app's mail address by querying its mailinfo content provider. The
 * outcome is wrapped in a parcelable Result that carries a status code and the address. getAddress
 * builds the provider URI from MailAppRegistry's current package. queryAddress then checks the
 * registry state and the permission before running the query and mapping the cursor's
 * AddressResult column to a code.
 */
package com.lanretix.android.ausdbackup.process.mail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import mail.backup.MailAppRegistry;

public abstract class MailAddress {

    private static final String LOG_TAG = "MailAddress";

    static String getTag() {
        return LOG_TAG;
    }

    public static Result getAddress(Context context) {
        final String providerName = MailAppRegistry.getCurrentPackage();
        final String url = "content://" + providerName + ".provider.mailinfo";
        return queryAddress(context, url);
    }

    private static Result queryAddress(Context context, String url) {

        // Both registry checks return early without touching the provider, and each gives its own
        // code with a null address.
        if (!MailAppRegistry.isNormalState()) {
            DebugLog.debug(LOG_TAG, "[getAddress] There is no mail app that can be backed up.");
            return new Result(Result.RESULT_NO_BACKUPABLE_PACKAGE_NAME, null);
        }

        if (!MailAppRegistry.hasMailInfoPermission()) {
            DebugLog.debug(LOG_TAG, "[getAddress] cannot provisioning device");
            return new Result(Result.RESULT_CANNOT_PROVISIONING_DEVICE, null);
        }

        // A null or empty cursor, or an AddressResult value other than 0 or 1, leaves the
        // defaults: RESULT_FAILED and no address.
        String mailAddress = null;
        int status = Result.RESULT_FAILED;
        Cursor cursor = null;
        try {
            DebugLog.debug(LOG_TAG, "[getAddress] query url=" + url);
            cursor = context.getContentResolver().query(Uri.parse(url), null, null, null, null);
            DebugLog.debug(LOG_TAG, "[getAddress] cursor=" + cursor);

            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the column is absent, and the generic catch
                // below turns that into RESULT_FAILED.
                int resultIndex = cursor.getColumnIndexOrThrow("AddressResult");
                int value = cursor.getInt(resultIndex);
                if (value == 0) {
                    int mailIndex = cursor.getColumnIndexOrThrow("MailAddress");
                    mailAddress = cursor.getString(mailIndex);
                    status = Result.RESULT_SUCCESS;
                } else if (value == 1) {
                    status = Result.RESULT_NOT_INITIALIZED;
                }
            }
        } catch (SecurityException e) {
            status = Result.RESULT_CANNOT_PROVISIONING_DEVICE;
        } catch (Exception e) {
            status = Result.RESULT_FAILED;
        }
        // The cursor is closed after the try block, so it is released on every path, including
        // after a caught exception. A failure while closing is only logged.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                DebugLog.logError(LOG_TAG, "[getAddress] close: ", e);
            }
        }

        return new Result(status, mailAddress);
    }

    /**
     * Immutable pair of a status code and an optional address. The non-negative codes come from
     * the provider's AddressResult, and the negative codes come from local checks and failures.
     */
    public static class Result implements Parcelable {

        static final int RESULT_SUCCESS = 0;
        static final int RESULT_NOT_INITIALIZED = 1;
        static final int RESULT_FAILED = -1;
        static final int RESULT_NO_BACKUPABLE_PACKAGE_NAME = -200;
        public static final int RESULT_CANNOT_PROVISIONING_DEVICE = -100;
        private final int code;
        private final String address;

        public Result(int code, String address) {
            DebugLog.debug(LOG_TAG, "Result code=" + code);
            this.code = code;
            this.address = address;
        }

        /**
         * Besides success, the no-backupable-package and provisioning codes also count as
         * successful here. Callers that need an address must use hasAddress instead.
         */
        public boolean isSuccessful() {
            return (this.code == RESULT_SUCCESS
             || this.code == RESULT_CANNOT_PROVISIONING_DEVICE
             || this.code == Result.RESULT_NO_BACKUPABLE_PACKAGE_NAME);
        }

        /**
         * True only when the query succeeded with an actual address.
         */
        public boolean hasAddress() {
            return this.code == RESULT_SUCCESS && StringUtils.isNotEmpty(this.address);
        }

        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match the Parcel constructor: code first, then address.
         */
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.code);
            out.writeString(this.address);
        }

        protected Result(Parcel in) {
            this.code = in.readInt();
            this.address = in.readString();
        }

    }

}
