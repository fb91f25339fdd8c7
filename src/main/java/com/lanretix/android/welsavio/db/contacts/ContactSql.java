/*
 * Builds SQL text for three tables (contacts, search, info) and a contact search query, and
 * normalizes phone-number strings. Each column enum holds a column type and constraint and renders
 * its own definition, and the create methods join those definitions in enum declaration order.
 * normalizePhoneNumber chains the removal helpers and the StringUtils width helpers.
 * buildSearchQuery runs its input through that chain before placing it in a LIKE pattern, so the
 * search matches on the normalized form.
 */
package com.lanretix.android.welsavio.db.contacts;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.StringUtils;

import com.lanretix.android.welsavio.db.ColumnDefinition;

public abstract class ContactSql extends ColumnDefinition {

    /**
     * Strips the ASCII hyphen-minus (escaped, so it is not read as a range inside the class) and
     * the Unicode dash, minus and prolonged-sound-mark variants listed. For example,
     * "03-1234-5678" becomes "0312345678". A null entry throws NullPointerException.
     */
    public static String removeHyphens(final String entry) {
        return entry.replaceAll("[" + "\\-" + "\u2010" + "\u2011" + "\u2013" + "\u2014" + "\u2015" + "\u2212" + "\u30FC" + "\uFF70" + "]", "");
    }

    /**
     * Removes only the ASCII space, the no-break space and the ideographic space. Tabs and other
     * whitespace are kept.
     */
    public static String removeSpaces(final String entry) {
        return entry.replaceAll("[" + " " + "\u00A0" + "\u3000" + "]", "");
    }

    /**
     * The steps run inside out: spaces go first, then toHalfWidth, then the "+81" rewrite, then
     * the digit and symbol width helpers. Hyphen removal runs last, on the output of every other
     * step.
     */
    public static String normalizePhoneNumber(final String entry) {
        return removeHyphens(StringUtils.toHalfWidthSymbols(StringUtils.toHalfWidthDigits(replaceCountryCode(StringUtils.toHalfWidth(removeSpaces(entry))))));
    }


    /**
     * Rewrites every occurrence of "+81", not just a leading one. The plus is escaped because it
     * is a regex quantifier. For example, "+819012345678" becomes "09012345678".
     */
    public static String replaceCountryCode(final String entry) {
        return entry.replaceAll("\\+81", "0");
    }

    /**
     * Emits "CREATE TABLE contacts(" followed by each column definition in enum order. The counter
     * puts a comma only before the second and later entries, so no comma trails the list.
     */
    public static String createContactsTableSql() {
        StringBuilder result = new StringBuilder();
        result.append("CREATE TABLE ");
        result.append(Table.contacts.name());
        result.append("(");
        int i = 0;
        for (ContactColumn col : ContactColumn.values()) {
            if (i > 0) result.append(",");
            result.append(col.getCreateColumn());
            i++;
        }
        result.append(");");
        return result.toString();
    }

    /**
     * This is a plain DROP TABLE with no IF EXISTS, so the contacts table must exist when the
     * statement runs.
     */
    public static String dropContactsTableSql() {
        StringBuilder result = new StringBuilder();
        result.append("DROP TABLE ");
        result.append(Table.contacts.name());
        result.append(";");
        return result.toString();
    }

    /**
     * Built the same way as the contacts table, but from the InfoColumn entries.
     */
    public static String createInfoTableSql() {
        StringBuilder result = new StringBuilder();
        result.append("CREATE TABLE ");
        result.append(Table.info.name());
        result.append("(");
        int i = 0;
        for (InfoColumn col : InfoColumn.values()) {
            if (i > 0) result.append(",");
            result.append(col.getCreateColumn());
            i++;
        }
        result.append(");");
        return result.toString();
    }

    public static String dropInfoTableSql() {
        StringBuilder result = new StringBuilder();
        result.append("DROP TABLE ");
        result.append(Table.info.name());
        result.append(";");
        return result.toString();
    }

    // Takes the first matching search row of each contact and joins it with that row and the contact.
    public static String buildSearchQuery(String kind) {
        // The pattern uses the normalized value, so a query like "+81 90-1234" searches for
        // "0901234".
        String findKind = normalizePhoneNumber(kind);
        DebugLog.debug("kind=" + kind + " findKind=" + findKind);
        StringBuilder result = new StringBuilder();
        result.append("SELECT * FROM");
        result.append(" (");
        result.append("SELECT");
        result.append(" ");
        // Picks the lowest search-row _id for each contact. Together with GROUP BY contacts_id,
        // each contact appears once even if several of its search rows match. The enum constants
        // are appended through toString, which yields the same text as name().
        result.append("min(");
        result.append(SearchColumn._id);
        result.append(")");
        result.append(" AS ");
        result.append("min_id");
        result.append(", ");
        result.append(SearchColumn.contacts_id);
        result.append(" FROM ");
        result.append(Table.search.name());
        result.append(" WHERE ");
        result.append(SearchColumn.search_name.name());
        // No String.format runs here, so "%%" reaches SQL as two literal % wildcards, which match
        // the same as one.
        result.append(" LIKE '%%");
        // Each single quote is doubled to stay inside the SQL string literal, so "O'Neil" becomes
        // 'O''Neil'. A % or _ in the input is not escaped and acts as a LIKE wildcard.
        result.append(findKind.replace("'", "''"));
        result.append("%%'");
        result.append(" GROUP BY ");
        result.append(SearchColumn.contacts_id.name());
        result.append(") AS ");
        result.append("search_result");
        // Joins back to the search table on min_id to fetch the chosen row in full. Then it joins
        // contacts on contacts_id to contacts._id. SELECT * therefore returns the columns of the
        // subquery, search and contacts, including two _id columns.
        result.append(" INNER JOIN ");
        result.append(Table.search.name());
        result.append(" ON ");
        result.append("search_result").append(".").append("min_id");
        result.append(" = ");
        result.append(Table.search.name()).append(".").append(SearchColumn._id.name());
        result.append(" INNER JOIN ");
        result.append(Table.contacts.name());
        result.append(" ON ");
        result.append("search_result").append(".").append(SearchColumn.contacts_id.name());
        result.append(" = ");
        result.append(Table.contacts.name()).append(".").append(ContactColumn._id.name());
        String sql = result.toString();
        DebugLog.debug("sql=" + sql);
        return result.toString();
    }

