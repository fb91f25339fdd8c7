/*
 * Opens processresult.db at schema version 2. It creates the two result tables the DAO uses on
 * first open, and on an upgrade from version 1 it drops RestoreMediaInfoTable. Static helpers work
 * on the database directory, taken from FileUtils.getAppDirs, where index 4 is the database
 * directory, index 2 holds an older processresult_db directory, and the subdirectories of index 0
 * are searched. listOldDatabaseFiles lists the processresult.db files in that directory.
 * migrateDatabaseDir moves the old directory's contents into it and then removes the old
 * directory.
 */
package com.lanretix.android.welsavio.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * プロセス詳細DBのヘルパーです。<br>
 */
public class ProcessResultDbHelper extends SQLiteOpenHelper {
	private static final String TAG = "l";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version the next time the
	 * database is opened.
	 */
	private static final int DB_VERSION = 2;
	
	/**
	 * コンストラクタ.
	 * @param context {@link Context} のインスタンス
	 */
	public ProcessResultDbHelper(Context context) {
		super(context, "processresult.db", null, DB_VERSION);
	}
	
	/**
	 * process_code and the sizes are declared LONG, which SQLite accepts as a type name with
	 * numeric affinity. Column names must match the strings used in ProcessResultDao.
	 */
	private void createTables(SQLiteDatabase db) {
		try {
			StringBuilder sb1 = new StringBuilder();
			sb1.append("CREATE TABLE ").append("DataTypeProcessInfoTable").append("(");
			sb1.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb1.append("process_code").append(" LONG,");
			sb1.append("module_type").append(" TEXT,");
			sb1.append("process_count").append(" INTEGER,");
			sb1.append("success_count").append(" INTEGER,");
			sb1.append("fail_count").append(" INTEGER,");
			sb1.append("process_size").append(" LONG,");
			sb1.append("success_size").append(" LONG,");
			sb1.append("error_type").append(" TEXT,");
			sb1.append("dialog_type").append(" INTEGER,");
			sb1.append("error_text").append(" TEXT,");
			sb1.append("error_code").append(" TEXT,");
			sb1.append("error_detail_info").append(" TEXT");
			sb1.append(");");
			db.execSQL(sb1.toString());
			
			StringBuilder sb2 = new StringBuilder();
			sb2.append("CREATE TABLE ").append("ValidationErrorInfoTable").append("(");
			sb2.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sb2.append("process_code").append(" LONG,");
			sb2.append("module_type").append(" TEXT,");
			sb2.append("error_type").append(" INTEGER,");
			sb2.append("error_data_info").append(" TEXT");
			sb2.append(");");
			db.execSQL(sb2.toString());
			
		} catch (SQLException e) {
			DebugLog.error(TAG, e.toString());
		}
	}
	
	/**
	 * Errors such as a missing table are logged and not rethrown, so the upgrade carries on.
	 */
	private void dropTable(SQLiteDatabase db, String tableName) {
		String sql = "DROP TABLE " + tableName;
		try {
			db.execSQL(sql);
		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
		}
	}

	/**
	 * 保存されている DB ファイルを取得します。
	 */
	public static File[] listOldDatabaseFiles(Context context) {
		try {
			// index 4: DB directory
			final File[] fs = FileUtils.getAppDirs(context)[4].listFiles(file -> {
				return isProcessResultDbFile(file);
			});
			if (fs != null) {
				return fs;
			}
		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
		}
		return new File[0];
	}

	private static boolean isProcessResultDbFile(File file) {
		// The prefix match also picks up files such as processresult.db-journal that start with
		// the database name.
		return file.isFile() && file.getName().startsWith("processresult.db");
	}

	/**
	 * True for any directory except the one whose name matches dirs[2]'s, so the search skips the
	 * old parent's own directory.
	 */
	private static boolean isSiblingDirectory(String processResultDbDirKey, File file) {
		return file.isDirectory()
				&& !processResultDbDirKey.equals(file.getName());
	}

