/*
 * Describes the columns of an album table as enum constants, each holding a SQL type and a
 * constraint. It builds a CREATE TABLE statement from those constants in declaration order.
 */
package com.lanretix.android.welsavio.db;

import com.lanretix.android.welsavio.db.ColumnDefinition.ColumnConstraint;
import com.lanretix.android.welsavio.db.ColumnDefinition.ColumnType;

public enum AlbumTableColumn {
	_id(ColumnType.INTEGER, ColumnConstraint.PRIMARY),
	album_id(ColumnType.TEXT, ColumnConstraint.NOT_NULL_UNIQUE),
	title(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
	album_media_id(ColumnType.TEXT, ColumnConstraint.NONE),
	album_media_count(ColumnType.INTEGER, ColumnConstraint.NONE),
	create_date(ColumnType.TEXT, ColumnConstraint.NONE),
	updated_date(ColumnType.TEXT, ColumnConstraint.NONE),
	page(ColumnType.INTEGER, ColumnConstraint.NONE);
	
	private final ColumnType type;
	private final ColumnConstraint init;
	
	AlbumTableColumn(ColumnType type, ColumnConstraint init) {
		this.type = type;
		this.init = init;
	}
	
	/**
	 * Joins the definitions of every constant with commas in declaration order, so reordering the
	 * constants reorders the table's columns. For tableName "albums" the text begins "CREATE TABLE
	 * albums(_id INTEGER", then the PRIMARY constraint's text follows, and it ends with ");".
	 */
	public static  String getCreateTable(final String tableName) {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + tableName + "(");
        int i = 0;
        for (final AlbumTableColumn column : values()) {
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
        // Builds the name, then a space and the type name, then a space and the constraint text
        // unless the constraint is NONE. For example, page gives just "page INTEGER".
        return name() + " " + type.name() + (init == ColumnConstraint.NONE ? "" : " " + init.init());
    }

}
