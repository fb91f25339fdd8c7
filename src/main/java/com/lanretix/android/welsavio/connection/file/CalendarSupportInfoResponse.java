/*
 * Maps the calendar support JSON through Gson into two sections: calendar data, made of account
 * lists and string arrays, and support data, made of string arrays. Each field is filled from the
 * key in its SerializedName, and a key missing from the JSON leaves the field null, so every
 * getter may return null. The getters hand back the stored list or array itself, so a change made
 * by a caller shows up in this object.
 */
package com.lanretix.android.welsavio.connection.file;

import com.google.gson.annotations.SerializedName;

import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;

import java.util.List;

/**
 * CalendarSupportInfoResponse
 */
public class CalendarSupportInfoResponse extends AbsAPIResponse
{
    private static final String TAG = CalendarSupportInfoResponse.class.getSimpleName();

    /**
     * Read from the "callendar" key, and null if that key is absent.
     */
    @SerializedName(value = "callendar")
    public Callendar mCallendar;

    /**
     * Read from the "support" key, and null if that key is absent.
     */
    @SerializedName(value = "support")
    public Support mSupport;

    /**
     * Calendar section holding two lists of account objects and seven string arrays, each read
     * from its own JSON key.
     */
    public static class Callendar
    {
        @SerializedName(value = "callendar_account")
        private List<CallendarAccount> mCallendarAccount;

        @SerializedName(value = "callendar_owner_account")
        private List<CallendarOwnerAccount> mCallendarOwnerAccount;

        /**
         * An empty JSON array here gives a zero-length array, while a missing key gives null, so
         * callers must handle both.
         */
        @SerializedName(value = "no_backup_callendar_display_name")
        private String[] mNoBackupCallendarDisplayName;

        @SerializedName(value = "restore_search")
        private String[] mRestoreSearch;

        @SerializedName(value = "restore_ignore")
        private String[] mRestoreIgnore;

        @SerializedName(value = "multi_account")
        private String[] mMultiAccount;

        @SerializedName(value = "body_callendar_account")
        private String[] mBodyCallendarAccount;

        @SerializedName(value = "holiday_callendars_display")
        private String[] mHolidayCallendarDisplay;

        @SerializedName(value = "holiday_callendars_models")
        private String[] mHolidayCallendarModels;

        /**
         * Returns the list Gson built, or null when "callendar_account" is absent.
         */
        public List<CallendarAccount> getCallendarAccount()
        {
            return mCallendarAccount;
        }

        public List<CallendarOwnerAccount> getCallendarOwnerAccount()
        {
            return mCallendarOwnerAccount;
        }

        public String[] getNoBackupCallendarDisplayName()
        {
            return mNoBackupCallendarDisplayName;
        }

        public String[] getRestoreSearch()
        {
            return mRestoreSearch;
        }

        public String[] getRestoreIgnore()
        {
            return mRestoreIgnore;
        }

        public String[] getMultiAccount()
        {
            return mMultiAccount;
        }

        public String[] getBodyCallendarAccount()
        {
            return mBodyCallendarAccount;
        }

        public String[] getHolidayCallendarDisplay()
        {
            return mHolidayCallendarDisplay;
        }

        public String[] getHolidayCallendarModels()
        {
            return mHolidayCallendarModels;
        }


        /**
         * One element of "callendar_account", with name, type and model strings that are each null
         * when absent.
         */
        public static class CallendarAccount
        {
            @SerializedName(value = "name")
            private String mName;

            @SerializedName(value = "type")
            private String mType;

            @SerializedName(value = "model")
            private String mModel;

            public String getName()
            {
                return mName;
            }

            public String getType()
            {
                return mType;
            }

            public String getModel()
            {
                return mModel;
            }
        }

        /**
         * One element of "callendar_owner_account", with account and name strings.
         */
        public static class CallendarOwnerAccount
        {
            @SerializedName(value = "account")
            private String mAccount;

            @SerializedName(value = "name")
            private String mName;

            public String getAccount()
            {
                return mAccount;
            }

            public String getName()
            {
                return mName;
            }
        }

    }

    /**
     * Support section holding three string arrays, read from "no_support", "no_sdslot_cardreader"
     * and "no_sdslot_rootsearch".
     */
    public static class Support
    {

        @SerializedName(value = "no_support")
        private String[] mNoSupport;

        @SerializedName(value = "no_sdslot_cardreader")
        private String[] mNoSdSlotCardReader;

        @SerializedName(value = "no_sdslot_rootsearch")
        private String[] mNoSdSlotRootSearch;

        public String[] getNoSupport()
        {
            return mNoSupport;
        }

        public String[] getNoSdSlotCardReader()
        {
            return mNoSdSlotCardReader;
        }

        public String[] getNoSdSlotRootSearch()
        {
            return mNoSdSlotRootSearch;
        }
    }

}
