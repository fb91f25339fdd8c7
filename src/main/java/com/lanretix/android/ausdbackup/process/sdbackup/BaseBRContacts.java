/*
 * Reads the device contacts provider to write a JSON backup, and inserts that backup into a chosen
 * account. backup checks permission and free space, collects the groups through forEachGroup and
 * writes them in one piece. writeContacts then streams each non-empty raw contact built by
 * buildContactFromCursor, and any failure or stop removes the folder. restore reads the groups
 * into a list, then streams the contact entries one by one into restoreContact, which builds one
 * batch per contact and maps group memberships through restoreGroup and findGroupId. Both
 * directions check isAborted between items and report progress through recordResult and
 * setTotalSize.
 */
package com.lanretix.android.ausdbackup.process.sdbackup;

import app.backup.modules.ModuleType;
import app.backup2.BackupFolders;
import app.backup2.MediaScanListener;
import app.backupmode.BaseProcess;
import app.backupmode.ProcessHost;
import app.contacts.AccountPreferences;
import app.contacts.BaseStorageUtility;
import app.contacts.ContactDataReader;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lanretix.android.ausdbackup.data.Contact;
import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.ausdbackup.data.contact.EmailData;
import com.lanretix.android.ausdbackup.data.contact.GroupData;
import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.ausdbackup.data.contact.OrganizationData;
import com.lanretix.android.ausdbackup.data.contact.PhoneData;
import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;
import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;
import errors.CopyException;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.DataMoveAccountPrefs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Backs up the address book to the SD card and restores it, and holds the contact reading and
 * writing that the cloud module builds on. A backup is two JSON files in the contacts folder:
 * Groups.json, an array of GroupData, and Contacts1.json, an array of Contact.
 */
public abstract class BaseBRContacts extends MediaStoreUpdateTask {

    private static final String TAG = "BaseBRContacts";

    /**
     * Backup writes both names under getBackupDirPath, while the restore methods look for them
     * under getRestoreDirectory.
     */
    protected static final String CONTACTS_FILE_NAME = "Contacts1.json";
    protected static final String GROUPS_FILE_NAME = "Groups.json";

    /**
     * A raw contact is backed up only when one of these kinds has a non-empty column.
     */
    private static final String[] NAME_COLUMNS = {CommonDataKinds.StructuredName.DISPLAY_NAME, CommonDataKinds.StructuredName.GIVEN_NAME, CommonDataKinds.StructuredName.FAMILY_NAME};
    private static final String[] PHONE_COLUMNS = {CommonDataKinds.Phone.NUMBER};
    private static final String[] EMAIL_COLUMNS = {CommonDataKinds.Email.ADDRESS};
    private static final String[] ORGANIZATION_COLUMNS = {CommonDataKinds.Organization.COMPANY};

    protected final Context mContext;
    protected final String processKey;
    /**
     * Decides which cache folder getBackupDir asks getExportCacheDir for.
     */
    protected final boolean isSdUser;

    /**
     * One Gson instance both writes and reads the groups list and the streamed contacts, so
     * reading uses the same field mapping as writing.
     */
    private final Gson gson = new Gson();

    /**
     * One account that holds contacts. count is the number of raw contacts found for it.
     */
    public static class AccountInfo implements Parcelable {
        private final String accountName;
        private final String accountType;
        /**
         * Not final, so incrementCount can tally raw contacts after construction; getOtherAccounts
         * and getRestoreTargetAccounts always start it at 0.
         */
        private int count;
        private final boolean phoneAccount;

        /**
         * Builds an entry that is not flagged as the phone account.
         */
        public AccountInfo(String accountName, String accountType, int count) {
            this(accountName, accountType, count, false);
        }

