/*
 * Stores and reads backup/restore processing results in two SQLite tables through one shared
 * ProcessResultDbHelper. DataTypeProcessInfoTable holds summary rows keyed by process code and
 * module type, and ValidationErrorInfoTable holds individual validation errors. The static readers
 * turn cursors from the instance query methods into lists or counts, and they use the singleton
 * field directly, so getInstance must have been called first. Instance methods are synchronized on
 * the single DAO, so database calls through it run one at a time. Write failures are logged and
 * recorded, never thrown.
 */
package com.lanretix.android.welsavio.db;

import app.backup.modules.ModuleType;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanretix.android.welsavio.activities.datamove.data.ProcessError;
import com.lanretix.android.welsavio.activities.datamove.data.ProcessResultsData;
import com.lanretix.android.welsavio.commons.CrashReportHelper;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.preferences.BackupStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessResultDao {
	/**
	 * Created lazily by getInstance and never reset.
	 */
	private static ProcessResultDao instance;
	
	/**
	 * A readable or writable database is requested from this helper on every call instead of being
	 * kept open here.
	 */
	private ProcessResultDbHelper       helper;
	
	
	private ProcessResultDao(Context context) {
		helper = new ProcessResultDbHelper(context);
	}
	
	/**
	 * 処理結果詳細リスト
	 */
	public static List<ProcessResultsData> queryProcessResults(String processCode) {
		
		// Builds one ProcessResultsData per row for processCode, in the order the query yields
		// them. An empty list means there were no rows or the cursor was null. Unlike the other
		// static readers, this one logs, records and rethrows its failures.
		List<ProcessResultsData> processResultsDataList = new ArrayList<>();
		
    	try {
    		// If getInstance has not run, instance is null, and the resulting exception is
    		// rethrown by the outer catch.
    		Cursor cursor = instance.queryProcessCursor(processCode);
    		if (cursor == null) {
    			return processResultsDataList;
    		}
    		try {
    			if (cursor.moveToFirst()) {
                	do {
                		// Column indexes are looked up by name on every row. A missing column
                		// makes getColumnIndexOrThrow throw, which ends the read.
                		String _processCode = cursor.getString(cursor.getColumnIndexOrThrow("process_code"));
    					String moduleType = cursor.getString(cursor.getColumnIndexOrThrow("module_type"));
    					int processCount = cursor.getInt(cursor.getColumnIndexOrThrow("process_count"));
    					int successCount = cursor.getInt(cursor.getColumnIndexOrThrow("success_count"));
    					int failCount = cursor.getInt(cursor.getColumnIndexOrThrow("fail_count"));
    					long processSize = cursor.getLong(cursor.getColumnIndexOrThrow("process_size"));
    					long successSize = cursor.getLong(cursor.getColumnIndexOrThrow("success_size"));
    					// error_type holds the enum name written by insertProcessResults and is
    					// passed on as raw text.
    					String errorType = cursor.getString(cursor.getColumnIndexOrThrow("error_type"));
    					int dialogType = cursor.getInt(cursor.getColumnIndexOrThrow("dialog_type"));
    					String errorText = cursor.getString(cursor.getColumnIndexOrThrow("error_text"));
    					String errorCode = cursor.getString(cursor.getColumnIndexOrThrow("error_code"));
    					String errorDetailInfo = cursor.getString(cursor.getColumnIndexOrThrow("error_detail_info"));
    					
    					processResultsDataList.add(
    							new ProcessResultsData(_processCode,
    									moduleType, 
    									processCount, 
    									successCount, 
    									failCount, 
    									processSize, 
    									successSize, 
    									errorType, 
    									dialogType, 
    									errorText,
    									errorCode, 
    									errorDetailInfo));

                	} while (cursor.moveToNext());
    			}
    		} catch (Throwable e) {
				// Closes the cursor before rethrowing so a failing row does not leave it open. A
				// failure while closing is attached as suppressed so it does not hide the original
				// exception.
				try {
					cursor.close();
				} catch (Throwable e2) {
					e.addSuppressed(e2);
				}
				throw e;
    		}
			if (cursor != null) {
				cursor.close();
			}
        } catch (Throwable e) {
        	DebugLog.logThrowable(e);
        	CrashReportHelper.recordException("[createProcessResultsData] processCode = " + processCode, e);
        	throw e;
		}
        
        return processResultsDataList;
	}
	
	/**
	 * バリデーションエラーリストを取得.
	 */
	public static List<ProcessError> queryValidationErrorList(String processCode, ModuleType moduleType) {
		
		// Turns the validation-error rows for one process code and module type into ProcessError
		// objects. Any failure is only logged, including a null instance or a module_type name
		// that ModuleType.valueOf rejects. The rows gathered up to that point are still returned.
		final List<ProcessError> list = new ArrayList<>();
		
		try {
			Cursor cursor = instance.queryValidationCursor(processCode, moduleType);
			if (cursor == null) {
				return list;
			}
			try {
				if (cursor.moveToFirst()) {
					do {
						ProcessError processError = new ProcessError();
						processError.setProcessCode(cursor.getString(cursor.getColumnIndexOrThrow("process_code")));
						processError.setModuleType(ModuleType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("module_type"))));
						// In this table error_type is an int code written by
						// insertValidationError, so findErrorType maps it back to the enum.
						processError.setErrorType(BackupStatus.ErrorType.findErrorType(cursor.getInt(cursor.getColumnIndexOrThrow("error_type"))));
						// The stored error_data_info becomes the error's text.
						processError.setErrorText(cursor.getString(cursor.getColumnIndexOrThrow("error_data_info")));
						
						list.add(processError);
						
					} while (cursor.moveToNext());
				}
			} catch (Throwable e) {
				try {
					cursor.close();
				} catch (Throwable e2) {
					e.addSuppressed(e2);
				}
				throw e;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Throwable e) {
			DebugLog.logThrowable(e);
		}
		return list;
	}
	
	/**
	 * バリデーションエラーの種類ごとの件数を取得する.
	 */
	public static Map<BackupStatus.ErrorType, Integer> countValidationErrorTypes(String processCode, ModuleType moduleType) {
		// Counts validation errors per error type. For example, rows with codes 3, 3 and 5 give
		// findErrorType(3) mapped to 2 and findErrorType(5) mapped to 1. Failures are logged, and
		// the counts gathered so far are returned.
		final Map<BackupStatus.ErrorType, Integer> errorTypeMap = new HashMap<>();
		try {
			Cursor cursor = instance.queryValidationCursor(processCode, moduleType);
			if (cursor == null) {
				return errorTypeMap;
			}
			try {
				if (cursor.moveToFirst()) {
					// Looked up once before the loop, since every row has the same columns.
					int errorTypeIndex = cursor.getColumnIndexOrThrow("error_type");

					do {
						BackupStatus.ErrorType errorType = BackupStatus.ErrorType.findErrorType(cursor.getInt(errorTypeIndex));
						Integer count = errorTypeMap.get(errorType);
						// A type seen for the first time starts at 1; a type already in the map is
						// incremented.
						int cnt = 1;
						if (count != null) {
							cnt = count + 1;
						}
						errorTypeMap.put(errorType, cnt);

					} while (cursor.moveToNext());
				}
			} catch (Throwable e) {
				try {
					cursor.close();
				} catch (Throwable e2) {
					e.addSuppressed(e2);
				}
				throw e;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Throwable e) {
			DebugLog.logThrowable(e);
		}
		return errorTypeMap;
	}
	
	/**
	 * Creates the singleton on the first call with that call's context; later calls ignore their
	 * context argument. Synchronizing on the class makes concurrent first calls create only one
	 * instance.
	 */
	public static synchronized ProcessResultDao getInstance(Context context) {
		if (instance == null) {
			instance = new ProcessResultDao(context);
		}
		return instance;
	}
	
	/**
	 * 処理結果詳細を取得.
	 */
	public synchronized Cursor queryProcessCursor(final String processCode) {
		Cursor cursor = null;
		final SQLiteDatabase db = helper.getReadableDatabase();
		if (db == null) {
			return null;
		}
		try {
			cursor = db.query(
					"DataTypeProcessInfoTable",
					null,
					"process_code=?",
					new String[]{processCode},
					null,
					null,
					null,
					null);
		} catch (Throwable e) {
			DebugLog.logThrowable(e);
		}
		return cursor;
	}
	
	/**
	 * バリデーションエラーをエラー種別の昇順で取得.
	 */
	public synchronized Cursor queryValidationCursorSorted(String processCode, ModuleType moduleType) {
		Cursor cursor = null;
		final SQLiteDatabase db = helper.getReadableDatabase();
		if (db == null) {
			return null;
		}
		try {
			cursor = db.query(
					"ValidationErrorInfoTable",
					null,
					"process_code=?" + " AND module_type=?",
					new String[]{processCode, moduleType.name()},
					null,
					null,
					"error_type ASC",
					null);
		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
		}
		return cursor;
	}
	
	/**
	 * バリデーションエラーリストを取得.
	 */
	public synchronized Cursor queryValidationCursor(String processCode, ModuleType moduleType) {
		Cursor cursor = null;
		final SQLiteDatabase db = helper.getReadableDatabase();
		if (db == null) {
			return null;
		}
		try {
			cursor = db.query(
					"ValidationErrorInfoTable",
					null,
					"process_code=?" + " AND module_type=?",
					new String[]{processCode, moduleType.name()},
					null,
					null,
					null,
					null);
		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
		}
		return cursor;
	}
	
	/**
	 * 処理結果詳細をDBに保存.
	 */
	public synchronized void insertProcessResults(final ProcessResultsData processResultsData) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null) {
			return;
		}
		try {
			ContentValues cv = new ContentValues();
			cv.put("process_code", processResultsData.getProcessCode());
			cv.put("module_type", processResultsData.getModuleType().name());
			cv.put("process_count", processResultsData.getProcessCount());
			cv.put("success_count", processResultsData.getSuccessCount());
			cv.put("fail_count", processResultsData.getFailCount());
			cv.put("process_size", processResultsData.getProcessSize());
			cv.put("success_size", processResultsData.getSuccessSize());
			// Stored as the enum name in text, whereas the validation table stores an int code.
			cv.put("error_type", processResultsData.getErrorType().name());
			cv.put("dialog_type", processResultsData.getDialogType());
			cv.put("error_text", processResultsData.getErrorText());
			cv.put("error_code", processResultsData.getErrorCode());
			cv.put("error_detail_info", processResultsData.getErrorDetailInfo());
			
			db.insert("DataTypeProcessInfoTable", null, cv);
			
		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
			CrashReportHelper.recordException("[insertProcessResults] processResultsData = " + processResultsData, e);
		}

	}
	
	/**
	 * バリデーションエラーをDBに保存
	 */
	public synchronized void insertValidationError(String processCode, ModuleType moduleType, BackupStatus.ErrorType errorType, String errorDataInfo) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null) {
			return;
		}
		
		try {
			ContentValues cv = new ContentValues();
			cv.put("process_code", processCode);
			cv.put("module_type", moduleType.name());
			cv.put("error_type", errorType.getValue());
			cv.put("error_data_info", errorDataInfo);
			
			db.insert("ValidationErrorInfoTable", null, cv);
			
		} catch (final Throwable e) {
			CrashReportHelper.recordException("[insertValidationErrorInfo] processCode = " + processCode + ", moduleType = " + moduleType + ", errorType = " + errorType + ", errorDataInfo = " + errorDataInfo, e);
			DebugLog.logThrowable(e);
		}

	}
	
	/**
	 * バックアップ/復元結果詳細レコード全削除.
	 */
	public synchronized void removeAllRecords() {
		final SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null) {
			return;
		}
		
		try {
			db.delete(
					"DataTypeProcessInfoTable",
					null,
					null);
		} catch (final Throwable e) {
			DebugLog.warn("[removeAllDB] failed remove DataTypeProcessInfoTable" + e);
		}
		
		try {
			db.delete(
					"ValidationErrorInfoTable",
					null,
					null);
		} catch (final Throwable e) {
			DebugLog.warn("[removeAllDB] failed remove ValidationErrorInfoTable" + e);
		}

	}
	
	/**
	 * 古い処理結果詳細をDBから削除.
	 */
	public synchronized void removeOldProcessResults(final Long processCode) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null) {
			return;
		}
		
		try {
			db.delete(
					"DataTypeProcessInfoTable",
					"process_code=?",
					new String[]{processCode.toString()});
		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
			CrashReportHelper.recordException("[removeOldProcessResults] processCode = " + processCode, e);
		}

	}
	
	/**
	 * 古いバリデーションエラーをDBから削除.
	 */
	public synchronized void removeOldValidationErrors(final Long processCode) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null) {
			return;
		}
		
		try {
			db.delete(
					"ValidationErrorInfoTable",
					"process_code=?",
					new String[]{processCode.toString()});
		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
			CrashReportHelper.recordException("[removeOldValidationErrorResults] processCode = " + processCode, e);
		}

	}
	
	/**
	 * 処理サマリー情報を更新する。
	 */
	public synchronized void updateCompleteProcessResults(final ProcessResultsData processResultsData) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null) {
			return;
		}

		try {
			String whereClause = "process_code=?"
					+ " AND module_type=?";
			String[] whereArgs = {processResultsData.getProcessCode(), processResultsData.getModuleType().name()};

			ContentValues cv = new ContentValues();
			cv.put("process_count", processResultsData.getProcessCount());
			cv.put("success_count", processResultsData.getSuccessCount());
			cv.put("fail_count", processResultsData.getFailCount());
			cv.put("process_size", processResultsData.getProcessSize());
			cv.put("success_size", processResultsData.getSuccessSize());

			db.update("DataTypeProcessInfoTable", cv, whereClause, whereArgs);

		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
			CrashReportHelper.recordException("[updateCompleteProcessResults] processResultsData = " + processResultsData, e);
		}
	}
	
	/**
	 * ダイアログ表示用のエラー情報を更新する。
	 */
	public synchronized void updateProcessDialogErrorResults(final ProcessResultsData processResultsData) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null) {
			return;
		}

		try {
			String whereClause = "process_code=?"
					+ " AND module_type=?";
			String[] whereArgs = {processResultsData.getProcessCode(), processResultsData.getModuleType().name()};

			ContentValues cv = new ContentValues();
			cv.put("error_type", processResultsData.getErrorType().name());
			cv.put("dialog_type", processResultsData.getDialogType());
			cv.put("error_text", processResultsData.getErrorText());

			db.update("DataTypeProcessInfoTable", cv, whereClause, whereArgs);

		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
			CrashReportHelper.recordException("[updateProcessDialogErrorResults] processResultsData = " + processResultsData, e);
		}

	}

	/**
	 * エラーコードとエラー詳細情報を更新する。
	 */
	public synchronized void updateProcessErrorResults(final ProcessResultsData processResultsData) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		if (db == null) {
			return;
		}

		try {
			String whereClause = "process_code=?"
					+ " AND module_type=?";
			String[] whereArgs = {processResultsData.getProcessCode(), processResultsData.getModuleType().name()};

			ContentValues cv = new ContentValues();
			cv.put("error_code", processResultsData.getErrorCode());
			cv.put("error_detail_info", processResultsData.getErrorDetailInfo());

			db.update("DataTypeProcessInfoTable", cv, whereClause, whereArgs);

		} catch (final Throwable e) {
			DebugLog.logThrowable(e);
			CrashReportHelper.recordException("[updateProcessErrorResults] processResultsData = " + processResultsData, e);
		}

	}
	
}
