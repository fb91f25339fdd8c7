/*
 * Builds a throwaway SQLite file holding one contact's details as display rows, one row per shown
 * value. `queryCardCursor` reads the contact through `ContactsDbHelper`, drops and recreates the
 * `card` table, and walks `ContactField` in declaration order. For each field it turns the entries
 * into `ContentValues` with the `create*` helpers, tags each group with an `ItemStyle`, and
 * inserts them in one transaction between a `DummyTop` and a `DummyBottom` row. It then returns a
 * cursor over the table. The files sit in the app cache directory; `getDatabaseFile` names them,
 * while `closeAndDelete` and `deleteCacheFiles` remove them.
 */
package com.lanretix.android.welsavio.db.contacts;

import static com.lanretix.android.welsavio.db.contacts.CardSchema.COLUMNS;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.db.contacts.CardSchema.CardColumn;
import com.lanretix.android.welsavio.db.contacts.CardSchema.CardTable;
import com.lanretix.android.welsavio.db.contacts.CardSchema.ItemStyle;
import com.lanretix.android.welsavio.services.data.contacts.CloudGroup;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudEmailData;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudEvent;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudNote;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudOrganization;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudPhone;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudRelation;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudStructuredName;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudStructuredPostal;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudWebsite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactCardDatabase extends SQLiteOpenHelper {

    /**
     * Changing this version only triggers `resetTable`, which discards the cached rows;
     * `queryCardCursor` rebuilds them on every call anyway.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Kept so that `closeAndDelete` can remove the backing file after closing the database.
     */
    private final File databaseFile;

    public ContactCardDatabase(@NonNull Context context, @NonNull File databaseFile) {

        // Passing an absolute path as the name makes the helper open that exact file rather than
        // one in the app's default databases directory. The null factory means default cursors are
        // used.
        super(context, databaseFile.getAbsolutePath(), null, DATABASE_VERSION);
        this.databaseFile = databaseFile;
    }

    /**
     * Declaration order is the order in which sections are written to the table, because the loop
     * iterates `values()`. `nameResId` is the heading shown for each row. `link` is an HTML anchor
     * prefix, or null for plain text.
     */
    private enum ContactField {
        Name(R.string.kcs_contacts_name, null),
        Read(R.string.kcs_contacts_read, null),
        Starred(R.string.kcs_contacts_starred, null),
        Phone(R.string.kcs_contacts_phone, "<a href=\"tel:"),
        Email(R.string.kcs_contacts_email, "<a href=\"mailto:"),
        Postal(R.string.kcs_contacts_postal, null),
        Organization(R.string.kcs_contacts_organization, null),
        Event(R.string.kcs_contacts_event, null),
        Web(R.string.kcs_contacts_web, "<a href=\""),
        Note(R.string.kcs_contacts_note, null),
        Relation(R.string.kcs_contacts_relation, null),
        Group(R.string.kcs_contacts_group, null),
        ;

        final int nameResId;
        final String link;

        ContactField(int nameResId, String link) {
            this.nameResId = nameResId;
            this.link = link;
        }
    }

    /**
     * A failed drop is logged and ignored, for example when the table does not exist yet, so that
     * creation still runs.
     */
    private void resetTable(@NonNull SQLiteDatabase db) {

        try {
            db.execSQL(CardSchema.dropTableSql());
        } catch (Throwable e) {
            DebugLog.logThrowable(e);
        }

        createTable(db);
    }

    /**
     * Every call wipes and refills the table, so a cursor from an earlier call over the same
     * helper sees the new contents. The returned cursor belongs to the caller. The source cursor
     * is closed on every path once it has been obtained.
     */
    @NonNull
    public Cursor queryCardCursor(@NonNull Context context, long contactId) throws Exception {

        Cursor cursor = ContactsDbHelper.getInstance(context).getContactById(contactId);
        if (cursor == null) {
            throw new Exception("cursor null contact id error: " + contactId);
        }

        Resources resources = context.getResources();
        Gson gson = new Gson();

        List<ContentValues> fieldList = new ArrayList<>();
        SQLiteDatabase db;
        // The `finally` block below only covers the insert phase. If opening or resetting the
        // database throws, the source cursor must be closed here before rethrowing.
        try {
            db = getWritableDatabase();
            resetTable(db);
            db.beginTransaction();
        } catch (RuntimeException e) {
            cursor.close();
            throw e;
        }
        try {
            // This row sets only `itemStyle`, which satisfies the NOT NULL column; every other
            // column stays null.
            ContentValues dummyItem = new ContentValues();
            dummyItem.put(CardColumn.itemStyle.name(), ItemStyle.DummyTop.name());
            if (db.insert(CardTable.card.name(), null, dummyItem) == -1) {
                DebugLog.logWarning("insert error: " + ItemStyle.DummyTop);
            }

            // `name` survives across iterations because `Read` uses the name parsed under `Name`.
            // This works only while `Name` precedes `Read` in `ContactField`.
            CloudStructuredName name = null;
            for (ContactField nameField : ContactField.values()) {

                // The list is reused for each field and cleared here so one field's rows never
                // leak into the next field's style grouping.
                fieldList.clear();
                switch (nameField) {
                    case Name: {
                        name = ContactDataReader.readStructuredName(gson, cursor);
                        if (name != null) {
                            // Family, middle and given names are joined by spaces, with blank
                            // parts skipped. For example, family "X", middle null and given "Y"
                            // gives "X Y". A wholly blank name adds no row.
                            ContentValues fieldValue = createJoinedValues(resources, nameField, " ", null,
                                name.getFamily_name(), name.getMiddle_name(), name.getGiven_name());
                            if (fieldValue != null) {
                                fieldList.add(fieldValue);
                            }
                        }
                        break;
                    }
                    case Read: {
                        if (name != null) {
                            ContentValues fieldValue = createJoinedValues(resources, nameField, " ", null,
                                name.getPhonetic_family_name(), name.getPhonetic_middle_name(), name.getPhonetic_given_name());
                            if (fieldValue != null) {
                                fieldList.add(fieldValue);
                            }
                        }
                        break;
                    }
                    case Starred: {
                        // The starred code is mapped through `starred_ary`, and the resulting
                        // label becomes the row's value rather than its label. A blank, unparsable
                        // or out-of-range code yields "", and then no row is added.
                        final String[] starredArray = resources.getStringArray(R.array.starred_ary);
                        String starred = ContactDataReader.readStarred(cursor);
                        String label = getTypeLabel(starredArray, starred, null);
                        if (!label.isEmpty()) {
                            ContentValues fieldValue = createItemValues(resources, nameField, label,null);
                            fieldList.add(fieldValue);
                        }
                        break;
                    }
                    case Phone: {
                        ArrayList<CloudPhone> phoneList = ContactDataReader.readPhones(gson, cursor);
                        if (phoneList != null) {
                            String[] typeArray = null;
                            for (CloudPhone item : phoneList) {
                                if (StringUtils.hasText(item.getNumber())) {
                                    // The type array is loaded lazily, and only once a non-blank
                                    // entry is found, so contacts without phones never read it.
                                    if (typeArray == null) {
                                        typeArray = resources.getStringArray(R.array.phone_ary);
                                    }
                                    // The label is chosen by the numeric type code. For example,
                                    // code "2" uses `phone_ary[2]`. The entry's own label is used
                                    // only when that array slot is blank.
                                    ContentValues fieldValue = createItemValues(resources, nameField,
                                        item.getNumber(), getTypeLabel(typeArray, item.getType(), item.getLabel()));
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    case Email: {
                        ArrayList<CloudEmailData> emailList = ContactDataReader.readEmails(gson, cursor);
                        if (emailList != null) {
                            String[] typeArray = null;
                            for (CloudEmailData item : emailList) {
                                if (StringUtils.hasText(item.getAddress())) {
                                    if (typeArray == null) {
                                        typeArray = resources.getStringArray(R.array.email_ary);
                                    }
                                    ContentValues fieldValue = createItemValues(resources, nameField,
                                        item.getAddress(), getTypeLabel(typeArray, item.getType(), item.getLabel()));
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    case Postal: {
                        ArrayList<CloudStructuredPostal> postalList = ContactDataReader.readStructuredPostals(gson, cursor);
                        if (postalList != null) {
                            String[] typeArray = null;
                            // There is no blank check up front. `createJoinedValues` returns null
                            // when the postcode, city line and address line are all blank, so an
                            // empty address adds nothing.
                            for (CloudStructuredPostal item : postalList) {
                                if (typeArray == null) {
                                    typeArray = resources.getStringArray(R.array.postal_ary);
                                }
                                String cityLine = joinNonEmpty(new String[] {
                                    item.getRegion(),
                                    item.getCity(),
                                }, " ");
                                String addressLine = joinNonEmpty(new String[] {
                                    item.getStreet(),
                                    item.getNeighborhood(),
                                    item.getPobox(),
                                }, " ");
                                // The three parts become separate lines. For example, postcode
                                // "100", region "R", city "C" and street "S" give "100\nR C\nS".
                                ContentValues fieldValue = createJoinedValues(resources, nameField, "\n",
                                    getTypeLabel(typeArray, item.getType(), item.getLabel()),
                                    item.getPostcode(), cityLine, addressLine);
                                if (fieldValue != null) {
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    case Organization: {
                        ArrayList<CloudOrganization> organizationList = ContactDataReader.readOrganizations(gson, cursor);
                        if (organizationList != null) {
                            for (CloudOrganization item : organizationList) {
                                // Non-blank parts go into `itemValue` through `itemValue6` in this
                                // argument order, with blank parts taking no slot. Seven
                                // candidates compete for six slots, so when all are filled the job
                                // description is dropped. These rows carry no label.
                                ContentValues fieldValue = createMultiFieldValues(resources, nameField,
                                    item.getCompany(),
                                    item.getPhonetic_name(),
                                    item.getSymbol(),
                                    item.getOffice_location(),
                                    item.getDepartment(),
                                    item.getTitle(),
                                    item.getJob_description()
                                );
                                if (fieldValue != null) {
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    case Event: {
                        ArrayList<CloudEvent> eventList = ContactDataReader.readEvents(gson, cursor);
                        if (eventList != null) {
                            String[] typeArray = null;
                            for (CloudEvent item : eventList) {
                                // The start date is stored as the raw text read from the contact,
                                // without reformatting.
                                if (StringUtils.hasText(item.getStart_date())) {
                                    if (typeArray == null) {
                                        typeArray = resources.getStringArray(R.array.event_ary);
                                    }
                                    ContentValues fieldValue = createItemValues(resources, nameField,
                                        item.getStart_date(), getTypeLabel(typeArray, item.getType(), item.getLabel()));
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    case Web: {
                        ArrayList<CloudWebsite> webList = ContactDataReader.readWebsites(gson, cursor);
                        if (webList != null) {
                            String[] typeArray = null;
                            for (CloudWebsite item : webList) {
                                if (StringUtils.hasText(item.getUrl())) {
                                    if (typeArray == null) {
                                        typeArray = resources.getStringArray(R.array.web_ary);
                                    }
                                    ContentValues fieldValue = createItemValues(resources, nameField,
                                        item.getUrl(), getTypeLabel(typeArray, item.getType(), item.getLabel()));
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    case Note: {
                        ArrayList<CloudNote> noteList = ContactDataReader.readNotes(gson, cursor);
                        if (noteList != null) {
                            for (CloudNote item : noteList) {
                                if (StringUtils.hasText(item.getNote())) {
                                    // Notes have no type array, so their rows carry no label.
                                    ContentValues fieldValue = createItemValues(resources, nameField,
                                        item.getNote(), null);
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    case Relation: {
                        ArrayList<CloudRelation> relationList = ContactDataReader.readRelations(gson, cursor);
                        if (relationList != null) {
                            String[] typeArray = null;
                            for (CloudRelation item : relationList) {
                                if (StringUtils.hasText(item.getName())) {
                                    if (typeArray == null) {
                                        typeArray = resources.getStringArray(R.array.relation_ary);
                                    }
                                    ContentValues fieldValue = createItemValues(resources, nameField,
                                        item.getName(), getTypeLabel(typeArray, item.getType(), item.getLabel()));
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    case Group: {
                        ArrayList<CloudGroup> groupList = ContactDataReader.readGroups(gson, cursor);
                        if (groupList != null) {
                            String[] typeArray = null;
                            for (CloudGroup item : groupList) {
                                if (StringUtils.hasText(item.getTitle())) {
                                    if (typeArray == null) {
                                        typeArray = resources.getStringArray(R.array.group_ary);
                                    }
                                    ContentValues fieldValue = createItemValues(resources, nameField,
                                        item.getTitle(), getTypeLabel(typeArray, item.getGroup_visible(), null));
                                    fieldList.add(fieldValue);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // One entry is styled `Single`. Longer groups are styled first `Top`, last
                // `Bottom`, and everything between `Middle`. For example, three phones give Top,
                // Middle, Bottom. An empty field inserts nothing.
                int fieldSize = fieldList.size();
                if (fieldSize == 1) {
                    ContentValues item = fieldList.get(0);
                    item.put(CardColumn.itemStyle.name(), ItemStyle.Single.name());
                    // A failed insert is only logged; the transaction is still committed with the
                    // remaining rows.
                    if (db.insert(CardTable.card.name(), null, item) == -1) {
                        DebugLog.logWarning("insert error item=" + item.get(CardColumn.itemName.name())
                            + " value=" + item.get(CardColumn.itemValue.name()));
                    }
                } else if (1 < fieldSize) {
                    for (int idx = 0; idx < fieldSize; idx++) {
                        ContentValues item = fieldList.get(idx);
                        if (idx == 0) {
                            item.put(CardColumn.itemStyle.name(), ItemStyle.Top.name());
                        } else if ((idx + 1) < fieldSize) {
                            item.put(CardColumn.itemStyle.name(), ItemStyle.Middle.name());
                        } else {
                            item.put(CardColumn.itemStyle.name(), ItemStyle.Bottom.name());
                        }
                        if (db.insert(CardTable.card.name(), null, item) == -1) {
                            DebugLog.logWarning("insert error item=" + item.get(CardColumn.itemName.name())
                                + " value=" + item.get(CardColumn.itemValue.name()));
                        }
                    }
                }
            }

            // Closes the list, so when inserts succeed the table starts and ends with the two
            // dummy rows even for a contact with no data.
            ContentValues dummyBottomItem = new ContentValues();
            dummyBottomItem.put(CardColumn.itemStyle.name(), ItemStyle.DummyBottom.name());
            if (db.insert(CardTable.card.name(), null, dummyBottomItem) == -1) {
                DebugLog.logWarning("insert error: " + ItemStyle.DummyBottom);
            }

            // This is reached only if nothing above threw; otherwise `endTransaction` rolls every
            // insert back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            cursor.close();
        }

        // Returns all columns of all rows, with no selection or ORDER BY. The database stays open
        // for this cursor; the caller must close it.
        return db.query(CardTable.card.name(), null, null, null, null
            , null, null);
    }

    @Nullable
    private ContentValues createItemValues(
        @NonNull Resources resources, @NonNull ContactField nameField, @Nullable String value, @Nullable String label) {

        // When the field has a link prefix, the value is wrapped in an anchor. For example, Phone
        // "123" becomes <a href="tel:123">123</a>. A blank label is skipped; any other label is
        // trimmed.
        ContentValues ret = new ContentValues();
        ret.put(CardColumn.itemName.name(), resources.getString(nameField.nameResId));
        ret.put(CardColumn.itemValue.name(), (nameField.link == null
            ? value
            : (nameField.link + value + "\">" + value + "</a>")));
        if (StringUtils.hasText(label)) {
            ret.put(CardColumn.itemLabel.name(), label.trim());
        }
        return ret;
    }

    @Nullable
    private ContentValues createMultiFieldValues(
        @NonNull Resources resources, @NonNull ContactField nameField, String... values) {

        // `fieldIdx` counts only non-blank parts. For example, company "A", phonetic name null and
        // title "B" store "A" in `itemValue` and "B" in `itemValue2`. Counting stops once the
        // slots run out.
        ContentValues ret = new ContentValues();
        int fieldIdx = 0;
        for (String value : values) {
            if (StringUtils.hasText(value)) {
                if (++fieldIdx <= COLUMNS.length) {
                    ret.put(COLUMNS[fieldIdx - 1].name(), value.trim());
                } else {
                    break;
                }
            }
        }

        // The heading is added only when at least one part was stored. With no parts, null tells
        // callers to add no row.
        if (0 < fieldIdx) {
            ret.put(CardColumn.itemName.name(), resources.getString(nameField.nameResId));
            return ret;
        } else {
            return null;
        }
    }

    @Nullable
    private ContentValues createJoinedValues(
        @NonNull Resources resources, @NonNull ContactField nameField, String splitter, @Nullable String label,
        String... values) {

        // The parts are joined first, so the blank check applies to the combined text. Null is
        // returned when every part is blank.
        String value = joinNonEmpty(values, splitter);
        return StringUtils.hasText(value)
            ? createItemValues(resources, nameField, value, label)
            : null;
    }

    /**
     * Removes every cache file that matches the naming pattern, whichever contact or context
     * created it. `listFiles` gives null if the directory cannot be read. Each file's failure is
     * logged without stopping the rest.
     */
    public static void deleteCacheFiles(@NonNull Context context) {

        File[] files = context.getCacheDir().listFiles(file -> isCacheDbFile(file));
        if (files != null) {
            for (File f : files) {
                try {
                    DebugLog.logDebug("delete file=" + f + " result=" + f.delete());
                } catch (Throwable e) {
                    DebugLog.logError(e, "delete file=" + f);
                }
            }
        }
    }

    @NonNull
    public static File getDatabaseFile(@NonNull Context context, long contactId) {

        // The name combines the context's hash code and the contact id in hex. For example,
        // contact id 255 ends in "_ff.db". A leftover file is deleted first, so the helper starts
        // with a fresh database.
        File file = new File(context.getCacheDir(), String.format("aui_contacts_%x_%x.db", context.hashCode(), contactId));
        if (file.exists()) {
            boolean result = file.delete();
            DebugLog.logWarning("exists file=" + file + " delete result=" + result);
        }
        return file;
    }

    /**
     * Errors are logged rather than thrown. If creation fails, later inserts return -1 and are
     * logged as warnings.
     */
    private void createTable(@NonNull SQLiteDatabase db) {

        try {
            db.execSQL(CardSchema.createTableSql());
        } catch (Throwable e) {
            DebugLog.logThrowable(e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        createTable(db);
    }

    /**
     * Upgrade and downgrade both discard the table, since its content is rebuilt per query.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        resetTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        resetTable(db);
    }

    /**
     * `getWritableDatabase` may open the file just to close it. Close and delete are guarded
     * separately, so the delete still runs if closing fails.
     */
    public void closeAndDelete() {

        try {
            getWritableDatabase().close();
        } catch (Throwable e) {
            DebugLog.logThrowable(e);
        }

        try {
            boolean result = databaseFile.delete();
            DebugLog.logDebug("file=" + databaseFile + " delete result=" + result);
        } catch (Throwable e) {
            DebugLog.logThrowable(e);
        }
    }

    @Nullable
    private String getTypeLabel(@NonNull String[] typeArray, @Nullable String code, @Nullable String alternative) {

        if (StringUtils.hasText(code)) {
            try {
                String type = code.trim();
                int value = Integer.parseInt(type);
                if (value < 0) {
                    DebugLog.logWarning("Negative value(" + value + "): type=" + type);
                } else if (typeArray.length <= value) {
                    DebugLog.logWarning("Over value(" + value + ">= " + typeArray.length + "): type=" + type);
                } else if (StringUtils.hasText(typeArray[value])) {
                    return typeArray[value];
                } else {
                    return StringUtils.hasText(alternative)
                        ? alternative
                        : "";
                }
            } catch (Throwable e) {
                DebugLog.logError(e, "type=" + code);
            }
        }
        return "";
    }

    @Nullable
    private String joinNonEmpty(@NonNull String[] values, @Nullable String delimiter) {

        StringBuilder text = new StringBuilder();
        boolean setDelimiter = StringUtils.isNotEmpty(delimiter);
        for (String part : values) {
            if (StringUtils.hasText(part)) {
                if (setDelimiter && 0 < text.length()) {
                    text.append(delimiter);
                }
                text.append(part.trim());
            }
        }
        return text.toString();
    }

    /**
     * Only plain web links built by `createItemValues` are unwrapped; mailto and tel anchors are
     * returned unchanged.
     */
    @Nullable
    public static String stripLinkTags(@Nullable String str) {

        // ハイパーリンクのタグを取り除く
        // <a href="xxxxxxxxxxxx">
        // </a>
        if (StringUtils.isNotEmpty(str)
            && str.startsWith("<a href=\"")
            && !str.startsWith("<a href=\"mailto:")
            && !str.startsWith("<a href=\"tel:")
            && str.endsWith("</a>")) {
            // For example, <a href="x">x</a> splits into "<a href=\"x" and "x</a>", and the second
            // split then leaves "x".
            String[] array = str.split("\">");
            if (1 < array.length) {
                // Trailing empty strings are dropped by `split`. If the link text is empty, the
                // array has no elements and the original string is returned.
                array = array[1].split("</a>");
                if (0 < array.length) {
                    return array[0];
                }
            }
        }
        return str;
    }

    private static boolean isCacheDbFile(@NonNull File file) {

        // Mirrors the prefix and extension used in `getDatabaseFile`, so only files named that way
        // are matched.
        String name = file.getName();
        return name.startsWith("aui_contacts_") && name.endsWith(".db");
    }

}