        public AccountInfo(String accountName, String accountType, int count, boolean phoneAccount) {
            this.accountName = accountName;
            this.accountType = accountType;
            this.count = count;
            this.phoneAccount = phoneAccount;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; the flag travels as an
         * int, and any nonzero value means true.
         */
        protected AccountInfo(Parcel in) {
            accountName = in.readString();
            accountType = in.readString();
            count = in.readInt();
            phoneAccount = in.readInt() != 0;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getAccountType() {
            return accountType;
        }

        public int getContactCount() {
            return count;
        }

        public void incrementCount() {
            count++;
        }

        public boolean isPhoneAccount() {
            return phoneAccount;
        }

        /**
         * TextUtils.equals counts two nulls as equal, so an entry with a null name and type
         * matches a query for null and null.
         */
        public boolean matchesAccount(String name, String type) {
            return TextUtils.equals(accountName, name) && TextUtils.equals(accountType, type);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must stay in step with the Parcel constructor, and phoneAccount is
            // written as 1 or 0.
            dest.writeString(accountName);
            dest.writeString(accountType);
            dest.writeInt(count);
            dest.writeInt(phoneAccount ? 1 : 0);
        }

        /**
         * Required by the Parcelable contract to rebuild single instances and arrays from a
         * Parcel.
         */
        public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
            @Override
            public AccountInfo createFromParcel(Parcel in) {
                return new AccountInfo(in);
            }

            @Override
            public AccountInfo[] newArray(int size) {
                return new AccountInfo[size];
            }
        };

        @Override
        public String toString() {
            return "AccountInfo{name=" + accountName + ", type=" + accountType + ", count=" + count + ", phone=" + phoneAccount + "}";
        }
    }

    /**
     * Receives each group in turn; returning false stops the walk.
     */
    public interface GroupBackupListener {
        boolean accept(GroupData groupData);
    }

    public BaseBRContacts(Context context, MediaScanListener statusListener, ProcessHost.ProcessMode processMode, boolean isSdUser, String auid) {
        super(context, statusListener, processMode, auid);
        // mContext keeps the context passed in, while the methods below read the inherited context
        // field.
        this.mContext = context;
        this.processKey = auid;
        this.isSdUser = isSdUser;
    }

    protected abstract boolean isCloudRestore(BaseProcess.ProcessType processType);

    /**
     * Consulted by restoreContact: when this returns false for the process type, a saved custom
     * ringtone is not written back.
     */
    abstract boolean isRingtoneRestorable(BaseProcess.ProcessType processType);

