package com.lanretix.android.welsavio.db;

/**
 * Base of the schema classes whose enum constants define table columns. A column is written as
 * its name, its ColumnType's name and, unless NONE, its ColumnConstraint's init() text.
 */
public abstract class ColumnDefinition {

    public enum ColumnType {
        INTEGER, TEXT, BLOB
    }

    public enum ColumnConstraint {
        NONE(""),
        PRIMARY("PRIMARY KEY AUTOINCREMENT"),
        NOT_NULL("NOT NULL"),
        NOT_NULL_UNIQUE("NOT NULL UNIQUE"),
        DEFAULT_ZERO("DEFAULT 0");

        private final String init;

        ColumnConstraint(String init) {
            this.init = init;
        }

        public String init() {
            return init;
        }
    }
}
