/*
 * Builds the BRInfo summaries for contacts backup and restore on top of CloudRestoreContacts'
 * counts and sizes. getBackupInfo and getRestoreInfo both check the contacts permission first and
 * stop there if it is denied. Backup info then either flags empty data or runs applyAccountState.
 * That step has getStateAccounts pick a state from the target account list and the account saved
 * in DataMoveAccountPrefs, saving or clearing that choice as it goes. The static
 * researchContactsAccount stands apart: it counts raw contacts per account and sends the totals as
 * an analytics event.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.BackupModule;

import app.backup2.MediaScanListener;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts.AccountInfo;
import com.lanretix.android.ausdbackup.process.sdbackup.CloudRestoreContacts;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.DataMoveAccountPrefs;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.modules.BRInfo.BRInfoState;

import app.backupmode.ProcessHost.ProcessMode;
import app.contacts.AccountPreferences;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * アドレス帳のBUR対応
 *
 */
public abstract class BaseContactsModule extends CloudRestoreContacts implements BackupModule {

    private final static String TAG = "BaseContactsModule";

    /**
     * State summary for contacts that also carries an untyped account list. Every constructor
     * starts the list as an empty ArrayList, so it is only null if setContactsInfoList is given
     * null.
     */
    public static class ContactsBRInfo extends BRInfo {
        private List mContactsInfoList;

        public ContactsBRInfo() {
            mContactsInfoList = new ArrayList();
        }

        public ContactsBRInfo(final long pVolume, final int pFileCount) {
            super(pVolume, pFileCount);
            mContactsInfoList = new ArrayList();
        }

        public List getContactsInfoList() {
            return mContactsInfoList;
        }

        public void setContactsInfoList(final List pContactsInfoList) {
            mContactsInfoList = pContactsInfoList;
        }

        /**
         * Rebuilds instances through the Parcel constructor, which must read fields in the same
         * order writeToParcel wrote them.
         */
        public static final Parcelable.Creator<ContactsBRInfo> CREATOR = new Parcelable.Creator<ContactsBRInfo>() {
            @Override
            public ContactsBRInfo createFromParcel(final Parcel pParcel) {
                return new ContactsBRInfo(pParcel);
            }

            @Override
            public ContactsBRInfo[] newArray(final int pSize) {
                return new ContactsBRInfo[pSize];
            }
        };

        /**
         * Reads the parent's fields first, then the account list, mirroring writeToParcel.
         * Elements load with the AccountInfo class loader, so the list is expected to hold
         * AccountInfo values.
         */
        public ContactsBRInfo(final Parcel pParcel) {
            super(pParcel);
            mContactsInfoList = new ArrayList();
            pParcel.readList(mContactsInfoList, AccountInfo.class.getClassLoader());
        }

        @Override
        public void writeToParcel(final Parcel pParcel, final int pTypeFlag) {
            super.writeToParcel(pParcel, pTypeFlag);
            // Written after the parent fields so the Parcel constructor reads it back last.
            pParcel.writeList(mContactsInfoList);
        }

        @Override
        public String toString() {
            return "ContactsBRInfo{" +
                    ", mContactsInfoList=" + mContactsInfoList + "}\n" +
                    "parent=" + super.toString();
        }
    }

    /**
     * Takes mode, enabled flag and name from the scan request and passes the listener through.
     */
    public BaseContactsModule(final Context pContext, final MediaScanListener pListener, final ScanRequest pScanRequest) {
        super(pContext, pListener, pScanRequest.getMode(), pScanRequest.isEnabled(), pScanRequest.getName());
    }

    public BaseContactsModule(final Context pContext, final ProcessMode pProcessMode, final boolean pIsCloud) {
        super(pContext, null, pProcessMode, pIsCloud, null);
    }

    /**
     * Manual mode, no listener, no name, and false for the flag the second constructor calls
     * pIsCloud.
     */
    public BaseContactsModule(final Context pContext) {
        super(pContext, null, ProcessMode.Manual, false, null);
    }

    /**
     * 連絡先の権限が無い場合は権限要求状態を設定する
     *
     */
    protected boolean checkContactsPermission(final BRInfo pBrInfo) {
        // Any non-null array counts as denied, even an empty one; only null lets the check pass.
        final String[] forbiddenPermission = PermissionGroupResolver.getDeniedPermissions(context, 2);
        if (forbiddenPermission != null) {
            pBrInfo.addState(BRInfoState.STATE_NEED_CONTACTS_PERMISSION);
            return false;
        }
        return true;
    }

    public BRInfo createEmptyBRInfo() {
        return new ContactsBRInfo();
    }

    public BRInfo createBRInfo(final long pVolume, final int pFileCount) {
        return new ContactsBRInfo(pVolume, pFileCount);
    }