    /**
     * Every account on the device except the phone account, each with a count of 0.
     */
    public static List<AccountInfo> getOtherAccounts(Context context) {
        final List<AccountInfo> result = new ArrayList<>();
        // The phone account comes from the saved preferences rather than from AccountManager, so
        // it is skipped only when both its name and type match.
        final String phoneName = AccountPreferences.getAccountName(context);
        final String phoneType = AccountPreferences.getAccountType(context);
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (TextUtils.equals(account.name, phoneName) && TextUtils.equals(account.type, phoneType)) {
                    continue;
                }
                result.add(new AccountInfo(account.name, account.type, 0));
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "[getOtherAccounts]", e);
        }
        return result;
    }

    /**
     * The phone account first, then the other accounts, as the restore choice offers them.
     */
    public List getRestoreTargetAccounts() {
        final List<AccountInfo> accounts = new ArrayList<>();
        // The phone account is added from preferences even when AccountManager does not list it,
        // and it is the only entry flagged as phoneAccount.
        accounts.add(new AccountInfo(AccountPreferences.getAccountName(context), AccountPreferences.getAccountType(context), 0, true));
        accounts.addAll(getOtherAccounts(context));
        return accounts;
    }

    /**
     * Temporary working folder for the cloud transfer.
     */
    protected File getBackupDir() {
        // Cache folder chosen by isSdUser, unlike getBackupDirPath, which points at the removable
        // SD backup path.
        return getExportCacheDir(context, isSdUser);
    }

    @Override
    protected String getBackupDirPath() {
        // Backup writes here, while restore reads from getRestoreDirectory, which is built from a
        // separate restore root with the same contacts subfolder.
        return BaseStorageUtility.getRemovableSDBackupPath(context) + BackupFolders.contactsPath;
    }

    public String getRestoreDirectory() {
        return BaseStorageUtility.getRemovableSDRestorePath() + BackupFolders.contactsPath;
    }

    protected String formatMessage(int resId) {
        return getTitle(resId);
    }

    public void stopProcess() {
        // forEachGroup, writeContacts and restore check isAborted once per item, so any stop takes
        // effect only between items.
        requestStop();
    }

    /**
     * Raw contacts that a backup would write: those not deleted and not empty.
     */
    @Override
    public int getPendingCount() {
        // A non-null list of denied permissions gives a count of 0 without querying, so progress
        // shows nothing to back up.
        if (PermissionGroupResolver.getDeniedPermissions(context, 2) != null) {
            return 0;
        }
        final ContentResolver resolver = context.getContentResolver();
        int count = 0;
        // The query leaves out deleted raw contacts; emptiness is then tested for each one, with
        // up to four data queries each, so the cost grows with the number of raw contacts.
        try (Cursor rawc = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED + "=0", null, null)) {
            if (rawc != null && rawc.moveToFirst()) {
                final int idIndex = rawc.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
                do {
                    if (!isEmptyContact(resolver, rawc.getLong(idIndex))) {
                        count++;
                    }
                } while (rawc.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, including a missing _ID column from getColumnIndexOrThrow, returns 0
            // rather than the partial count.
            DebugLog.error(TAG, "[getPendingCount]", e);
            return 0;
        }
        return count;
    }

    /**
     * Estimates 1024 bytes per contact, as the calendar does per event.
     */
    public long getBackupBytes() {
        // For example, 250 contacts give 256000 bytes. getPendingCount is called again here, so
        // each call repeats the full scan.
        return 1024L * getPendingCount();
    }

    /**
     * As in the calendar module, this is the number of contacts in the restore file.
     */
    @Override
    public int getFailedCount() {
        // A missing file counts as 0 entries, and restore returns early in the same case.
        final File file = new File(getRestoreDirectory(), CONTACTS_FILE_NAME);
        if (!file.exists()) {
            return 0;
        }
        int count = 0;
        try (InputStream in = BaseStorageUtility.openInputStream(file);
             JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"))) {
            reader.beginArray();
            while (reader.hasNext()) {
                // Each entry is skipped without building a Contact, so large photo data is not
                // turned into objects just to be counted.
                reader.skipValue();
                count++;
            }
            reader.endArray();
        } catch (Exception e) {
            // On a parse error the entries counted before it are returned, so a damaged file gives
            // a smaller total.
            DebugLog.error(TAG, "[getFailedCount]", e);
        }
        return count;
    }

    public long getRestoreBytes() {
        // File.length returns 0 for a missing file, so a backup without Groups.json is sized as
        // the contacts file alone.
        return new File(getRestoreDirectory(), CONTACTS_FILE_NAME).length() + new File(getRestoreDirectory(), GROUPS_FILE_NAME).length();
    }

    private static boolean isEmptyContact(ContentResolver resolver, long rawId) {
        // A contact is empty only when all four kinds are empty; && stops at the first kind that
        // has data, so a contact with a name costs one query.
        return ContactDataReader.isEmptyData(resolver, rawId, NAME_COLUMNS, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, false)
                && ContactDataReader.isEmptyData(resolver, rawId, PHONE_COLUMNS, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, false)
                && ContactDataReader.isEmptyData(resolver, rawId, EMAIL_COLUMNS, CommonDataKinds.Email.CONTENT_ITEM_TYPE, false)
                && ContactDataReader.isEmptyData(resolver, rawId, ORGANIZATION_COLUMNS, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, false);
    }

    /**
     * Hands every group that is not deleted to the listener. Returns false when the listener stops
     * the walk or the query fails.
     */
    protected boolean forEachGroup(GroupBackupListener listener) {
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, null, ContactsContract.Groups.DELETED + "=0", null, null)) {
            // A null cursor or no groups counts as success, so backup still writes Groups.json as
            // an empty array.
            if (cursor == null || !cursor.moveToFirst()) {
                return true;
            }
            do {
                // A stop returns false, which backup treats like a listener refusal or an error
                // and deletes the contacts folder.
                if (isAborted()) {
                    return false;
                }
                final GroupData data = new GroupData();
                // The device _ID is kept so that restore can match each contact's stored
                // membership ids to these records. A missing column throws, and the catch turns
                // that into false.
                data.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Groups._ID)));
                data.setAccountName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_NAME)));
                data.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_TYPE)));
                data.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.TITLE)));
                data.setNotes(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.NOTES)));
                data.setSystemId(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.SYSTEM_ID)));
                data.setGroupVisible(cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Groups.GROUP_VISIBLE)));
                data.setShouldSync(cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Groups.SHOULD_SYNC)));
                if (!listener.accept(data)) {
                    return false;
                }
            } while (cursor.moveToNext());
            return true;
        } catch (Exception e) {
            DebugLog.error(TAG, "[forEachGroup]", e);
            return false;
        }
    }

    /**
     * Reads the raw contact under the cursor with all its data rows. The photo is read only when
     * withPhoto is set.
     */
    protected Contact buildContactFromCursor(Cursor rawc, boolean withPhoto) {
        final ContentResolver resolver = context.getContentResolver();
        // rawId is both the identity of the new Contact and the only argument of every data query
        // below.
        final long rawId = rawc.getLong(rawc.getColumnIndexOrThrow(ContactsContract.RawContacts._ID));
        final Contact contact = new Contact(rawId);
        contact.setAccountName(rawc.getString(rawc.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_NAME)));
        contact.setAccountType(rawc.getString(rawc.getColumnIndexOrThrow(ContactsContract.RawContacts.ACCOUNT_TYPE)));
        // STARRED, CUSTOM_RINGTONE and SEND_TO_VOICEMAIL are read only when the cursor has the
        // column, since getColumnIndex returns -1 otherwise.
        final int starredIndex = rawc.getColumnIndex(ContactsContract.RawContacts.STARRED);
        if (starredIndex >= 0) {
            contact.setStarred(rawc.getInt(starredIndex));
        }
        final int ringtoneIndex = rawc.getColumnIndex(ContactsContract.RawContacts.CUSTOM_RINGTONE);
        if (ringtoneIndex >= 0) {
            contact.setCustomRington(rawc.getString(ringtoneIndex));
        }
        final int voicemailIndex = rawc.getColumnIndex(ContactsContract.RawContacts.SEND_TO_VOICEMAIL);
        // A null SEND_TO_VOICEMAIL leaves the value unset, and restoreContact then leaves the
        // provider default in place.
        if (voicemailIndex >= 0 && !rawc.isNull(voicemailIndex)) {
            contact.setSendToVoicemail(rawc.getInt(voicemailIndex));
        }
        // One argument array holding the raw id is shared by all the loaders below.
        final String[] whereArgs = new String[]{String.valueOf(rawId)};
        ContactDataReader.loadStructuredNameData(resolver, whereArgs, contact.getStructuredName());
        ContactDataReader.loadPhoneData(resolver, whereArgs, contact.getPhone(), false);
        ContactDataReader.loadEmailData(resolver, whereArgs, contact.getEmail(), false);
        ContactDataReader.loadStructuredPostalData(resolver, whereArgs, contact.getStructuredPostal());
        ContactDataReader.loadOrganizationData(resolver, whereArgs, contact.getOrganization());
        ContactDataReader.loadNicknameData(resolver, whereArgs, contact.getNickname());
        ContactDataReader.loadEventData(resolver, whereArgs, contact.getEvent());
        ContactDataReader.loadRelationData(resolver, whereArgs, contact.getRelation());
        ContactDataReader.loadSipAddressData(resolver, whereArgs, contact.getSipAddress());
        ContactDataReader.loadImData(resolver, whereArgs, contact.getIm());
        ContactDataReader.loadWebsiteData(resolver, whereArgs, contact.getWebsite());
        ContactDataReader.loadNoteData(resolver, whereArgs, contact.getNote());
        ContactDataReader.loadGroupMembershipData(resolver, whereArgs, contact.getGroupMembership());
        // writeContacts passes true here, so backup files carry the photo bytes.
        if (withPhoto) {
            ContactDataReader.loadPhotoData(resolver, whereArgs, contact.getPhoto());
        }
        return contact;
    }

    /**
     * Finds the group with the same title in the account, or inserts it. Returns the device row
     * id, or -1 on failure.
     */
    protected long restoreGroup(GroupData groupData, String accountName, String accountType) {
        // A group without a title cannot be matched by title, so it is neither looked up nor
        // created, and the caller drops that membership.
        if (groupData == null || StringUtils.isEmpty(groupData.getTitle())) {
            return -1;
        }
        final ContentResolver resolver = context.getContentResolver();
        // Reusing a group with the same title keeps repeated restores, and several contacts in one
        // group, from creating duplicates; the notes and flags of an existing group are left as
        // they are.
        final long existing = findGroupId(resolver, groupData.getTitle(), accountName, accountType);
        if (existing >= 0) {
            return existing;
        }
        // The backed-up id and system id are not written, so the provider assigns a new id, and
        // that new id is what memberships use.
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, groupData.getTitle());
        values.put(ContactsContract.Groups.NOTES, groupData.getNotes());
        values.put(ContactsContract.Groups.GROUP_VISIBLE, groupData.getGroupVisible());
        values.put(ContactsContract.Groups.SHOULD_SYNC, groupData.getShouldSync());
        values.put(ContactsContract.Groups.ACCOUNT_NAME, accountName);
        values.put(ContactsContract.Groups.ACCOUNT_TYPE, accountType);
        try {
            final android.net.Uri uri = resolver.insert(ContactsContract.Groups.CONTENT_URI, values);
            // ContentUris.parseId reads the new row id from the last path segment of the returned
            // Uri; a null Uri is reported as -1.
            return uri == null ? -1 : android.content.ContentUris.parseId(uri);
        } catch (Exception e) {
            DebugLog.error(TAG, "[restoreGroup]", e);
            return -1;
        }
    }

    private static long findGroupId(ContentResolver resolver, String title, String accountName, String accountType) {
        // A null account name or type is matched with IS NULL, because =? never matches NULL in
        // SQL. For example, the title Family with a null name and type gives TITLE=? AND DELETED=0
        // AND ACCOUNT_NAME IS NULL AND ACCOUNT_TYPE IS NULL, with one argument.
        final StringBuilder selection = new StringBuilder(ContactsContract.Groups.TITLE + "=? AND " + ContactsContract.Groups.DELETED + "=0");
        final List<String> args = new ArrayList<>();
        args.add(title);
        if (accountName == null) {
            selection.append(" AND " + ContactsContract.Groups.ACCOUNT_NAME + " IS NULL");
        } else {
            selection.append(" AND " + ContactsContract.Groups.ACCOUNT_NAME + "=?");
            args.add(accountName);
        }
        if (accountType == null) {
            selection.append(" AND " + ContactsContract.Groups.ACCOUNT_TYPE + " IS NULL");
        } else {
            selection.append(" AND " + ContactsContract.Groups.ACCOUNT_TYPE + "=?");
            args.add(accountType);
        }
        try (Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID}, selection.toString(), args.toArray(new String[0]), null)) {
            // When several groups share the title, the first row returned is used; a failed query
            // falls through to -1.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "[findGroupId]", e);
        }
        return -1;
    }

    /**
     * Inserts one contact with all its data rows into the account in a single batch and records
     * the result. Group memberships are mapped by title through groups when given; otherwise the
     * stored ids are taken as device group ids.
     */
    protected boolean restoreContact(Contact contact, BaseProcess.ProcessType processType, int index, String accountName, String accountType, List<GroupData> groups) {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // This raw contact insert must stay first in ops, because every data row takes its
        // RAW_CONTACT_ID from result 0 by back reference.
        final ContentProviderOperation.Builder raw = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.STARRED, contact.getStarred() == null ? 0 : contact.getStarred());
        // SEND_TO_VOICEMAIL is set only when the backup had it, otherwise the provider default
        // stays.
        if (contact.getSendToVoicemail() != null) {
            raw.withValue(ContactsContract.RawContacts.SEND_TO_VOICEMAIL, contact.getSendToVoicemail());
        }
        if (isRingtoneRestorable(processType) && StringUtils.isNotEmpty(contact.getCustomRington())) {
            raw.withValue(ContactsContract.RawContacts.CUSTOM_RINGTONE, contact.getCustomRington());
        }
        ops.add(raw.build());

        final StructuredNameData name = contact.getStructuredName();
        // At most one structured name is written, and its nine fields go to data1 to data9 in
        // order.
        if (name != null && !name.isEmpty()) {
            addData(ops, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name.getData1(), name.getData2(), name.getData3(),
                    name.getData4(), name.getData5(), name.getData6(), name.getData7(), name.getData8(), name.getData9());
        }
        if (contact.getPhone() != null) {
            for (PhoneData data : contact.getPhone()) {
                addData(ops, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, data.getData1(), data.getData2(), data.getData3(), data.getData4());
            }
        }
        if (contact.getEmail() != null) {
            for (EmailData data : contact.getEmail()) {
                addData(ops, CommonDataKinds.Email.CONTENT_ITEM_TYPE, data.getData1(), data.getData2(), data.getData3(), data.getData4());
            }
        }
        if (contact.getStructuredPostal() != null) {
            for (StructuredPostalData data : contact.getStructuredPostal()) {
                // All ten postal fields go to data1 to data10, one column each.
                addData(ops, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, data.getData1(), data.getData2(), data.getData3(), data.getData4(),
                        data.getData5(), data.getData6(), data.getData7(), data.getData8(), data.getData9(), data.getData10());
            }
        }
        if (contact.getOrganization() != null) {
            for (OrganizationData data : contact.getOrganization()) {
                addData(ops, CommonDataKinds.Organization.CONTENT_ITEM_TYPE, data.getData1(), data.getData2(), data.getData3(), data.getData4(),
                        data.getData5(), data.getData6(), data.getData7(), data.getData8(), data.getData9(), data.getData10());
            }
        }
        // Nickname and the four kinds after it write only data1 to data3 of each entry.
        if (contact.getNickname() != null && !contact.getNickname().isEmpty()) {
            addBaseData(ops, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, contact.getNickname());
        }
        addBaseDataList(ops, CommonDataKinds.Event.CONTENT_ITEM_TYPE, contact.getEvent());
        addBaseDataList(ops, CommonDataKinds.Relation.CONTENT_ITEM_TYPE, contact.getRelation());
        addBaseDataList(ops, CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE, contact.getSipAddress());
        addBaseDataList(ops, CommonDataKinds.Website.CONTENT_ITEM_TYPE, contact.getWebsite());
        if (contact.getIm() != null) {
            for (ImData data : contact.getIm()) {
                // The null in fourth place leaves data4 unset, while data5 and data6 still land in
                // their own columns.
                addData(ops, CommonDataKinds.Im.CONTENT_ITEM_TYPE, data.getData1(), data.getData2(), data.getData3(), null, data.getData5(), data.getData6());
            }
        }
        if (contact.getNote() != null) {
            for (String note : contact.getNote()) {
                // Notes go to data1 only, and empty strings add no row.
                if (StringUtils.isNotEmpty(note)) {
                    addData(ops, CommonDataKinds.Note.CONTENT_ITEM_TYPE, note);
                }
            }
        }
        if (contact.getGroupMembership() != null) {
            // When groups is given, each stored id is looked up among the backed-up GroupData and
            // resolved to a device group by title; without groups, the stored id is used as is.
            // For example, stored id 7 whose backup title is Work becomes the id of the Work group
            // in the target account, created if needed.
            for (Integer groupId : contact.getGroupMembership()) {
                // A null id becomes -1, which adds no membership.
                long deviceGroupId = groupId == null ? -1 : groupId;
                if (groups != null && groupId != null) {
                    final GroupData groupData = GroupData.getGroupData(groupId, groups);
                    // A null or untitled match makes restoreGroup return -1, and the membership is
                    // dropped. Groups are found or inserted right away, outside the batch, so a
                    // group can remain even when this contact's batch fails.
                    deviceGroupId = restoreGroup(groupData, accountName, accountType);
                }
                if (deviceGroupId >= 0) {
                    addData(ops, CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(deviceGroupId));
                }
            }
        }
        // A photo is added only when its data15 bytes are present, and they go to Photo.PHOTO,
        // which is the provider's data15 column.
        if (contact.getPhoto() != null && !contact.getPhoto().isEmpty() && contact.getPhoto().getData15() != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Photo.PHOTO, contact.getPhoto().getData15())
                    .build());
        }

        boolean success;
        try {
            // Any exception from the batch counts the whole contact as a single failure.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            success = true;
        } catch (Exception e) {
            DebugLog.error(TAG, "[restoreContact] index=" + index, e);
            success = false;
        }
        // Each call records exactly one result, success or failure.
        recordResult(success);
        return success;
    }

    private static void addBaseDataList(ArrayList<ContentProviderOperation> ops, String mimeType, List<BaseData> list) {
        // Null lists, null entries and empty entries add no rows.
        if (list == null) {
            return;
        }
        for (BaseData data : list) {
            if (data != null && !data.isEmpty()) {
                addBaseData(ops, mimeType, data);
            }
        }
    }

    private static void addBaseData(ArrayList<ContentProviderOperation> ops, String mimeType, BaseData data) {
        // Only data1 to data3 of a BaseData are written.
        addData(ops, mimeType, data.getData1(), data.getData2(), data.getData3());
    }

    /**
     * The data fields of the backup classes follow the provider's DATA1, DATA2 ... columns in
     * order, so values[i] goes to column data(i+1). Null values are left out.
     */
    private static void addData(ArrayList<ContentProviderOperation> ops, String mimeType, String... values) {
        // Back reference 0 ties each data row to the raw contact inserted first in the same batch.
        final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
        for (int i = 0; i < values.length; i++) {
            // Example: values (a, null, c) give data1=a and data3=c, with data2 left unset.
            if (values[i] != null) {
                builder.withValue("data" + (i + 1), values[i]);
            }
        }
        ops.add(builder.build());
    }

    /**
     * Writes Groups.json and Contacts1.json. On stop, error or low space the contacts folder is
     * deleted so that no partial backup is left.
     */
    public void backup() {
        if (isAborted()) {
            return;
        }
        statusListener.onMessage(getTitle(BackupTarget.ADDRESS_BOOK.getName()));
        // On a denied permission this returns before the folder is created, so nothing is deleted
        // either.
        if (PermissionGroupResolver.getDeniedPermissions(context, 2) != null) {
            return;
        }
        // getPendingCount and getBackupBytes each scan every raw contact before writing starts,
        // and writeContacts scans again, so the count is only an estimate for progress.
        final int pendingCount = getPendingCount();
        final long backupSize = getBackupBytes();
        notifyProgress(ModuleType.ADDRESS_BOOK, pendingCount, backupSize, backupSize);

        final File backupDir = new File(getBackupDirPath());
        // mkdirs also returns false when the folder already exists, so its result is only logged.
        DebugLog.debug(TAG, "[backup] " + backupDir + " mkdirs=" + backupDir.mkdirs());
        boolean completed = false;
        try {
            // A CopyException from here or from any later step is reported as a free-space error.
            StorageUtils.checkFreeSpace(backupDir, backupSize);
            final List<GroupData> groups = new ArrayList<>();
            // Groups are gathered fully in memory and written in one piece, unlike contacts, which
            // are streamed one at a time.
            if (!forEachGroup(groupData -> groups.add(groupData))) {
                return;
            }
            // Groups.json is written before the contacts, so it exists if contacts then fail, and
            // the finally block removes both.
            try (FileWriter out = new FileWriter(new File(backupDir, GROUPS_FILE_NAME))) {
                out.write(gson.toJson(groups));
            }
            final int count = writeContacts(new File(backupDir, CONTACTS_FILE_NAME));
            // -1 means a stop during the scan, which leaves completed false.
            if (count < 0) {
                return;
            }
            if (StorageUtils.isSdMigrationRequired()) {
                // Moving is the last step before completed is set, so an exception while moving
                // also deletes the folder.
                moveBackupSdFile();
            }
            completed = true;
        } catch (CopyException e) {
            DebugLog.error(TAG, "[backup]", e);
            sendFreeSpaceError(BaseProcess.BaseProcessType.SD_BACKUP);
        } catch (Exception e) {
            DebugLog.error(TAG, "[backup]", e);
        } finally {
            // Every return inside the try, including the stop checks, leaves completed false, so
            // the finally block removes the whole contacts folder.
            if (!completed) {
                StorageUtils.deleteFile(backupDir);
            }
        }
    }

    /**
     * Streams every non-empty raw contact into the file as one array. Returns the number written,
     * or -1 on stop or error.
     */
    private int writeContacts(File file) throws IOException {
        final ContentResolver resolver = context.getContentResolver();
        int count = 0;
        // Resources close in reverse order: first the cursor, then the JsonWriter, then the
        // FileWriter.
        try (FileWriter out = new FileWriter(file);
             JsonWriter writer = new JsonWriter(out);
             Cursor rawc = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED + "=0", null, null)) {
            writer.beginArray();
            if (rawc != null && rawc.moveToFirst()) {
                final int idIndex = rawc.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
                do {
                    if (isAborted()) {
                        invalidateSuccess();
                        // Gson's JsonWriter throws on close when the document is incomplete, so
                        // the array is closed before the early return.
                        writer.endArray();
                        return -1;
                    }
                    if (isEmptyContact(resolver, rawc.getLong(idIndex))) {
                        // In a do-while loop, continue jumps to the moveToNext test, so an empty
                        // contact is skipped without ending the loop.
                        continue;
                    }
                    final Contact contact = buildContactFromCursor(rawc, true);
                    // Each contact is written straight into the open array, so only one Contact
                    // with its photo is held in memory at a time.
                    gson.toJson(contact, Contact.class, writer);
                    count++;
                    recordResult(true);
                    // setTotalSize gets the running count of contacts written, not the pending
                    // total.
                    setTotalSize(count);
                } while (rawc.moveToNext());
            }
            writer.endArray();
        }
        return count;
    }

    /**
     * Restores the groups, then every contact, into the chosen account (the phone account when
     * none is chosen). A null entry counts as a failure; a file that cannot be parsed ends the
     * restore, and the rest of it counts as failed.
     */
    public void restore() {
        if (isAborted()) {
            return;
        }
        statusListener.onMessage(getTitleForType(BackupTarget.ADDRESS_BOOK.getName(), ModuleType.ADDRESS_BOOK));
        if (PermissionGroupResolver.getDeniedPermissions(context, 2) != null) {
            return;
        }
        final File contactsFile = new File(getRestoreDirectory(), CONTACTS_FILE_NAME);
        // Without Contacts1.json nothing is restored, even when Groups.json exists.
        if (!contactsFile.exists()) {
            return;
        }
        String accountName = AccountPreferences.getAccountName(context);
        String accountType = AccountPreferences.getAccountType(context);
        // A stored account choice overrides the phone account taken from preferences.
        final AccountInfo selected = DataMoveAccountPrefs.create(context).getContactsAccount();
        if (selected != null) {
            accountName = selected.getAccountName();
            accountType = selected.getAccountType();
        }
        // Always SD_RESTORE here, so isRingtoneRestorable is asked about the SD restore type.
        final BaseProcess.ProcessType processType = BaseProcess.BaseProcessType.SD_RESTORE;
        // total is the entry count of the file. It drives the progress display and the failure
        // tally in the catch.
        final int total = getFailedCount();
        notifyProgress(ModuleType.ADDRESS_BOOK, total, total, total);

        // A missing or unreadable Groups.json gives an empty list, not null, so memberships are
        // still looked up in it rather than used as raw ids.
        final List<GroupData> groups = readGroups(new File(getRestoreDirectory(), GROUPS_FILE_NAME));
        int index = 0;
        try (InputStream in = BaseStorageUtility.openInputStream(contactsFile);
             JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"))) {
            reader.beginArray();
            while (reader.hasNext()) {
                if (isAborted()) {
                    // A stop returns without counting the remaining entries as failed.
                    return;
                }
                // index is 1-based and names the entry about to be read.
                index++;
                // Gson reads one element from the stream, so the file is never loaded whole; a
                // JSON null entry gives null.
                final Contact contact = gson.fromJson(reader, Contact.class);
                if (contact == null) {
                    recordResult(false);
                } else {
                    restoreContact(contact, processType, index, accountName, accountType, groups);
                }
                setTotalSize(index);
            }
            reader.endArray();
        } catch (Exception e) {
            // The entry being read and every entry after it count as failed, at least one.
            DebugLog.error(TAG, "[restore] index=" + index, e);
            // Example: with total 10 and a parse error while reading entry 4, 10 - 4 + 1 = 7 are
            // counted as failed. When total is below index, as when getFailedCount stopped at the
            // same damage, Math.max makes it exactly 1.
            recordResults(Math.max(total, index) - index + 1, false);
        }
    }

    private List<GroupData> readGroups(File file) {
        // Null entries are skipped, and a parse error keeps the groups read before it.
        final List<GroupData> groups = new ArrayList<>();
        if (!file.exists()) {
            return groups;
        }
        try (InputStream in = BaseStorageUtility.openInputStream(file);
             JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"))) {
            reader.beginArray();
            while (reader.hasNext()) {
                final GroupData data = gson.fromJson(reader, GroupData.class);
                if (data != null) {
                    groups.add(data);
                }
            }
            reader.endArray();
        } catch (Exception e) {
            DebugLog.error(TAG, "[readGroups]", e);
        }
        return groups;
    }
}
