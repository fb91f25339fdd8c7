package com.lanretix.android.welsavio.connection.file;

import com.google.gson.annotations.SerializedName;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * アカウント情報 (contact.xml), read by Simple XML: the contact accounts the app may write
 * contacts to. The list is stored in preferences as JSON (Gson), so each entry carries both
 * annotations. A document without the list does not count as a success.
 */
@Root(name = "root")
public class AccountInfoResponse extends AbsAPIResponse {

    @ElementList(name = "contactAccounts", entry = "contactAccount", required = false, type = ContactAccount.class)
    private List<ContactAccount> mContactAccount;

    public List<ContactAccount> getContactAccount() {
        return mContactAccount;
    }

    @Override
    public boolean isSuccess() {
        return mContactAccount != null;
    }

    @Override
    public String toString() {
        return "AccountInfoResponse{contactAccount=" + mContactAccount + '}';
    }

    /**
     * One account: its name and type, and the lowest API level it applies to (null when it
     * applies to every level).
     */
    public static class ContactAccount {
        @Element(name = "accountName", required = false)
        @SerializedName("accountName")
        private String mAccountName;
        @Element(name = "accountType", required = false)
        @SerializedName("accountType")
        private String mAccountType;
        @Element(name = "osVersionCode", required = false)
        @SerializedName("osVersionCode")
        private String mOSversionCode;

        public String getAccountName() {
            return mAccountName;
        }

        public String getAccountType() {
            return mAccountType;
        }

        public String getOSversionCode() {
            return mOSversionCode;
        }

        @Override
        public String toString() {
            return "ContactAccount{accountName=" + mAccountName + ", accountType=" + mAccountType + ", osVersionCode=" + mOSversionCode + '}';
        }
    }
}