    /**
     * Stores the restore target accounts on the info, then adds the state getStateAccounts derives
     * from that same list. That call may also save or clear the stored contacts account.
     */
    protected void applyAccountState(final ContactsBRInfo pBrInfo) {
        final List restoreTargetAccounts = getRestoreTargetAccounts();
        pBrInfo.setContactsInfoList(restoreTargetAccounts);
        pBrInfo.addState(getStateAccounts(pBrInfo.getContactsInfoList()));
    }

    @Override
    public BRInfo getBackupInfo() {
        // Permission is checked before the data test, so a denied permission returns an info
        // holding the counts but neither STATE_DATA_NONE nor any account state.
        final int count = getFailedCount();
        final long bytes = getRestoreBytes();
        final ContactsBRInfo brInfo = (ContactsBRInfo) createBRInfo(bytes, count);
        if (!checkContactsPermission(brInfo)) {
            return brInfo;
        }

        // Either value at or below zero marks no data, for example count 4 with bytes 0. Account
        // state is only worked out when both are positive.
        if (count <= 0 || bytes <= 0) {
            brInfo.addState(BRInfoState.STATE_DATA_NONE);
            return brInfo;
        }

        applyAccountState(brInfo);

        return brInfo;
    }

    @Override
    public BRInfo getRestoreInfo() {
        // The permission state goes on an empty info, so on denial the caller gets no volume or
        // count; the counted info is built only after the check passes.
        final ContactsBRInfo brInfo = (ContactsBRInfo) createEmptyBRInfo();
        if (!checkContactsPermission(brInfo)) {
            return brInfo;
        }

        final int count = getPendingCount();
        final long bytes = getBackupBytes();

        final ContactsBRInfo restoreInfo = (ContactsBRInfo) createBRInfo(bytes, count);
        // Restore info never gets account state. It only adds STATE_DATA_NONE when the count or
        // the byte size is zero or less.
        if (count <= 0 || bytes <= 0) {
            restoreInfo.addState(BRInfoState.STATE_DATA_NONE);
            return restoreInfo;
        }

        return restoreInfo;
    }

    /**
     * Picks the account state from the target list and the saved choice. A saved account still in
     * the list (same name and type) yields NORMAL for one entry or ADDRESS_ACCOUNT_CHANGE for
     * more. Otherwise the saved choice is cleared and element 0 decides: a phone account is saved
     * under the same size rule, a sole other account is saved as NORMAL, and several entries led
     * by a non-phone one return NEED_ADDRESS_ACCOUNT_CHOOSE without saving. Example: [phone,
     * other] with nothing saved saves phone and returns ADDRESS_ACCOUNT_CHANGE. The list must be
     * non-empty whenever no saved account matches.
     */
    private BRInfoState getStateAccounts(final List pInfoList) {
        final int size = pInfoList.size();

        DebugLog.d(TAG, "[getStateAccounts] listSize = " + size);

        final DataMoveAccountPrefs dataMoveAccountPrefs = DataMoveAccountPrefs.create(context);

        final AccountInfo selectAccount = dataMoveAccountPrefs.getContactsAccount();
        if (selectAccount != null) {
            final String selectName = selectAccount.getAccountName();
            final String selectType = selectAccount.getAccountType();
            DebugLog.d(TAG, "[getStateAccounts] selected account name = " + selectName);
            DebugLog.d(TAG, "[getStateAccounts] selected account type = " + selectType);

            boolean exist = false;
            // Unchecked cast: entries are assumed to be AccountInfo. TextUtils.equals treats two
            // nulls as equal, so a saved account with null name and type can match.
            for (final AccountInfo account : (List<AccountInfo>) pInfoList) {
                if (TextUtils.equals(selectName, account.getAccountName()) &&
                        TextUtils.equals(selectType, account.getAccountType())) {
                    exist = true;
                    break;
                }
            }

            if (exist) {
                return size > 1 ? BRInfoState.STATE_ADDRESS_ACCOUNT_CHANGE : BRInfoState.STATE_NORMAL;
            } else {
                DebugLog.d(TAG, "[getStateAccounts] selected account not found");
                // Drops a saved account that no longer matches, then falls through to choose again
                // from the list.
                dataMoveAccountPrefs.clearContactsAccount();
            }
        }

        DebugLog.d(TAG, "[getStateAccounts] not select account");
        final AccountInfo account = (AccountInfo) pInfoList.get(0);
        if (account.isPhoneAccount()) {
            DebugLog.d(TAG, "[getStateAccounts] exist phone account");
            dataMoveAccountPrefs.saveContactsAccount(account);
            return size > 1 ? BRInfoState.STATE_ADDRESS_ACCOUNT_CHANGE : BRInfoState.STATE_NORMAL;
        } else {
            if (size > 1) {
                DebugLog.d(TAG, "[getStateAccounts] exist multiple account");
                return BRInfoState.STATE_NEED_ADDRESS_ACCOUNT_CHOOSE;
            } else {
                DebugLog.d(TAG, "[getStateAccounts] exist one account");
                dataMoveAccountPrefs.saveContactsAccount(account);
                return BRInfoState.STATE_NORMAL;
            }
        }
    }

