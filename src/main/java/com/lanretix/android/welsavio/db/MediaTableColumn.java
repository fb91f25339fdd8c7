/*
 * Describes the columns of a media table as enum constants with a SQL type and a constraint. It
 * builds a CREATE TABLE statement that can leave out chosen columns.
 */
package com.lanretix.android.welsavio.db;

import com.lanretix.android.welsavio.db.ColumnDefinition.ColumnConstraint;
import com.lanretix.android.welsavio.db.ColumnDefinition.ColumnType;

public enum MediaTableColumn {
	_id(ColumnType.INTEGER, ColumnConstraint.PRIMARY),
	media_id(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
	album_id(ColumnType.TEXT, ColumnConstraint.NONE),
	title(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
	media_kind(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
	taken_date(ColumnType.TEXT, ColumnConstraint.NONE),
	taken_date_year_month(ColumnType.INTEGER, ColumnConstraint.NONE),
	size(ColumnType.INTEGER, ColumnConstraint.NONE),
	create_date(ColumnType.TEXT, ColumnConstraint.NONE),
	update_date(ColumnType.TEXT, ColumnConstraint.NONE),
	page(ColumnType.INTEGER, ColumnConstraint.NONE),
	hash(ColumnType.TEXT, ColumnConstraint.NONE);
	
	private final ColumnType type;
	private final ColumnConstraint init;
	
	MediaTableColumn(ColumnType type, ColumnConstraint init) {
		this.type = type;
		this.init = init;
	}
	
	/**
	 * Takes every constant in declaration order and skips any listed in excludes; a null excludes
	 * keeps every column. Commas are driven by the counter i rather than the loop position, so
	 * excluding _id still gives no leading comma. For example, excluding hash ends the list at
	 * "page INTEGER".
	 */
	public static String getCreateTable(final String tableName, final MediaTableColumn[] excludes) {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + tableName + "(");
        int i = 0;
        for (MediaTableColumn column : values()) {
        	if (excludes != null) {
        		for (final MediaTableColumn exclude : excludes) {
        			if (column == exclude) {
        				// Nulling the loop variable marks this column as excluded for the check
        				// below. A duplicate in excludes changes nothing, because the scan stops
        				// at the first match.
        				column = null;
        				break;
        			}
        		}
        	}
        	if (column == null) {
        		continue;
        	}
            if (i > 0) {
                sb.append(",");
            }
            sb.append(column.getCreateColumn());
            i++;
        }
        sb.append(");");
        return sb.toString();
    }
	
	String getCreateColumn() {
		// Same format as the album columns: the name, the type name, and the constraint text
		// unless the constraint is NONE.
		return name() + " " + type.name() + (init == ColumnConstraint.NONE ? "" : " " + init.init());
	}

}
