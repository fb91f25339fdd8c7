/*
 * Reads one raw contact's rows from the Android contacts provider's Data table and copies their
 * columns into the caller's holder objects or lists. Each loader queries Data for one raw contact
 * id and one MIME type, moves to the first row, resolves column indexes once, then copies rows
 * into new holders appended to the caller's list, or into one caller-owned holder. No method
 * returns an error: exceptions are caught and logged, so callers see only what was filled before a
 * failure. isEmptyData only tests whether any matching row has a non-empty column, and copies
 * nothing. Apart from the log tag, the methods share no state.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanretix.android.ausdbackup.data.contact.BaseData;
import com.lanretix.android.ausdbackup.data.contact.EmailData;
import com.lanretix.android.ausdbackup.data.contact.ImData;
import com.lanretix.android.ausdbackup.data.contact.OrganizationData;
import com.lanretix.android.ausdbackup.data.contact.PhoneData;
import com.lanretix.android.ausdbackup.data.contact.PhotoData;
import com.lanretix.android.ausdbackup.data.contact.StructuredNameData;
import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * @brief 連絡先のデータ読み込みクラス
 *
 * 連絡先のデータを読み込むクラス
 */
public abstract class ContactDataReader {

    /** ログ出力用タグ */
    private static final String logTag = "e";