    /**
     * 再調査
     *
     * @param context   context
     * @param isBackup  true:バックアップ実行時<br>false:復元実行時
     * @param isRestore true:Cloud<br>false:SD
     */
    public static void researchContactsAccount(final Context context, final boolean isBackup, final boolean isRestore) {
        // Counts non-deleted raw contacts per account, reports the totals as one analytics event,
        // then marks the backup or restore survey done in WelsavioPreferences. Any exception is
        // logged and swallowed, leaving the flag unset.
        DebugLog.d(TAG, "[researchContactsAccount] isBackup : " + isBackup);
        // Declared outside the try so the finally block can close it on every exit, including the
        // early return and any exception.
        Cursor cursor = null;
        try {
            final List<AccountInfo> accountInfoList = new ArrayList<AccountInfo>();

            final String phoneAccountName = AccountPreferences.getAccountName(context);
            final String phoneAccountType = AccountPreferences.getAccountType(context);
            // The phone account from AccountPreferences goes first with count 0 and the phone
            // flag, so the summary leads with it and rows lacking an account fold into it.
            accountInfoList.add(new AccountInfo(phoneAccountName, phoneAccountType, 0, true));

            // Known other accounts are listed up front so they appear in the summary even with no
            // contacts; accounts seen only in the query are appended later.
            final List<AccountInfo> otherAccounts = BaseBRContacts.getOtherAccounts(context);
            accountInfoList.addAll(otherAccounts);

            final String[] projection = new String[] {ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE};
            // Rows flagged deleted are excluded from the counts.
            final String selection = ContactsContract.RawContacts.DELETED + "=0";

            cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null,
                    ContactsContract.RawContacts.ACCOUNT_NAME + "," + ContactsContract.RawContacts.ACCOUNT_TYPE);
            // A null cursor ends the method with no event sent and no researched flag set.
            if (cursor == null) {
                DebugLog.warn(TAG, "[researchContactsAccount] cursor is null");
                return;
            }

            final int colAccountName = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME);
            final int colAccountType = cursor.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE);

            while (cursor.moveToNext()) {
                String accountName = cursor.getString(colAccountName);
                String accountType = cursor.getString(colAccountType);

                // A row missing either name or type is counted under the phone account.
                if (accountName == null || accountType == null) {
                    DebugLog.d(TAG, "[researchContactsAccount] null account");
                    accountName = phoneAccountName;
                    accountType = phoneAccountType;
                }

                boolean isFoundAccount = false;
                // Linear search for the first entry that matchesAccount accepts; a hit bumps that
                // entry's count.
                for (final AccountInfo accountInfo : accountInfoList) {
                    if (accountInfo.matchesAccount(accountName, accountType)) {
                        accountInfo.incrementCount();
                        isFoundAccount = true;
                        break;
                    }
                }

                // An unseen account is appended with count 1 for this row, so later rows for it
                // are found by the search above.
                if (!isFoundAccount) {
                    final AccountInfo accountInfo = new AccountInfo(accountName, accountType, 1);
                    DebugLog.d(TAG, "[researchContactsAccount] add list, name : " + accountName + " type : " + accountType);
                    accountInfoList.add(accountInfo);
                }
            }

            // Joins entries as label:count separated by |. The phone account is labelled 本体 and
            // others by account type, so a phone account with 3 rows and one other type with 5
            // gives 本体:3|type:5.
            final StringBuilder stringBuilder = new StringBuilder();
            for (final AccountInfo accountInfo : accountInfoList) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("|");
                }

                stringBuilder.append(accountInfo.isPhoneAccount() ? "本体" : accountInfo.getAccountType());
                stringBuilder.append(":");
                stringBuilder.append(accountInfo.getContactCount());
            }

            final String GA = stringBuilder.toString();
            DebugLog.d(TAG, "[researchContactsAccount] GA : " + GA);

            // The action label is prefixed by backup or restore and suffixed SD or Cloud according
            // to isRestore.
            String mode = "SD";
            if (isRestore){
                mode = "Cloud";
            }

            // Each branch sends the event with its own action label, then sets its own researched
            // flag.
            if (isBackup) {
                AnalyticsTracker.sendEvent("【調査】アドレス帳アカウント種別ログ送付", "【預ける】" + mode, GA);
                WelsavioPreferences.getInstance(context).setBackupAccountResearched();
            } else {
                AnalyticsTracker.sendEvent("【調査】アドレス帳アカウント種別ログ送付", "【戻す】" + mode, GA);
                WelsavioPreferences.getInstance(context).setRestoreAccountResearched();
            }
        } catch (final Exception exception) {
            DebugLog.error(TAG, "[researchContactsAccount]", exception);
        } finally {
            StorageUtils.closeCursor(cursor);
        }
    }
}