	/**
	 * The suffix check ignores case, so DATA.DB also matches.
	 */
	private static boolean isDbFile(File file) {
		return file.isFile()
				&& file.getName().toLowerCase(Locale.JAPAN).endsWith(".db");
	}

	/**
	 * 処理結果DBの保存場所を移行します。
	 * <p>
	 * 移動には{@link File#renameTo(File)}を使用します。
	 * </p>
	 */
	public static void migrateDatabaseDir(final Context context) {
		try {
			final File[] dirs = FileUtils.getAppDirs(context);
			// When the database directory is missing, the method looks among the sibling
			// directories under dirs[0] for one that already holds a .db file. The first one found
			// replaces dirs[4] for the rest of this method.
			if (!dirs[4].exists()) {
				DebugLog.info("Not exists " + dirs[4]);
				final String sameDirName = dirs[2].getName();
				final File[] ds = dirs[0].listFiles(file -> {
					return isSiblingDirectory(sameDirName, file);
				});
				File dir = null;
				if (ds != null) {
					for (final File d : ds) {
						// Find any database file
						final File[] fs = d.listFiles(file -> {
							return isDbFile(file);
						});

						if (fs != null) {
							for (final File f : fs) {
								// The parent of a listed file is the directory d itself, so the
								// first .db file found settles the choice.
								final File p = f.getParentFile();
								if (p != null) {
									dir = p;
									break;
								}
							}
						}
						if (dir != null) {
							break;
						}

					}
				}
				if (dir != null) {
					dirs[4] = dir;
				}
				// The mkdirs result is only logged; for an adopted directory that already exists
				// it returns false.
				DebugLog.info("mkdir " + dirs[4] + " result=" + dirs[4].mkdirs());
			}

			// 旧DBディレクトリの中身を新しいDBディレクトリへ移動する
			DebugLog.debug("database dir=" + dirs[4]);
			final File dbDir = new File(dirs[2], "processresult_db");
			DebugLog.debug("old db dir=" + dbDir + " exists=" + dbDir.exists());
			final File dbFile = new File(dirs[4], "processresult.db");
			DebugLog.debug("new db file=" + dbFile + " exists=" + dbFile.exists());
			boolean moveFailed = false;
			try {
				// Moves files only when no database exists at the new location yet, so an existing
				// new database is never replaced by old files.
				if (!dbFile.exists() && dbDir.exists()) {
					final File[] fs = dbDir.listFiles();
					if (fs != null) {
						for (final File f : fs) {
							try {
								final File dst = new File(dirs[4], f.getName());
								DebugLog.debug("move\n\tfrom=" + f + " exists=" + f.exists()
										+ "\n\t  to=" + dst + " exists=" + dst.exists());
								// A file already at the target is deleted first, because renameTo
								// can fail when the destination exists.
								if (dst.exists()) {
									DebugLog.debug("Illegal delete file=" + dst);
									FileUtils.forceDelete(dst);
								}
								// renameTo reports failure by returning false rather than
								// throwing. Either a false result or an exception marks the move
								// as failed.
								final boolean moved = f.renameTo(dst);
								DebugLog.debug("move result=" + moved);
								if (!moved) {
									moveFailed = true;
								}
							} catch (final Throwable e) {
								moveFailed = true;
								DebugLog.logThrowableMessage(e, "result=false");
							}
						}
					}
				}
			} finally {
				// The old directory is kept when a move failed. Otherwise it is deleted, even when
				// the moves were skipped, so any file left in it is lost.
				if (!moveFailed && dbDir.exists()) {
					DebugLog.debug("delete old db dir=" + dbDir);
					FileUtils.forceDelete(dbDir);
				}
			}
		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.verbose(TAG, "onCreate");
		createTables(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 needs work, dropping a table from that schema. The tables
		// made by onCreate are neither created nor changed here.
		switch (oldVersion) {
		case 1:
			dropTable(db, "RestoreMediaInfoTable");
			break;
		case 2:
			break;
		default:
			break;
		}
	}
}