    /**
     * rawContactId 下に紐づくデータ系列の空判定
     *
     * @param cr ContentResolver
     * @param rawContactId rawContactId
     * @param projection プロジェクション
     * @param mimeType mimeType ("vnd.android.cursor.item/*")
     * @param firstOnly true:先頭のみ（フィールド単位、行単位）、false:全て（行単位、フィールド単位）
     * @return true: 空 false: 非空
     */
    public static boolean isEmptyData(ContentResolver cr, long rawContactId, String[] projection, String mimeType, boolean firstOnly) {
        // Starts as true, so a null cursor, no matching rows, or an exception before any filled
        // column is found all report the data as empty.
        boolean empty = true;
        try {
            // Only the columns named in projection are tested. With a null projection the provider
            // returns every column, including the MIME type column that matched the query, and the
            // result would always be non-empty. Callers should therefore pass just the data
            // columns to check.
            try (Cursor dataCur = cr.query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{String.valueOf(rawContactId), String.valueOf(mimeType)},
                    null)) {
                // When moveToFirst fails, no row has this raw contact id and MIME type, and empty
                // stays true.
                if ((dataCur != null) && dataCur.moveToFirst()) {
                    // The label lets the inner column loop leave the row loop as well, as soon as
                    // the first filled column is seen, so no further rows are read.
                    loop:
                    do {
                        // Every projected column is read as a string, and a column counts as
                        // filled when StringUtils.isNotEmpty accepts that string.
                        for (int i = 0; i < dataCur.getColumnCount(); i++) {
                            String val = dataCur.getString(i);
                            if (StringUtils.isNotEmpty(val)) {
                                empty = false;
                                break loop;
                            }
                        }
                        // Example: two rows, the first all empty and the second holding "x". With
                        // firstOnly true the loop stops after row one and returns true. With
                        // firstOnly false it moves to row two, finds "x" and returns false.
                        if (firstOnly || dataCur.moveToNext() == false)
                            break;

                    } while(true);
                }
            }
        } catch (Exception e) {
            // The cursor has already been closed by try-with-resources when this handler runs; the
            // result reflects only the rows checked before the exception.
            DebugLog.logException(logTag, "[isEmptyData] rawContactId", e);
        }
        return empty;
    }

    /**
     * メールアドレスの取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param emailDataList destination
     * @param firstOnly true:先頭のみ（フィールド単位、行単位）、false:全て（行単位、フィールド単位）
     */
    public static void loadEmailData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<EmailData> emailDataList,
            boolean firstOnly) {
        // The MIME type is written into the selection as a literal, and the raw contact id is
        // bound to its single placeholder. whereArgs therefore supplies one value: the raw contact
        // id as a string.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            // A null cursor or no matching rows leaves the caller's list unchanged.
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // getColumnIndex returns -1 for a missing column instead of throwing, so ADDRESS
                // is optional here. The three getColumnIndexOrThrow lookups below throw
                // IllegalArgumentException when their column is absent, and that is caught below
                // before any row is added.
                int index_data1 = dataCur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Email.ADDRESS);

                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Email.TYPE);

                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Email.LABEL);

                int index_data4 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);

                // A do-while is used because moveToFirst has already placed the cursor on the
                // first row. With firstOnly true the condition fails after one pass, so exactly
                // one EmailData is added.
                do {
                    // The setter numbers follow the provider's generic columns: ADDRESS, TYPE,
                    // LABEL and DISPLAY_NAME are DATA1 to DATA4.
                    EmailData curEmailData = new EmailData();
                    if (index_data1 >= 0) {
                        curEmailData.setData1(dataCur.getString(index_data1));
                    }
                    // TYPE is an integer column in the provider; it is kept as its string form.
                    curEmailData.setData2(dataCur.getString(index_data2));
                    curEmailData.setData3(dataCur.getString(index_data3));
                    curEmailData.setData4(dataCur.getString(index_data4));

                    // New entries are appended to whatever the list already holds, so calling this
                    // twice for the same contact gives duplicate entries.
                    emailDataList.add(curEmailData);
                } while (firstOnly == false && dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Entries added before the exception stay in the list.
            DebugLog.logException(logTag, "[setEmailData]", e);
        }
    }

    /**
     * イベントデータの取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param eventList destination
     */
    public static void loadEventData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<BaseData> eventList) {
        // The selection has the same shape as the email query: one bound raw contact id and a
        // literal MIME type.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {

            if ((dataCur != null) && dataCur.moveToFirst()) {

                // START_DATE is copied as the stored string, without parsing or checking its date
                // format.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Event.START_DATE);

                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Event.TYPE);

                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Event.LABEL);

                // Unlike the email and phone loaders, there is no firstOnly flag: every event row
                // is copied, in the order the provider returns them.
                do {
                    BaseData curBaseData = new BaseData();
                    curBaseData.setData1(dataCur.getString(index_data1));
                    curBaseData.setData2(dataCur.getString(index_data2));
                    curBaseData.setData3(dataCur.getString(index_data3));

                    // The event list holds plain BaseData holders, filled with START_DATE, TYPE
                    // and LABEL in slots 1 to 3.
                    eventList.add(curBaseData);
                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Any events added before the exception are kept in the list.
            DebugLog.logException(logTag, "[setEventData]", e);
        }
    }

    /**
     * グループの取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param groupMembershipList destination
     */
    public static void loadGroupMembershipData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<Integer> groupMembershipList) {
        // Each matching row links this raw contact to one group.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // GROUP_ROW_ID is read as an int, so the list holds group row ids, not group
                // titles.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID);

                do {
                    // Ids are appended in the order the provider returns them, and nothing removes
                    // duplicates.
                    groupMembershipList.add(dataCur.getInt(index_data1));

                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Ids added before the exception remain in the list.
            DebugLog.logException(logTag, "[setGroupMembershipData]", e);
        }
    }

    /**
     * IMの取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param imDataList  destination
     */
    public static void loadImData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<ImData> imDataList) {
        // Each IM row becomes one ImData entry.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)){
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // Im.DATA is the provider's first generic data column, which holds the IM address
                // for these rows.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Im.DATA);

                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Im.TYPE);

                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Im.LABEL);

                // Slot 4 is skipped: PROTOCOL and CUSTOM_PROTOCOL are DATA5 and DATA6, so the
                // holder's slot numbers stay equal to the provider's column numbers.
                int index_data5 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Im.PROTOCOL);

                int index_data6 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL);

                do {
                    // One new holder per row, appended after any entries the list already has.
                    ImData curImData = new ImData();
                    curImData.setData1(dataCur.getString(index_data1));
                    curImData.setData2(dataCur.getString(index_data2));
                    curImData.setData3(dataCur.getString(index_data3));
                    curImData.setData5(dataCur.getString(index_data5));
                    curImData.setData6(dataCur.getString(index_data6));

                    imDataList.add(curImData);
                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Entries added before the exception stay in the list.
            DebugLog.logException(logTag, "[setImData]", e);
        }
    }

    /**
     * ニックネームの取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param nickName  destination
     */
    public static void loadNicknameData(
            ContentResolver cr,
            String[] whereArgs,
            BaseData nickName) {
        // Fills one caller-owned holder instead of a list.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            // Only the first matching row is read; any further nickname rows for this raw contact
            // are ignored.
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // Each index is looked up just before its value is stored. If TYPE were missing,
                // NAME would already be in data1, while data2 and data3 would keep their previous
                // values.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Nickname.NAME);
                nickName.setData1(dataCur.getString(index_data1));

                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Nickname.TYPE);
                nickName.setData2(dataCur.getString(index_data2));

                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Nickname.LABEL);
                nickName.setData3(dataCur.getString(index_data3));

            }
        } catch (Exception e) {
            // The nickname holder may be partly filled when this runs.
            DebugLog.logException(logTag, "[setNicknameData]", e);
        }
    }

    /**
     * 備考の取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param noteList destination
     */
    public static void loadNoteData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<String> noteList) {
        // Note rows hold free text, one string per row.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            if ((dataCur != null) && dataCur.moveToFirst()) {

                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Note.NOTE);

                // Every note row is appended, so a raw contact with several note rows gives
                // several strings.
                do {
                    noteList.add(dataCur.getString(index_data1));

                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Notes added before the exception stay in the list.
            DebugLog.logException(logTag, "[setNoteData]", e);
        }
    }

    /**
     * 組織データの取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param organizationDataList  destination
     */
    public static void loadOrganizationData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<OrganizationData> organizationDataList) {
        // Each organization row becomes one OrganizationData entry.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {

            if ((dataCur != null) && dataCur.moveToFirst()) {

                // COMPANY through OFFICE_LOCATION are the provider's DATA1 to DATA9, and they go
                // into setters 1 to 9 in that order.
                int index_COMPANY = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.COMPANY);
                int index_TYPE = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.TYPE);
                int index_LABEL = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.LABEL);
                int index_TITLE = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.TITLE);
                int index_DEPARTMENT = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
                int index_JOB_DESCRIPTION = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION);
                int index_SYMBOL = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.SYMBOL);
                int index_PHONETIC_NAME = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME);
                int index_OFFICE_LOCATION = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION);
                // -1 means the style column is not read, and data10 of each entry keeps its
                // initial value.
                int index_PHONETIC_NAME_STYLE = -1;
                // The style column is looked up only when StorageUtils.API_AT_LEAST_24 is set.
                // Even then getColumnIndex can return -1, and no exception is thrown.
                if (StorageUtils.API_AT_LEAST_24)
                    index_PHONETIC_NAME_STYLE = dataCur.getColumnIndex(
                            ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME_STYLE);

                do {
                    OrganizationData organizationData = new OrganizationData();
                    organizationData.setData1(dataCur.getString(index_COMPANY));
                    organizationData.setData2(dataCur.getString(index_TYPE));
                    organizationData.setData3(dataCur.getString(index_LABEL));
                    organizationData.setData4(dataCur.getString(index_TITLE));
                    organizationData.setData5(dataCur.getString(index_DEPARTMENT));
                    organizationData.setData6(dataCur.getString(index_JOB_DESCRIPTION));
                    organizationData.setData7(dataCur.getString(index_SYMBOL));
                    organizationData.setData8(dataCur.getString(index_PHONETIC_NAME));
                    organizationData.setData9(dataCur.getString(index_OFFICE_LOCATION));
                    // Copies PHONETIC_NAME_STYLE, which is DATA10, only when a column index was
                    // found above.
                    if (index_PHONETIC_NAME_STYLE >= 0)
                        organizationData.setData10(dataCur.getString(index_PHONETIC_NAME_STYLE));

                    // Entries are appended after the list's existing contents.
                    organizationDataList.add(organizationData);
                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Organizations added before the exception remain in the list.
            DebugLog.logException(logTag, "[setOrganizationData]", e);
        }
    }

    /**
     * 電話番号の取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param phoneDataList destination
     * @param firstOnly true:先頭のみ（フィールド単位、行単位）、false:全て（行単位、フィールド単位）
     */
    public static void loadPhoneData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<PhoneData> phoneDataList,
            boolean firstOnly) {
        // Same query shape as the other loaders, restricted to phone rows of one raw contact.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            // A null cursor or no phone rows adds nothing.
            if ((dataCur != null) && dataCur.moveToFirst()) {
                // NUMBER, TYPE and LABEL must exist, or the lookup throws and nothing is added.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Phone.NUMBER);

                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Phone.TYPE);

                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Phone.LABEL);

                // NORMALIZED_NUMBER (DATA4) is optional: when the cursor lacks it, getColumnIndex
                // gives -1 and the check below skips it.
                int index_data4 = dataCur.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);

                // With firstOnly true the loop condition fails after the first pass, so exactly
                // one PhoneData is added. With false, every phone row is added.
                do {
                    PhoneData curPhoneData = new PhoneData();
                    curPhoneData.setData1(dataCur.getString(index_data1));
                    curPhoneData.setData2(dataCur.getString(index_data2));
                    curPhoneData.setData3(dataCur.getString(index_data3));
                    // When the column is absent, data4 keeps the value of a freshly built
                    // PhoneData.
                    if (index_data4 >= 0)
                        curPhoneData.setData4(dataCur.getString(index_data4));

                    // Entries are appended after the list's existing contents.
                    phoneDataList.add(curPhoneData);
                } while (firstOnly == false && dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Phone entries added before the exception stay in the list.
            DebugLog.logException(logTag, "[setPhoneData]", e);
        }
    }

    /**
     * 写真の取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param photoData destination
     */
    public static void loadPhotoData(
            ContentResolver cr,
            String[] whereArgs,
            PhotoData photoData) {
        // Photo data is read from the first matching row only, into one caller-owned holder.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            // With no photo row, photoData is left as it was.
            if ((dataCur != null) && dataCur.moveToFirst()) {
                // PHOTO is DATA15, the thumbnail blob stored in the row; it is read only on the
                // fallback path below.
                int index_data15 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Photo.PHOTO);

                // PHOTO_FILE_ID is DATA14, which identifies the full-size photo file kept by the
                // provider.
                int index_data14 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Photo.PHOTO_FILE_ID);

                // The file id is read as an int and becomes the last path segment of the display
                // photo URI.
                int photoId = dataCur.getInt(index_data14);

                Uri photoUri = ContentUris.withAppendedId(
                        Uri.parse("content://com.android.contacts/display_photo"), photoId);

                // 高解像度写真を読めなければサムネイルのBLOBを使う
                try (AssetFileDescriptor photoFd = cr.openAssetFileDescriptor(photoUri, "r")) {
                    // When the descriptor is null, the stream is null as well, and neither data15
                    // nor the fallback is set.
                    try (FileInputStream is = photoFd != null ? photoFd.createInputStream() : null) {
                        if (is != null) {
                            // The buffer is sized from the descriptor's reported length and filled
                            // by repeated read calls until it is full or the stream ends.
                            byte[] buf = new byte[(int) photoFd.getLength()];
                            // off counts the bytes copied so far and is where the next read
                            // writes.
                            int off = 0;
                            int n;
                            // Example: reported length 5000; the first read returns 4096, so off
                            // becomes 4096; the next returns 904, off reaches 5000 and the loop
                            // ends. A read returning -1 or 0 also ends it.
                            while (off < buf.length && (n = is.read(buf, off, buf.length - off)) > 0) {
                                off += n;
                            }
                            // The whole buffer is stored, at the size taken from the descriptor.
                            photoData.setData15(buf);
                        }
                    }
                } catch (IOException e) {
                    // openAssetFileDescriptor declares FileNotFoundException, which is an
                    // IOException, so a missing full-size file also leads here and the thumbnail
                    // blob from the row is stored instead.
                    photoData.setData15(dataCur.getBlob(index_data15));
                }
            }
        } catch (Throwable e) {
            // Catches Throwable, so errors such as an OutOfMemoryError from a large buffer are
            // logged here and never reach the caller.
            DebugLog.logError(logTag, "[setPhotoData]" + e.toString());
        }
    }

    /**
     * 関係データの取り出し
     *
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param relationDataList destination
     */
    public static void loadRelationData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<BaseData> relationDataList) {
        // Each relation row becomes one BaseData entry.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // NAME, TYPE and LABEL are DATA1 to DATA3, stored in slots 1 to 3.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Relation.NAME);

                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Relation.TYPE);

                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Relation.LABEL);

                // Every relation row is copied, in the order the provider returns them.
                do {
                    BaseData curRelationData = new BaseData();
                    curRelationData.setData1(dataCur.getString(index_data1));
                    curRelationData.setData2(dataCur.getString(index_data2));
                    curRelationData.setData3(dataCur.getString(index_data3));

                    relationDataList.add(curRelationData);
                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Relations added before the exception remain in the list.
            DebugLog.logException(logTag, "[setRelationData]", e);
        }
    }

    /**
     * SipAddressの取り出し
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param sipAddressList destination
     */
    public static void loadSipAddressData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<BaseData> sipAddressList) {
        // Each SIP address row becomes one BaseData entry.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // SIP_ADDRESS, TYPE and LABEL are DATA1 to DATA3, matching setters 1 to 3.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS);

                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.SipAddress.TYPE);

                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.SipAddress.LABEL);

                // Every SIP row is appended; there is no firstOnly limit here.
                do {
                    BaseData curSipAddressData = new BaseData();
                    curSipAddressData.setData1(dataCur.getString(index_data1));
                    curSipAddressData.setData2(dataCur.getString(index_data2));
                    curSipAddressData.setData3(dataCur.getString(index_data3));

                    sipAddressList.add(curSipAddressData);
                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Entries added before the exception stay in the list.
            DebugLog.logException(logTag, "[setSipAddressData]", e);
        }
    }

    /**
     * 構造化された名前の取り出し
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param structuredName destination
     */
    public static void loadStructuredNameData(
            ContentResolver cr,
            String[] whereArgs,
            StructuredNameData structuredName) {
        // Fills one caller-owned name holder from the first structured name row.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            // Only the first row is read, and later structured name rows are ignored.
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // DISPLAY_NAME through PHONETIC_FAMILY_NAME are DATA1 to DATA9, and each goes into
                // the setter with the same number.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
                // Each value is stored as soon as its column is found. A missing later column
                // therefore throws after the earlier slots are already set, and leaves the
                // remaining slots unchanged.
                structuredName.setData1(dataCur.getString(index_data1));

                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                structuredName.setData2(dataCur.getString(index_data2));

                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                structuredName.setData3(dataCur.getString(index_data3));

                int index_data4 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.PREFIX);
                structuredName.setData4(dataCur.getString(index_data4));

                int index_data5 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
                structuredName.setData5(dataCur.getString(index_data5));

                int index_data6 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.SUFFIX);
                structuredName.setData6(dataCur.getString(index_data6));

                int index_data7 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME);
                structuredName.setData7(dataCur.getString(index_data7));

                int index_data8 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME);
                structuredName.setData8(dataCur.getString(index_data8));

                int index_data9 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME);
                structuredName.setData9(dataCur.getString(index_data9));
            }
        } catch (Exception e) {
            // The name holder may be partly filled when this runs.
            DebugLog.logException(logTag, "[setStructuredNameData]", e);
        }
    }

    /**
     * 構造化された住所の取り出し
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param structuredPostalDataList destination
     */
    public static void loadStructuredPostalData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<StructuredPostalData> structuredPostalDataList) {
        // Each postal row becomes one StructuredPostalData entry.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // FORMATTED_ADDRESS through COUNTRY are DATA1 to DATA10. All ten must exist, or
                // the lookup throws before any row is added.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.LABEL);
                int index_data4 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.STREET);
                int index_data5 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.POBOX);
                int index_data6 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD);
                int index_data7 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.CITY);
                int index_data8 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.REGION);
                int index_data9 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
                int index_data10 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);

                // Every postal row is copied in provider order, with each column going into the
                // setter of the same number.
                do {
                    StructuredPostalData structuredPostalData = new StructuredPostalData();
                    structuredPostalData.setData1(dataCur.getString(index_data1));
                    structuredPostalData.setData2(dataCur.getString(index_data2));
                    structuredPostalData.setData3(dataCur.getString(index_data3));
                    structuredPostalData.setData4(dataCur.getString(index_data4));
                    structuredPostalData.setData5(dataCur.getString(index_data5));
                    structuredPostalData.setData6(dataCur.getString(index_data6));
                    structuredPostalData.setData7(dataCur.getString(index_data7));
                    structuredPostalData.setData8(dataCur.getString(index_data8));
                    structuredPostalData.setData9(dataCur.getString(index_data9));
                    structuredPostalData.setData10(dataCur.getString(index_data10));

                    // Entries are appended after the list's existing contents.
                    structuredPostalDataList.add(structuredPostalData);
                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Addresses added before the exception remain in the list.
            DebugLog.logException(logTag, "[setStructuredPostalData]", e);
        }
    }

    /**
     * Webサイトの取り出し
     * @param cr ContentResolver
     * @param whereArgs rawContactIdの配列
     * @param websiteDataList destination
     */
    public static void loadWebsiteData(
            ContentResolver cr,
            String[] whereArgs,
            ArrayList<BaseData> websiteDataList) {
        // Each website row becomes one BaseData entry.
        try (Cursor dataCur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.RAW_CONTACT_ID + "=?"
                        + " AND " + ContactsContract.Data.MIMETYPE + "='"
                        + ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE + "'",
                whereArgs,
                null)) {
            if ((dataCur != null) && dataCur.moveToFirst()) {

                // URL, TYPE and LABEL are DATA1 to DATA3, stored in slots 1 to 3.
                int index_data1 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Website.URL);
                int index_data2 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Website.TYPE);
                int index_data3 = dataCur.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Website.LABEL);

                // Every website row is copied, with no firstOnly limit.
                do {
                    BaseData websiteData = new BaseData();
                    websiteData.setData1(dataCur.getString(index_data1));
                    websiteData.setData2(dataCur.getString(index_data2));
                    websiteData.setData3(dataCur.getString(index_data3));

                    websiteDataList.add(websiteData);
                } while (dataCur.moveToNext() == true);
            }
        } catch (Exception e) {
            // Websites added before the exception stay in the list.
            DebugLog.logException(logTag, "[setWebsiteData]", e);
        }
    }

}
