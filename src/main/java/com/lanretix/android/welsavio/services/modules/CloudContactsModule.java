/*
 * Backs up the device address book to a cloud server and restores it from there. For backup,
 * backupCloud first collects the contact groups. It then walks the undeleted raw contacts through
 * createBackupContactList, and ContactBackupCallback streams each non-empty contact as JSON into
 * Contacts.json. Next, info.json and Contacts.json are zipped into Contacts.zip and uploaded. For
 * restore, restoreCloud downloads that zip, reads the count from info.json, and restores groups
 * and contacts one at a time from Contacts.json. brInfo, auToken and deviceData come from the
 * first constructor, setPath, setProgressListener or applyInfo. The two volatile request fields
 * let stopProcess cancel network calls from another thread.
 */
package com.lanretix.android.welsavio.services.modules;

import app.backup.modules.ModuleListener;
import app.backup.modules.ModuleType;

import app.backup2.MediaScanListener;

import app.backupmode.ProcessHost;
import app.backupmode.CloudAwareProcess;

import app.contacts.BaseStorageUtility;
import app.contacts.ContactDataReader;
import app.contacts.ContactsHelper;
import app.contacts.PermissionGroupResolver;
import app.contacts.StorageUtils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanretix.android.ausdbackup.data.Contact;
import com.lanretix.android.ausdbackup.data.contact.GroupData;
import com.lanretix.android.ausdbackup.process.sdbackup.BackupTaskBase;
import com.lanretix.android.ausdbackup.process.sdbackup.BaseBRContacts;
import com.lanretix.android.ausdbackup.process.sdbackup.SdBackupProcessBase;
import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.AbstractDevice;
import com.lanretix.android.welsavio.commons.AnalyticsTracker;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.FileTypes;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrDownloadSynchronousRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrUploadRequest;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrUploadResponse;
import com.lanretix.android.welsavio.connection.talrino.backupaddr.BackupAddrUploadSynchronousRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.preferences.BackupStatus;
import com.lanretix.android.welsavio.preferences.BackupTarget;
import com.lanretix.android.welsavio.preferences.CloudBackupPrefs;
import com.lanretix.android.welsavio.preferences.CloudPreferences;
import com.lanretix.android.welsavio.preferences.DataMoveAccountPrefs;
import com.lanretix.android.welsavio.preferences.DialogResult;
import com.lanretix.android.welsavio.preferences.WelsavioPreferences;
import com.lanretix.android.welsavio.services.ScanRequest;
import com.lanretix.android.welsavio.services.data.contacts.CloudContacts;
import com.lanretix.android.welsavio.services.data.contacts.kinds.CloudContactsInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * アドレス帳のクラウドバックアップ・リストアを行うモジュール
 */
public class CloudContactsModule extends BaseContactsModule implements ModuleListener {
	/**
	 * Log tag, also used as the prefix of the exception message thrown by addFileToZip when a file
	 * cannot be opened.
	 */
	private static final String TAG = "j";

	// 空データ判定に使う列
	private static final String[] nameDataColumns = {
			StructuredName.FAMILY_NAME,
			StructuredName.GIVEN_NAME,
			StructuredName.MIDDLE_NAME,
			StructuredName.PREFIX,
			StructuredName.SUFFIX
	};
	/**
	 * A raw contact is skipped as empty only when isEmptyData returns true for all four column
	 * sets (name, phone, email, company), each checked under its own MIME type.
	 */
	private static final String[] phoneDataColumns = {
			Phone.NUMBER
	};
	private static final String[] emailDataColumns = {
			Email.ADDRESS
	};
	private static final String[] organizationDataColumns = {
			Organization.COMPANY
	};

	// ローカルファイルでアップロード・ダウンロードを代替するフラグ
	private boolean dummyMode = false;

	/**
	 * Needed by both backupCloud and restoreCloud. Only the first constructor or applyInfo sets
	 * it, so modules built with the other constructors must go through applyInfo first.
	 */
	private BRInfo brInfo;
	/**
	 * Token sent with every upload and download request; it can be replaced later through setPath.
	 */
	private String auToken;
	private AbstractDevice deviceData;
	private final ZipBackupModule progressHelper = new ZipBackupModule(context, this);

	/**
	 * Set just before a synchronous network call and cleared in a finally block, so it is non-null
	 * only while a call is running. volatile lets stopProcess, on another thread, see the current
	 * value.
	 */
	private volatile BackupAddrUploadSynchronousRequest uploadRequest;
	private volatile BackupAddrDownloadSynchronousRequest downloadRequest;