    public static String createSearchTableSql() {
        StringBuilder result = new StringBuilder();
        result.append("CREATE TABLE ");
        result.append(Table.search.name());
        result.append("(");
        int i = 0;
        for (SearchColumn col : SearchColumn.values()) {
            if (i > 0) result.append(",");
            result.append(col.getCreateColumn());
            i++;
        }
        result.append(");");
        return result.toString();
    }

    public static String dropSearchTableSql() {
        StringBuilder result = new StringBuilder();
        result.append("DROP TABLE ");
        result.append(Table.search.name());
        result.append(";");
        return result.toString();
    }


    public enum ItemKind {
        unknown,
        structurednames, phones, emails
    }

    public enum BackupField {
        AddressId, DataCount, BackupDate, FileBytes
    }

    public enum ContactKind {
        name,
        read,
        mail, phone
    }

    public enum ContactType {
        type01, type02, type99
    }

    public enum Table {
        contacts, search, info,
    }

    /**
     * The declaration order here sets the column order in the created table, so reordering or
     * inserting entries changes the table layout.
     */
    public enum ContactColumn {
        _id(ColumnType.INTEGER, ColumnConstraint.PRIMARY),
        display_name(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        display_item(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        sort_name(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        sort_name_collation_key(ColumnType.BLOB, ColumnConstraint.NONE),
        sort_section(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        sort_section_collation_key(ColumnType.BLOB, ColumnConstraint.NONE),
        sort_type(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        id(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO),
        custom_ringtone(ColumnType.TEXT, ColumnConstraint.NONE),
        send_to_voicemail(ColumnType.TEXT, ColumnConstraint.NONE),
        starred(ColumnType.TEXT, ColumnConstraint.NONE),
        emails(ColumnType.TEXT, ColumnConstraint.NONE),
        events(ColumnType.TEXT, ColumnConstraint.NONE),
        groups(ColumnType.TEXT, ColumnConstraint.NONE),
        ims(ColumnType.TEXT, ColumnConstraint.NONE),
        nicknames(ColumnType.TEXT, ColumnConstraint.NONE),
        notes(ColumnType.TEXT, ColumnConstraint.NONE),
        organizations(ColumnType.TEXT, ColumnConstraint.NONE),
        phones(ColumnType.TEXT, ColumnConstraint.NONE),
        relations(ColumnType.TEXT, ColumnConstraint.NONE),
        sipaddresses(ColumnType.TEXT, ColumnConstraint.NONE),
        structurednames(ColumnType.TEXT, ColumnConstraint.NONE),
        structuredpostals(ColumnType.TEXT, ColumnConstraint.NONE),
        websites(ColumnType.TEXT, ColumnConstraint.NONE);

        private final ColumnType type;
        private final ColumnConstraint init;

        private ContactColumn(final ColumnType type, final ColumnConstraint init) {
            this.type = type;
            this.init = init;
        }

        /**
         * Produces "name TYPE", adding a space and the constraint's init() text unless the
         * constraint is NONE. For example, emails gives "emails TEXT".
         */
        String getCreateColumn() {
            return name() + " " + type.name() + (this.init == ColumnConstraint.NONE ? "" : (" " + this.init.init()));
        }
    }

    /**
     * contacts_id holds a contacts._id and search_name is the column that the LIKE filter in
     * buildSearchQuery matches against.
     */
    public enum SearchColumn {
        _id(ColumnType.INTEGER, ColumnConstraint.PRIMARY),
        contacts_id(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO),
        item_type(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        search_data(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        search_name(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        item_index(ColumnType.INTEGER, ColumnConstraint.DEFAULT_ZERO);

        private final ColumnType type;
        private final ColumnConstraint init;

        private SearchColumn(final ColumnType type, final ColumnConstraint init) {
            this.type = type;
            this.init = init;
        }

        String getCreateColumn() {
            return name() + " " + type.name() + (this.init == ColumnConstraint.NONE ? "" : (" " + this.init.init()));
        }
    }

    /**
     * The info table gets an _id, a required item and an optional data column, created in this
     * order.
     */
    public enum InfoColumn {
        _id(ColumnType.INTEGER, ColumnConstraint.PRIMARY),
        item(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        data(ColumnType.TEXT, ColumnConstraint.NONE);

        private final ColumnType type;
        private final ColumnConstraint init;

        private InfoColumn(final ColumnType type, final ColumnConstraint init) {
            this.type = type;
            this.init = init;
        }

        String getCreateColumn() {
            return name() + " " + type.name() + (this.init == ColumnConstraint.NONE ? "" : (" " + this.init.init()));
        }
    }

}
