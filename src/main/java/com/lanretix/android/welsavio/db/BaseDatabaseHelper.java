/*
 * Base for SQLiteOpenHelper subclasses that open a database with the default cursor factory and
 * keep the file name they were given, so it can be read back later.
 */
package com.lanretix.android.welsavio.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * {@link SQLiteOpenHelper} の基底クラスです。
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
	/** データベースファイルの名前 */
	private final String databaseName;
	
	public BaseDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		databaseName = name;
	}
	
	protected static File childFile(File parent, String child) {
		return new File(parent, child);
	}
	
	/**
	 * Returns the name passed to the constructor unchanged.
	 */
	public String getDbFileName() {
		return databaseName;
	}
}