	/**
	 * The four states that getSizeInfo assigns from the contact count and the last-backup check.
	 */
	private static final Set excludedStates = new HashSet<BRInfo.BRInfoState>() {{
		add(BRInfo.BRInfoState.STATE_DATA_NONE);
		add(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
		add(BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR);
		add(BRInfo.BRInfoState.STATE_ADDRESS_BOOK_OVER_3000);
	}};

	/**
	 * Takes the token from the request label, the device data from its config and the BRInfo from
	 * its info. dummyMode is read from preferences once here, so a later change to that preference
	 * does not affect this instance.
	 */
	public CloudContactsModule(Context context, MediaScanListener listener, ScanRequest request) {
		super(context, listener, request);
		auToken = request.getLabel();
		deviceData = request.getConfig();
		brInfo = request.getInfo();
		dummyMode = WelsavioPreferences.getInstance(context).isContactsFileEnabled();
	}

	/**
	 * Leaves brInfo, auToken and deviceData null and dummyMode false.
	 */
	public CloudContactsModule(Context context, ProcessHost.ProcessMode mode, boolean flag) {
		super(context, mode, flag);
	}

	public CloudContactsModule(Context context) {
		super(context);
	}

	/**
	 * コンタクトのバックアップリストを作成します
	 * @param totalSize  バックアップデータ合計サイズ
	 * @param listener   コンタクト保存コールバック（nullの場合は件数のみ数える）
	 * @return 件数。中止・エラー時は -1
	 */
	private long createBackupContactList(long totalSize, SdBackupProcessBase.ProgressListener listener) {
		// Has two modes. With a listener it builds and hands over each non-empty contact and stops
		// past 3000. With a null listener it only counts, with no cap, as getSizeInfo does. It
		// returns -1 on stop, error state, a listener refusal or any exception.
		final long startTime = System.currentTimeMillis();
		DebugLog.debug(TAG, "[createBackupCloudContactList] start:" + startTime);
		// onStart is only consulted when a listener exists; a refusal aborts before the contacts
		// provider is queried.
		if (listener!=null && !listener.onStart(totalSize)) {
			return -1L;
		}
		long count = 0;
		ContentResolver resolver = context.getContentResolver();
		Cursor rawContactsCursor = null;
		try {
			// The projection is null so the cursor holds every RawContacts column, because
			// buildContactFromCursor reads the contact from this same cursor row.
			rawContactsCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED + "=0", null, null);
			if(null != rawContactsCursor) {
				if (rawContactsCursor.moveToFirst()) {
					final int indexRawContactId = rawContactsCursor.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
					DebugLog.debug(TAG, "[createBackupCloudContactList] Contacts count:" + rawContactsCursor.getCount());
					do {
						// Checked once per row. The early return still passes through the finally
						// block, so the cursor is closed.
						if (isStopRequested()||isErrorState()) {
							invalidateSuccess();
							return -1;
						}
						long rawId = rawContactsCursor.getLong(indexRawContactId);
						// Skipped rows do not raise count and do not trigger progress or item
						// callbacks.
						if(ContactDataReader.isEmptyData(resolver, rawId, nameDataColumns, StructuredName.CONTENT_ITEM_TYPE, false)
								&&ContactDataReader.isEmptyData(resolver, rawId, phoneDataColumns, Phone.CONTENT_ITEM_TYPE, false)
								&&ContactDataReader.isEmptyData(resolver, rawId, emailDataColumns, Email.CONTENT_ITEM_TYPE, false)
								&&ContactDataReader.isEmptyData(resolver, rawId, organizationDataColumns, Organization.CONTENT_ITEM_TYPE,false)) {
							DebugLog.debug(TAG, "[createBackupCloudContactList] empty data rawId:" + rawId);
							continue;
						}
						count++;
						DebugLog.debug(TAG, "[createBackupCloudContactList] not empty data rawId:" + rawId);
						// 進捗
						if(listener!=null && count > 3000) {
							break;
						}
						if(listener!=null && !listener.onProgress(count, totalSize)) {
							count = -1L;
							break;
						}
						Contact contact = null;
						if (listener != null) {
							// The Contact is only built in listener mode, so counting mode skips
							// the per-contact data reads.
							contact = buildContactFromCursor(rawContactsCursor, true);
						}
						if(listener!=null && !listener.onItemResult(contact, count, totalSize)) {
							count = -1L;
							break;
						}
					}while(rawContactsCursor.moveToNext());
				}
			}
		}catch(Exception e) {
			DebugLog.error(TAG, "[createBackupCloudContactList]",e);
			count = -1L;
		}finally {
			try{
				if(rawContactsCursor!=null) {
					rawContactsCursor.close();
				}
			}catch(Exception e) {
				DebugLog.error(TAG, "[createBackupCloudContactList]",e);
				count = -1L;
			}
		}
		long endTime = System.currentTimeMillis();
		DebugLog.debug(TAG, "createBackupCloudContactList end:" + (endTime - startTime) + " msec");
		return count;
	}

	/**
	 * Records an analytics event for a failed upload, labelled with processName and the given
	 * reason.
	 */
	private void notifyUploadError(String reason) {
		AnalyticsTracker.logAndTrackEvent(
				"【Imp】auサーバーに預ける（エラーあり）",
				String.format("【%s】", processName),
				reason);
	}

	private void notifyRestoreError(String reason) {
		AnalyticsTracker.logAndTrackEvent(
				"【Imp】auサーバーから戻す＿完了（エラーあり）",
				String.format("【%s】", processName),
				reason);
	}

	/**
	 * Starts a new entry and copies the file into it in 1 KB chunks. The entry is closed by the
	 * next putNextEntry call or by finish on the stream. Any failure propagates to backupCloud's
	 * catch, which reports BU-02.
	 */
	private void addFileToZip(File file, String entryName, ZipOutputStream out) throws Exception {
		byte[] buf = new byte[1024];
		out.putNextEntry(new ZipEntry(entryName));
		try (InputStream in = BaseStorageUtility.openInputStream(file)) {
			try (BufferedInputStream bfis = in != null ? new BufferedInputStream(in) : null) {
				// BaseStorageUtility.openInputStream may return null; that case becomes an
				// exception here instead of an empty entry.
				if (bfis == null) {
					throw new Exception(TAG + "#file2zip cannot open file=" + file);
				}
				int len;
				while ((len = bfis.read(buf)) >= 0) {
					out.write(buf, 0, len);
				}
				out.flush();
			}
		}
	}

	/**
	 * アドレス帳の最終更新時刻を取得
	 * @return 最終更新時刻
	 */
	private long getLastUpdateTime() {
		// Appends "limit 1" to the descending sort order so only the newest Data row is read. It
		// returns 0 when there are no rows or when the query fails. In getSizeInfo, 0 means any
		// recorded completion time counts as newer.
		long time = 0;
		try (Cursor data = queryContactData(context, null, ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC limit 1")) {
			if (data != null) {
				if (data.moveToFirst()) {
					time = data.getLong(data.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP));
				}
			}
		} catch (Exception e) {
			DebugLog.error(TAG, "[getBackupCloudContactLastUpdateTime]", e);
		}
		return time;
	}

