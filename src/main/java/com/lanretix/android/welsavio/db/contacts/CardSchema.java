/*
 * Defines the single `card` table: each column's SQL type and optional constraint, plus the
 * statements that create and drop the table. `createTableSql` walks `CardColumn.values()` in
 * declaration order, so reordering the enum reorders the table's columns. `COLUMNS` lists the six
 * value slots that multi-part rows fill in turn.
 */
package com.lanretix.android.welsavio.db.contacts;

import androidx.annotation.NonNull;

public abstract class CardSchema extends com.lanretix.android.welsavio.db.ColumnDefinition {

    /**
     * Order matters: the first non-blank part of a multi-part entry goes into the first slot, and
     * so on. The array's length caps how many parts one row can hold.
     */
    public static final CardColumn[] COLUMNS = {
        CardColumn.itemValue,
        CardColumn.itemValue2,
        CardColumn.itemValue3,
        CardColumn.itemValue4,
        CardColumn.itemValue5,
        CardColumn.itemValue6,
    };

    public enum CardTable {
        card,
    }

    public enum CardColumn {
        _id(ColumnType.INTEGER, ColumnConstraint.PRIMARY),
        itemName(ColumnType.TEXT),
        itemValue(ColumnType.TEXT),
        itemValue2(ColumnType.TEXT),
        itemValue3(ColumnType.TEXT),
        itemValue4(ColumnType.TEXT),
        itemValue5(ColumnType.TEXT),
        itemValue6(ColumnType.TEXT),
        itemLabel(ColumnType.TEXT),
        /**
         * NOT NULL means every inserted row must set `itemStyle`, including the rows that set
         * nothing else.
         */
        itemStyle(ColumnType.TEXT, ColumnConstraint.NOT_NULL),
        ;

        private final ColumnType type;
        private final ColumnConstraint init;

        CardColumn(@NonNull ColumnType type) {
            this(type, ColumnConstraint.NONE);
        }

        CardColumn(@NonNull ColumnType type, @NonNull ColumnConstraint init) {
            this.type = type;
            this.init = init;
        }

        /**
         * Yields "name TYPE", with the constraint text appended only when the constraint is not
         * `NONE`. For example, `itemName` gives "itemName TEXT".
         */
        String getCreateColumn() {
            return name() + " " + type.name() + (init == ColumnConstraint.NONE ? "" : " " + init.init());
        }
    }

    /**
     * Stored by name in `itemStyle`. `Single` marks a field with one entry. `Top`, `Middle` and
     * `Bottom` mark the first, inner and last entries of a longer group. The two `Dummy` styles
     * frame the whole list.
     */
    public enum ItemStyle {
        Single,
        Top,
        Middle,
        Bottom,
        DummyTop,
        DummyBottom,
    }

    @NonNull
    public static String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + CardTable.card.name() + "(");
        // The counter only decides whether a comma is needed. The result is "CREATE TABLE
        // card(a,b,...);" with no trailing comma.
        int i = 0;
        for (CardColumn column : CardColumn.values()) {
            if (0 < i) {
                sql.append(",");
            }
            sql.append(column.getCreateColumn());
            ++i;
        }

        return sql.append(");").toString();
    }

    @NonNull
    public static String dropTableSql() {
        // There is no IF EXISTS clause, so this throws when the table is absent; `resetTable`
        // catches that.
        return "DROP TABLE " + CardTable.card.name() + ";";
    }
}