	/**
	 * ZIP内の指定名のエントリを読み込むリーダーを開きます
	 * @return エントリが存在しない場合は null
	 */
	private com.google.gson.stream.JsonReader openEntryReader(ZipFile zipFile, String entryName) throws IOException {
		// Scans the entries in order and returns a UTF-8 reader for the first non-directory entry
		// whose name matches exactly. The caller closes it; try-with-resources accepts the null
		// returned for a missing entry.
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (!entry.isDirectory() && TextUtils.equals(entry.getName(), entryName)) {
				return new com.google.gson.stream.JsonReader(new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8));
			}
		}
		return null;
	}

	/**
	 * Dataテーブルを指定MIMEタイプで検索します
	 */
	private static Cursor queryContactData(Context context, List<String> mimeTypes, String sortOrder) {
		// Builds one parenthesised OR clause, for example "(mimetype=? OR mimetype=?)" for two
		// non-empty types, with the types as arguments. Empty types are dropped. With a null or
		// all-empty list, no mimetype clause is added and args stays null.
		ArrayList<String> selections = new ArrayList<>();
		ArrayList<String> selectionArgs = new ArrayList<>();
		if (mimeTypes != null) {
			ArrayList<String> mimeSelections = new ArrayList<>();
			ArrayList<String> mimeArgs = new ArrayList<>();
			for (String mimeType : mimeTypes) {
				if (StringUtils.isNotEmpty(mimeType)) {
					mimeSelections.add("mimetype=?");
					mimeArgs.add(mimeType);
				}
			}
			if (mimeSelections.size() > 0) {
				selections.add(String.format("(%s)", StringUtils.join(mimeSelections, " OR ")));
				selectionArgs.addAll(mimeArgs);
			}
		}
		String[] args = selectionArgs.size() > 0 ? selectionArgs.toArray(new String[0]) : null;
		String selection = StringUtils.join(selections, " AND ");
		return context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, args, sortOrder);
	}

	/**
	 * Downloads Contacts.zip into the backup directory and returns the file named by the
	 * response's top file info. On any thrown error, or when no file results, the backup directory
	 * is deleted before returning. A non-null result therefore always still has its directory.
	 */
	private File downloadContactsFile() throws HttpRequestException {
		if (dummyMode) {
			return dummyDownloadContactsFile();
		}
		File backupDir = getBackupDir();
		File file = null;
		try {
			BackupAddrDownloadRequest request = new BackupAddrDownloadRequest(context);
			request.setAuToken(auToken);
			request.setType(FileTypes.ADDRESS_BOOK2);
			request.setDeviceData(deviceData);
			request.setDownLoadDirPath(backupDir.getAbsolutePath());
			request.setDownLoadFileName("Contacts.zip");
			// Assigned before run() so that stopProcess can cancel it while it blocks; the finally
			// block clears it on every exit.
			downloadRequest = new BackupAddrDownloadSynchronousRequest(request, WelsavioPreferences.getInstance(context).getSocketTimeout());
			BackupAddrDownloadResponse response = (BackupAddrDownloadResponse) downloadRequest.run();
			if (response != null && response.isSuccess()) {
				BackupAddrDownloadResponse.FileInfo info = response.getTopFileInfo();
				if (info != null) {
					String path = response.getDownloadedFilePath(info.getName());
					if (StringUtils.isNotEmpty(path)) {
						file = new File(path);
					}
				}
			}
		} catch (Throwable e) {
			BackupTaskBase.deleteRecursively(backupDir);
			throw e;
		} finally {
			downloadRequest = null;
		}
		// A null file means the request failed or returned no usable path.
		if (file == null) {
			// 何か悪くてファイルをダウンロードできなかった時を想定
			BackupTaskBase.deleteRecursively(backupDir);
		}
		return file;
	}

	/**
	 * 外部ファイル領域に置かれたコンタクトのバックアップファイルを取得します
	 * @return File コンタクトのバックアップファイル
	 */
	private File dummyDownloadContactsFile() {
		// Mirrors a real download: copies Contacts.zip from the app's external files directory
		// into the backup directory. It returns null if the source is missing or the copy fails;
		// on copy failure the backup directory is deleted as well.
		File returnFile = null;
		File externalFile =context.getExternalFilesDir(null);
		File dummyDataFile = new File(externalFile, "Contacts.zip");

		if(!dummyDataFile.exists()){
			return null;
		}

		File backupDir = getBackupDir();//一時ファイルの保存場所
		File backupFile= new File(backupDir, "Contacts.zip");

		try {
			StorageUtils.copyFile(dummyDataFile,backupFile);
			returnFile = backupFile;

		} catch (Exception e) {
			DebugLog.error(TAG, "[dummyDownloadCloudContactsFile]", e);
			// 何か悪くてファイルをダウンロードできなかった時を想定
			BackupTaskBase.deleteRecursively(backupDir);
		}

		return returnFile;

	}

	/**
	 * コンタクトのバックアップファイルを外部ファイル領域にコピーします
	 * @return コピーに成功した場合 true
	 */
	private boolean dummyUploadContactsFile(File file, long count) {
		// Returns false when the source file does not exist or the copy throws an IOException.
		if (file.exists()) {
			File externalFile = context.getExternalFilesDir(null);
			File dummyDataFile = new File(externalFile, "Contacts.zip");
			try {
				StorageUtils.copyFile(file, dummyDataFile);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * コンタクトファイルのアップロードを行います
	 * @param count 連絡先数
	 * @param file 連絡先を格納したZIPファイル
	 * @return アップロードに成功した場合 true
	 * @exception HttpRequestException
	 */
	private boolean uploadContactsFile(File file, long count) throws HttpRequestException {
		// Returns true only for a non-null successful response. Failure responses may also log the
		// 01005 code or report BU-01 for cloud storage shortage, but the return value stays false
		// either way.
		if (dummyMode) {
			return dummyUploadContactsFile(file,count);
		}
		boolean result;
		try {
			final String path = file.getAbsolutePath();
			// ProcessMode.Auto is sent as "auto"; every other mode is sent as "manual".
			final String backupMode = getMode() == ProcessHost.ProcessMode.Auto ? "auto" : "manual";
			BackupAddrUploadRequest request = new BackupAddrUploadRequest(context);
			request.setAuToken(auToken);
			request.setName(file.getName());
			request.setType(FileTypes.ADDRESS_BOOK2);
			request.setUploadMode(backupMode);
			request.setDeviceData(deviceData);
			request.setBackupDate(System.currentTimeMillis());
			request.setDataCount(count);
			request.setFilePath(path);
			// Stored in the volatile field before run() so stopProcess can cancel the upload.
			uploadRequest = new BackupAddrUploadSynchronousRequest(request,
					WelsavioPreferences.getInstance(context).getSocketTimeout());
			BackupAddrUploadResponse response = (BackupAddrUploadResponse) uploadRequest.run();
			result = response != null && response.isSuccess();

			if (!result) {
				if (response != null && response.code.equals("01005")) {
					AnalyticsTracker.trackEvent("【Imp】アドレス帳のアップロード", "【エラーコード】", "【エラーコード01005】");
				}

				if (response != null && response.isStorageError()) {
					// クラウドストレージの容量不足
					this.onResult("BU-01", 0);
				}
			}
		} finally {
			uploadRequest = null;
		}
		return result;
	}

	/**
	 * アドレス帳のバックアップを実行します
	 */
	public void backupCloud() {
		// The order is: collect groups, write Contacts.json, write info.json, zip both, then
		// upload. Each failure path records its own result and analytics reason. The outer finally
		// resets progress and deletes the temporary directory on every exit.
		File tmpdir = null;

		DialogResult failureResult = null;
		ArrayList<String> validity = new ArrayList<>();
		//進捗
		statusListener.onMessage(formatMessage(BackupTarget.ADDRESS_BOOK.getName()));

		long total = brInfo.getSize();
		int digest = brInfo.getCount();
		// Writing contacts fills up to 80% of the progress bar; for example, total=102400 gives
		// scaleBase=81920.
		long scaleBase = (long) (total * 0.8);
		notifyProgress(ModuleType.ADDRESS_BOOK, digest, total, total);

		try {
			// Contacts.json, info.json and Contacts.zip are all created in this directory, so
			// deleting it in the outer finally removes all three.
			tmpdir = getBackupDir();

			File backupZip;
			File zipFile;
			File jsonFile;
			Gson gson;
			CloudContactsInfo info;
			try {
				backupZip = new File(FileUtils.resolvePath(tmpdir, "Contacts.zip"));
				DebugLog.debug(TAG, "write json file:" + backupZip.getAbsolutePath());
				zipFile = new File(backupZip.getPath());
				File baseDir = zipFile.getParentFile();
				jsonFile = new File(baseDir, "Contacts.json");
				gson = new Gson();
				info = new CloudContactsInfo();
			} catch (Throwable e) {
				DebugLog.warn(TAG, "[backupCloud]", e);
				onResult("BU-02", -1);
				sendFreeSpaceError(CloudAwareProcess.CloudProcessType.CLOUD_BACKUP);
				BackupTaskBase.deleteRecursively(tmpdir);
				notifyUploadError("テンポラリファイル準備エラー");
				return;
			}
			int successCount;
			try {
				try (FileWriter writer = new FileWriter(jsonFile);
						com.google.gson.stream.JsonWriter jsonWriter = new com.google.gson.stream.JsonWriter(writer)) {
					final List groups = new ArrayList<GroupData>();
					DebugLog.debug(TAG, "[backupCloud] backupGroups");
					// Groups are gathered first so that each contact's group memberships can be
					// resolved during writing. If forEachGroup fails, the method returns silently,
					// and the finally blocks still run.
					if (!forEachGroup(new BaseBRContacts.GroupBackupListener() {
						@Override
						public boolean accept(GroupData groupData) {
							groups.add(groupData);
							return true;
						}
					})) {
						DebugLog.debug(TAG, "[backupCloud] backupGroups failed");
						return;
					}
					// jsonWriter only emits the surrounding "[" and "]". The callback writes each
					// contact object straight to the same FileWriter and adds its own commas, so
					// the result is one JSON array.
					jsonWriter.beginArray();
					ContactBackupCallback callback = new ContactBackupCallback(
							scaleBase,
							total,
							groups,
							validity,
							gson,
							writer,
							info
					);
					// The returned count includes contacts that later fail validation; those are
					// only subtracted in successCount.
					final long count = createBackupContactList(total, callback);

					// A negative count means a stop, an error state, or a write failure inside the
					// callback. Two analytics reasons are sent: "0件" and either a user stop or a
					// temp-file error.
					if (count < 0) {
						//キャンセル
						jsonWriter.endArray();
						DebugLog.debug(TAG, "[backupCloud] createBackupCloudContactList failed");
						failureResult = new DialogResult(DialogResult.DialogErrorType.NO_DATA);
						notifyUploadError("0件");
						recordResults(1, false);
						notifyUploadError(!isStopRequested() ? "テンポラリーファイルエラー" : "ユーザによる中止");
						return;
					} else if (count > 3000) {
						jsonWriter.endArray();
						validity.clear();
						DebugLog.debug(TAG, "[backupCloud] createBackupCloudContactList failed for over count");
						//エラー
						failureResult = new DialogResult(DialogResult.DialogErrorType.ADDRESS_OVER_COUNT);
						recordResults(1, false);
						notifyUploadError("3000件超え");
						return;
					}
					jsonWriter.endArray();
					jsonWriter.flush();
					// Closed explicitly so Contacts.json is complete on disk before its length is
					// read and it is zipped; the later close by try-with-resources is harmless.
					jsonWriter.close();

					// Example: a backup count of 120 with 3 rejected names gives successCount=117,
					// the count that is uploaded and recorded.
					successCount = info.getBackupCount() - validity.size();
					DebugLog.log("total=" + info.getBackupCount() + " success=" + successCount + " error=" + validity.size());
					if (successCount > 0) {
						// クラウドファイルサイズはjsonファイルのサイズとする
						info.addSize(jsonFile.length());
						// Written as a one-element array, because restoreCloud reads info.json
						// with beginArray, one object, then endArray.
						File infoFile = new File(zipFile.getParentFile(), "info.json");
						try (Writer infoWriter = new FileWriter(infoFile)) {
							List<CloudContactsInfo> infoList = new ArrayList<CloudContactsInfo>();
							infoList.add(info);
							infoWriter.write(gson.toJson(infoList));
							infoWriter.flush();
						}

						// Entry names match the "info.json" and "Contacts.json" lookups that
						// restoreCloud does through openEntryReader.
						try (ZipOutputStream outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
							addFileToZip(infoFile, infoFile.getName(), outputStream);
							addFileToZip(jsonFile, jsonFile.getName(), outputStream);
							outputStream.finish();
						}
					}
					if (validity.size() > 0) {
						DebugLog.info(TAG, "[backupCloud] validation error");
						callback.reportValidationErrors();
					}
					// Progress is held at the 80% mark while the upload runs.
					setTotalSize(scaleBase);

					DebugLog.debug(TAG, "[backupCloud] write json complete");
				}
			} catch (Throwable e) {
				DebugLog.warn(TAG, "[backupCloud]", e);
				onResult("BU-02", -1);
				sendFreeSpaceError(CloudAwareProcess.CloudProcessType.CLOUD_BACKUP);
				notifyUploadError("テンポラリーファイルエラー");
				return;
			} finally {
				// Runs on every exit from the writing step, including the early returns. Each
				// rejected name is stored as a validation error under the auto or manual backup
				// type, and all of them are counted as failures.
				final CloudBackupPrefs cloudBackupPrefs = CloudBackupPrefs.getInstance(context);
				for (String name : validity) {
					cloudBackupPrefs.markValid(
							isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP,
							processKey,
							ModuleType.ADDRESS_BOOK,
							BackupStatus.ErrorType.VALID_STR_ERROR,
							name);
				}
				if (validity.size() > 0) {
					recordResults(validity.size(), false);
				}
			}

			// These checks come after writing because a stop or an error can be flagged while
			// contacts are being written.
			if (isStopRequested()) {
				notifyUploadError("ユーザによる中止");
				return;
			}
			if (isErrorState()) {
				//エラー（エラー処理済み）
				return;
			}
			// Nothing is uploaded when every contact failed validation; note that the zip is only
			// built when successCount is positive.
			if (successCount <= 0) {
				DebugLog.verbose(TAG, "[backupCloud] json count 0");
				notifyUploadError("バリデーションエラーにより0件");
				return;
			}
			try {
				// Only validated contacts are reported as the data count.
				if(!uploadContactsFile(backupZip, successCount)) {
					recordResults(successCount, false);
					notifyUploadError("アップロード時のエラー");
					return;
				}
				CloudPreferences cloudPreferences = CloudPreferences.create(context);
				// brInfo's count is stored as the last completed hash together with the current
				// time. getSizeInfo compares both against the address book to mark the next backup
				// as already completed.
				cloudPreferences.setLastCompletedLongHash(ModuleType.ADDRESS_BOOK, digest);
				cloudPreferences.setLastCompletedTime(ModuleType.ADDRESS_BOOK, System.currentTimeMillis());

				recordResults(successCount, true);
			}catch (HttpRequestException e) {

				e.printStackTrace();
				recordResults(successCount, false);

				notifyUploadError("アップロード時のエラー");
			}
		} finally {
			// Runs on every exit. It sends an analytics event for validation errors in auto mode
			// and stores any failure dialog result under the matching backup type.
			if (isAutoMode() && validity.size() > 0) {
				AnalyticsTracker.logAndTrackEvent(
						"【Imp】自動お預かり個別エラー",
						"【アドレス帳_バリデーションエラー】",
						String.valueOf(validity.size()));
			}
			if (failureResult != null) {
				CloudBackupPrefs.getInstance(context).updateDetail(
						isAutoMode() ? BackupStatus.BackupType.AUTO_BACKUP : BackupStatus.BackupType.MANUAL_BACKUP,
						processKey,
						ModuleType.ADDRESS_BOOK, failureResult);
			}
			// Restores the full total that progress was scaled down from while writing.
			setTotalSize(total);
			BackupTaskBase.deleteRecursively(tmpdir);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// 処理なし
	}

	/**
	 * 渡されたBRInfo情報からコンタクトの比較用情報を含むBRInfoを生成して返します
	 * @return BRInfo
	 */
	@Override
	public BRInfo applyInfo(BRInfo info) {
		// Reuses a ContactsBRInfo as is, or copies a plain BRInfo into a new empty one. A count of
		// 0 or less adds STATE_DATA_NONE and returns without a permission check.
		DebugLog.debug(TAG, "[getRestoreCloudInfo] brInfo:" + info);
		ContactsBRInfo result = (info instanceof ContactsBRInfo)
				? (ContactsBRInfo) info : (ContactsBRInfo) createEmptyBRInfo();
		if (info != null && !(info instanceof ContactsBRInfo)) {
			result.copyFrom(info);
		}
		if (result.getCount() <= 0) {
			result.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
			return result;
		}

		// Without contacts permission the caller's original object is returned unchanged, and
		// brInfo is not updated.
		if (!checkContactsPermission(info)) {
			return info;
		} else {
			applyAccountState(result);
		}

		// Only this path stores the result, so restoreCloud and backupCloud later use this info.
		brInfo = result;
		return result;
	}

	/**
	 * バックアップ対象のコンタクトの数を取得する
	 *
	 * @return int コンタクトの数
	 */
	public synchronized int countBackupContacts() {
		// Applies the same empty-contact filter as createBackupContactList, without a cap or
		// callbacks. A stop, an error state and an exception all return 0, which cannot be told
		// apart from an empty address book.
		ContentResolver resolver = context.getContentResolver();
		int count = 0;
		try {
			try (Cursor raw = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DELETED + "=0", null, null)) {
				if (raw != null) {
					if (raw.moveToFirst()) {
						final int indexRawContactId = raw.getColumnIndexOrThrow(ContactsContract.RawContacts._ID);
						do {
							if (isStopRequested() || isErrorState()) {
								invalidateSuccess();
								return 0;
							}
							long rawId = raw.getLong(indexRawContactId);
							if (ContactDataReader.isEmptyData(resolver, rawId, nameDataColumns, StructuredName.CONTENT_ITEM_TYPE, false)
									&& ContactDataReader.isEmptyData(resolver, rawId, phoneDataColumns, Phone.CONTENT_ITEM_TYPE, false)
									&& ContactDataReader.isEmptyData(resolver, rawId, emailDataColumns, Email.CONTENT_ITEM_TYPE, false)
									&& ContactDataReader.isEmptyData(resolver, rawId, organizationDataColumns, Organization.CONTENT_ITEM_TYPE, false)) {
								DebugLog.debug(TAG, "[createBackupCloudContactCount] empty data rawId:" + rawId);
								continue;
							}
							count++;
							DebugLog.debug(TAG, "[createBackupCloudContactCount] not empty data rawId:" + rawId);
						} while (raw.moveToNext());
					}
				}
			}
		} catch (Exception e) {
			DebugLog.error(TAG, "[createBackupCloudContactCount]", e);
			return 0;
		}
		return count;
	}

	@Override
	public BRInfo getCountInfo() {
		// Only the permission state is set here; the count is left as createEmptyBRInfo provides
		// it.
		BRInfo info = (ContactsBRInfo) createEmptyBRInfo();
		if (!checkContactsPermission(info)) {
			info.addState(BRInfo.BRInfoState.STATE_NEED_CONTACTS_PERMISSION);
		}
		return info;
	}

	/**
	 * バックアップ対象の情報を取得します
	 * @return BRInfo バックアップ対象の情報
	 */
	@Override
	public BRInfo getSizeInfo() {
		// Returns the empty info unchanged when contacts permission is missing; otherwise it
		// counts contacts and sets the size and state.
		BRInfo info = (ContactsBRInfo)createEmptyBRInfo();
		if (!checkContactsPermission(info)) {
			return info;
		}

		// アドレス帳の最終更新時刻を取得
		long lastUpdateTimeStamp = getLastUpdateTime();
		// 前回バックアップ完了時刻の取得
		CloudPreferences cloudPreferences = CloudPreferences.create(context);
		long lastCompletedTime = cloudPreferences.getLastCompletedTime(ModuleType.ADDRESS_BOOK);
		DebugLog.debug(TAG, "[getBackupCloudInfo] lastUpdateTimeStamp:" + lastUpdateTimeStamp);
		DebugLog.debug(TAG, "[getBackupCloudInfo] lastUpdateTimeStamp:" + new Date(lastUpdateTimeStamp));
		DebugLog.debug(TAG, "[getBackupCloudInfo] lastCompletedTime =" + lastCompletedTime);
		DebugLog.debug(TAG, "[getBackupCloudInfo] lastCompletedTime =" + new Date(lastCompletedTime));

		// コンタクト数の取得
		int contactNum = (int) createBackupContactList(0L, null);
		info.setCount(contactNum);
		DebugLog.debug(TAG, "[getBackupCloudInfo] contactNum=" + contactNum);

		// Size is estimated at 1024 bytes per contact; for example, 250 contacts give 256000.
		long size = contactNum * 1024L;
		info.setSize(size);
		info.setFirstSize(size);
		DebugLog.debug(TAG, "[getBackupCloudInfo] size=" + size);
		int count = info.getCount();
		if (count == 0) {
			info.addState(BRInfo.BRInfoState.STATE_DATA_NONE);
		} else if (count > 3000) {
			info.addState(BRInfo.BRInfoState.STATE_ADDRESS_BOOK_OVER_3000);
		} else if (count < 0) {
			info.setCount(0);
			info.setSize(0L);
			info.setFirstSize(0L);
			info.addState(BRInfo.BRInfoState.STATE_DATA_CONFORM_ERROR);
		} else {
			long lastSavedCount = cloudPreferences.getLastCompletedLongHash(ModuleType.ADDRESS_BOOK, 0L);
			DebugLog.debug(TAG, "[getBackupCloudInfo] lastSavedCount=" + lastSavedCount);

			// Example: a last saved count of 250, a current count of 250, and a completion time
			// later than the newest contact update give STATE_BACKUP_COMPLETED. Any contact edit
			// after the backup makes the update time newer and drops this state.
			if (lastSavedCount != 0 && count == lastSavedCount && lastCompletedTime > lastUpdateTimeStamp) {
				//前回バックアップ完了
				info.addState(BRInfo.BRInfoState.STATE_BACKUP_COMPLETED);
			}
		}
		return info;
	}

	@Override
	public void setPath(String path) {
		// The given path is stored as the token for later requests.
		this.auToken = path;
	}

	@Override
	public void setProgressListener(AbstractDevice config) {
		// The given config is stored as the device data sent with later requests.
		this.deviceData = config;
	}

	/**
	 * アドレス帳のリストアを実行します
	 */
	public void restoreCloud() {
		// brInfo supplies the total size and expected count used for progress, so it must have
		// been set through the first constructor or applyInfo.
		if (brInfo == null) {
			throw new IllegalArgumentException();
		}

		statusListener.onMessage(getTitleForType(BackupTarget.ADDRESS_BOOK.getName(), BackupTarget.ADDRESS_BOOK.toModuleType()));

		// The restore is abandoned before downloading when any permission in this group is denied.
		if (PermissionGroupResolver.getDeniedPermissions(context, 2) != null) {
			notifyRestoreError("パーミッション不許可");
			return;
		}

		// With no saved account, the account name and type stay null and are passed that way to
		// the group and contact restores.
		final BaseBRContacts.AccountInfo mAccount = DataMoveAccountPrefs.create(context).getContactsAccount();
		final String accountName = mAccount == null ? null : mAccount.getAccountName();
		final String accountType = mAccount == null ? null : mAccount.getAccountType();
		final long total = brInfo.getSize();
		final int digest = brInfo.getCount();

		//進捗
		notifyProgress(ModuleType.ADDRESS_BOOK, digest, total, total);

		File fs = null;
		try {
			//ダウンロード
			try {
				// On an HttpRequestException, no result code is set when the process was already
				// aborted. Type 3 is reported as BU-02; any other type as BU-06 with an analytics
				// reason.
				fs = downloadContactsFile();
			} catch (HttpRequestException e) {
				fs = null;
				DebugLog.error(TAG, "[restoreCloud]", e);
				if (!isAborted()) {
					if (e.getType() == 3) {
						onResult("BU-02", -1);
					} else {
						onResult("BU-06", -1);
						notifyRestoreError("テンポラリーファイルエラー");
					}
				}
			}
			if (isAborted()) {
				if (isStopRequested()) {
					notifyRestoreError("ユーザによる中止");
				}
				return;
			}
			// A file that is missing after a reported download is logged separately from a failed
			// download; both record every expected contact as failed.
			if (fs == null || !fs.exists()) {
				if (fs == null) {
					notifyRestoreError("テンポラリーファイルエラー");
				} else {
					notifyRestoreError("ダウンロード済みのファイルの消失");
				}
				recordResults(digest, false);
				return;
			}
			final ArrayList<GroupData> groups = new ArrayList<>();
			final ArrayList<Contact> failed = new ArrayList<>();
			try (ZipFile zipfs = new ZipFile(fs.getPath())) {
				final Gson gson = new Gson();
				int count;
				// A missing info.json reports BU-06 and returns; the outer finally still deletes
				// the downloaded file's directory.
				try (com.google.gson.stream.JsonReader infoReader = openEntryReader(zipfs, "info.json")) {
					if (infoReader == null) {
						DebugLog.info(TAG, "[restoreCloud] zip file not exists info.json");
						if (!isAborted()) {
							// エラーが確定している場合、エラーコードを設定しない
							onResult("BU-06", 0);
						}
						return;
					}
					infoReader.beginArray();
					// Reads only the first object of the info array. A backup count of 0 or less
					// falls back to brInfo's count, so the per-contact step below uses a usable
					// divisor.
					count = ((CloudContactsInfo) gson.fromJson(infoReader, CloudContactsInfo.class)).getBackupCount();
					if (count > 0) {
						notifyProgress(ModuleType.ADDRESS_BOOK, count, total, total);
					} else {
						count = digest;
					}
					infoReader.endArray();
				}
				// The first 20% of the bar is shown as done before any contact is read. The rest
				// is split evenly per contact, and perContact stays 0 when count is 0 so nothing is
				// divided by zero.
				long percent20 = (long)(total * 0.2);
				long base = total - percent20;
				long perContact = count != 0 ? base / count : 0L;
				setTotalSize(percent20);

				// A missing Contacts.json reports BU-06, but the finally block below still resets
				// progress.
				try (com.google.gson.stream.JsonReader jsonReader = openEntryReader(zipfs, "Contacts.json")) {
					if (jsonReader == null) {
						DebugLog.info(TAG, "[restoreCloud] zip file not exists Contacts.json");
						if (!isAborted()) {
							// エラーが確定している場合、エラーコードを設定しない
							onResult("BU-06", 0);
						}
					} else {
						int index = 0;
						jsonReader.beginArray();
						// The loop exits on abort with elements still unread. endArray then
						// throws, and the catch below skips the error code because isAborted is
						// true.
						while (jsonReader.hasNext() && !isAborted()) {
							index++;
							DebugLog.debug(TAG, "read index:" + index);
							// Restore progress fills the remaining 80% after the reserved 20%, and
							// is capped at total. For example, with total=102400 and count=100:
							// percent20=20480 and perContact=819, so index 50 sets 50*819+20480 =
							// 61430.
							setTotalSize(Math.min(total, (index * perContact + percent20)));
							// A JSON null element deserialises to null and is counted as a
							// failure, using a blank Contact as a placeholder.
							CloudContacts cloudContact = (CloudContacts) gson.fromJson(jsonReader, CloudContacts.class);
							if (cloudContact == null) {
								failed.add(new Contact());
								recordResult(false);
							} else {
								ArrayList<GroupData> ownGroups = new ArrayList<GroupData>();
								ContactsHelper.normalizeForRead(cloudContact);
								// ownGroups receives the groups this contact refers to; they are
								// restored before the contact so its memberships can be applied.
								Contact contact = cloudContact.convertToContact(groups, ownGroups);
								restoreGroups(ownGroups.toArray(new GroupData[0]), accountName, accountType);
								// A contact that cannot be written is kept so its name can appear
								// in the restore error wording.
								if(!restoreContact(contact, CloudAwareProcess.CloudProcessType.CLOUD_RESTORE, index, accountName, accountType, null)) {
									failed.add(contact);
								}
							}
						}
						jsonReader.endArray();
					}
				}
			} catch (Exception ex) {
				DebugLog.error(TAG, "[restoreCloud]", ex);
				if (!isAborted()) {
					// エラーが確定している場合、エラーコードを設定しない
					onResult("BU-06", 0);
				}
			}finally {
				// Runs even after errors. Progress is set to full, and each failed contact adds
				// one line to a wording result saved for the manual restore screen.
				setTotalSize(total);
				if (failed.size() > 0) {
					notifyRestoreError("端末に戻せないアドレス帳がある");
					StringBuilder sb = new StringBuilder();
					for (Contact failedContact : failed) {
						String name = failedContact.getErrorDisplayName();
						// The no-name string is used when a contact's error display name is empty.
						sb.append(StringUtils.isEmpty(name) ? context.getString(R.string.restore_no_complete_contact_no_name) : context.getString(R.string.restore_no_complete_contact_name, name));
					}
					String wording = sb.toString();
					DialogResult res = new DialogResult(DialogResult.DialogErrorType.WORDING);
					res.setWording(wording);
					CloudBackupPrefs.getInstance(context).updateManualRestoreDetail(
							processKey,
							ModuleType.ADDRESS_BOOK,
							res);
				}
			}
		} finally {
			// Deletes the whole download directory, which downloadContactsFile leaves in place
			// only when it returns a file.
			if (fs != null) {
				// 一時ディレクトリの削除
				BackupTaskBase.deleteRecursively(fs.getParentFile());
			}
		}
	}

	/**
	 * Restores each group with the target account; it stops early on a stop request or an error
	 * state. A null array is ignored.
	 */
	private void restoreGroups(GroupData[] groupDatas, String accountName, String accountType) {
		if (groupDatas != null) {
			for (GroupData groupData : groupDatas) {
				if (isStopRequested() || isErrorState()) {
					return;
				}
				restoreGroup(groupData, accountName, accountType);
			}
		}
	}

	@Override
	public void stopProcess() {
		// Cancels any running upload or download first, then runs the base stop logic.
		DebugLog.debug(TAG, "[stopProcess]");
		// The request fields may be nulled by the worker meanwhile, so they are read once into
		// locals before cancelling.
		final BackupAddrUploadSynchronousRequest upload = uploadRequest;
		final BackupAddrDownloadSynchronousRequest download = downloadRequest;
		if (upload != null || download != null) {
			// 通信のキャンセルは別スレッドで行う
			new Thread() {
				@Override
				public void run() {
					if (upload != null) {
						upload.cancel();
					}
					if (download != null) {
						download.cancel();
					}
				}
			}.start();
		}
		super.stopProcess();
	}

	/**
	 * 連絡先をjsonに書き出すコールバック
	 */
	private class ContactBackupCallback  implements SdBackupProcessBase.ProgressListener {
		/**
		 * Writes accepted contacts into the open Contacts.json writer, collects the names of
		 * rejected contacts into the caller's validity list, and scales progress into the first
		 * 80%.
		 */
		private final long scaleBase;
		private final List groups;
		private final ArrayList errorNames;
		private final Gson gson;
		private final CloudContactsInfo info;
		private int writtenCount = 0;
		private final long maxProgress;
		FileWriter writer;

		public ContactBackupCallback(long scaleBase, long maxProgress, List groups, ArrayList errorNames,
				Gson gson, FileWriter writer, CloudContactsInfo info) {
			this.scaleBase = scaleBase;
			this.maxProgress = maxProgress;
			this.groups = groups;
			this.errorNames = errorNames;
			this.gson = gson;
			this.writer = writer;
			this.info = info;
		}

		@Override
		public boolean onProgress(long progress, long max) {
			DebugLog.debug(TAG, "onPreProgress progress:" + progress + ", max:" + max);
			// Long arithmetic with multiplication first. For example, scaleBase=81920, progress=50
			// and maxProgress=102400 give 81920*51200/102400 = 40960, half of the 80% range.
			setTotalSize(scaleBase * (progress * 1024) / maxProgress);
			return true;
		}

		@Override
		public boolean onItemResult(Object itemObject, long count, long max) {
			// Returning false makes createBackupContactList stop and return -1.
			Contact contact = (Contact) itemObject;
			if (!writeContact(contact, count, max)) {
				return false;
			}
			return true;
		}

		public boolean writeContact(Contact contact, long count, long max) {
			// Called for every contact, including ones that later fail validation.
			info.setBackupAccount(contact.getAccountType(), contact.getAccountName());
			CloudContacts cloudContacts = ContactsHelper.toCloudContacts(contact);
			// Null membership ids are skipped; other ids are looked up in the groups collected
			// before writing.
			for (Integer groupId : contact.getGroupMembership()) {
				if (groupId == null) {
					continue;
				}
				final GroupData group = GroupData.getGroupData(groupId, groups);
				if (group != null && !ContactsHelper.allNotBlank(group.getTitle())) {
					cloudContacts.addGroup(group);
				}
			}
			try {
				// 書き込み前の検証
				ContactsHelper.sanitizeForWrite(cloudContacts);
				// A comma goes before every object except the first one actually written, which
				// keeps the array valid when early contacts are rejected.
				if (writtenCount > 0) {
					writer.write(",");
				}
				String json = gson.toJson(cloudContacts);
				writer.write(json);
				writtenCount++;
			} catch (ContactsHelper.InvalidContactException e) {
				// 不正な連絡先としてスキップ
				errorNames.add(contact.getErrorDisplayName());
			} catch (Exception e) {
				DebugLog.warn(TAG, "ContactBackupCallback Exception", e);
				onResult("BU-02", -1);
				sendFreeSpaceError(CloudAwareProcess.CloudProcessType.CLOUD_BACKUP);
				return false;
			}
			return true;
		}

		@Override
		public boolean onStart(long total) {
			// Never vetoes the start, so backupCloud always reaches the contacts query.
			return true;
		}

		/**
		 * Sends one analytics event carrying the number of rejected contacts, and only when at
		 * least one was rejected.
		 */
		public void reportValidationErrors() {
			if (!errorNames.isEmpty()) {
				AnalyticsTracker.trackEvent("【Imp】アドレス帳のバリデーションエラー",
						"【バリデーションエラー】",
						String.valueOf(errorNames.size())
				);
			}
		}
	}
}
