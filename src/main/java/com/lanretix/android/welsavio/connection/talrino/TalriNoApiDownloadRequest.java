/*
 * Downloads files from a service API over OkHttp and saves them to local storage or to MediaStore.
 * run builds a request whose parameters all sit in the URL from createUrl, executes it, and passes
 * a successful response to readResponse. A JSON body is parsed directly with Gson. A
 * multipart/mixed body is split at boundary lines: the first JSON part becomes the typed response,
 * and each binary part after it is streamed by readBinaryContainer into a file or a pending
 * MediaStore entry, then its path is recorded on that response. Subclasses supply the service
 * method, the response class and optional extra parameters, and the setters must configure path,
 * name, type and listener before run.
 */
package com.lanretix.android.welsavio.connection.talrino;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.lanretix.android.welsavio.WelsavioBaseApplication;
import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.ExifDateUtils;
import com.lanretix.android.welsavio.commons.NetworkUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.backup.BackupDownloadResponse;
import com.lanretix.android.welsavio.connection.okhttp.AbsAPIResponse;
import com.lanretix.android.welsavio.connection.okhttp.OkHttpRequestBase;
import com.lanretix.android.welsavio.preferences.EnvSettings;
import com.lanretix.android.welsavio.provider.MediaStoreManager;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

/**
 * T must be a TalriNoApiDownloadResponse for binary parts to be saved, since readBinaryContainer
 * rejects any other response type with a PARSE error; plain JSON results may be any class Gson can
 * build from clazz().
 */
public abstract class TalriNoApiDownloadRequest<T> extends OkHttpRequestBase {

	private static final String TAG = TalriNoApiDownloadRequest.class.getSimpleName();

	private static final String MIME_TYPE_JSON = "application/json";
	private static final String MIME_TYPE_MULTI_PART = "multipart/mixed;";
	private static final String BOUNDARY_HEADER = "--";
	private static final String BOUNDARY_PARAM = "boundary=";

	private static final String CONTENT_TYPE = "Content-Type: ";
	private static final String CONTENT_NAME_SUFFIX = "name=";
	private static final String CONTENT_LENGTH = "Content-Length:";
	private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding: ";
	private static final String CONTENT_TRANSFER_ENCODING_BINARY = "binary";

	private static final char LF = '\n';
	private static final char CR = '\r';

	/**
	 * Caps the attempts in run. Only UnknownHostException and SSLException lead to another
	 * attempt, with 1.5 s pauses between attempts.
	 */
	private static final int MAX_RETRY = 3;

	protected FileTypes mType;
	protected String mFileId;

	/**
	 * Both fields are written by cancel, which may run on a different thread than run, so they are
	 * volatile; run checks isCancel before each attempt and again after storing the new call.
	 */
	private volatile boolean isCancel;
	private volatile Call mClientCall;
	private String mFilePath;
	private String mFileName;
	/**
	 * The file being written for the current binary part. It is swapped for a work-directory file
	 * when media is written without MediaStore, and clean deletes it when run fails.
	 */
	private File mOutputFile;
	/**
	 * MediaStore entry inserted for the current media part when MediaStore is used; it stays null
	 * for plain file writes, and that null decides whether readBinaryContainer writes through the
	 * resolver or to mOutputFile.
	 */
	private Uri mUri;

	private FileNameChecker mFileNameChecker = null;

	private OnDownloadStatusListener mOnDownloadStatusListener = null;

	/**
	 * SimpleDateFormat is not thread-safe, so callers take a clone from getMediaSubDirDateFormat
	 * rather than sharing this instance. The pattern turns 14:25:03.123 into 142503123, so two
	 * names collide only within the same millisecond.
	 */
	private static final SimpleDateFormat MediaSubDirDateFormat = new SimpleDateFormat("HHmmssSSS", Locale.JAPAN);

	static SimpleDateFormat getMediaSubDirDateFormat(){
		return (SimpleDateFormat) MediaSubDirDateFormat.clone();
	}

	/**
	 * Shared by all instances so that the exists check and mkdirs in getOutputFile cannot
	 * interleave between concurrent downloads.
	 */
	private final static Object mkdirLock = new Object();

	public TalriNoApiDownloadRequest(String url, int method) {
		super(url, method);
	}

	protected abstract String getServiceMethod();

	protected abstract Class<T> clazz();

	/**
	 * No body is added, so the builder's default method applies. createUrl runs here, so a missing
	 * required parameter throws IllegalArgumentException before any network call is made.
	 */
	private Request buildRequest(Context context) {

		Request.Builder headerBuilder = new Request.Builder();
		headerBuilder
				.header("User-Agent", WelsavioBaseApplication.getUserAgent())
				.addHeader("X-Service-Method", getServiceMethod())
				.url(createUrl(context).toString());

		EnvSettings.addTrafficTypeHeader(headerBuilder);

		return headerBuilder.build();
	}

	/**
	 * @param fileName ファイル名
	 * @return 不正な文字を全角文字に置き換えた戻り文字列
	 */
	public static String checkFileName(String fileName) {
		// Null or empty input is returned unchanged. Each reserved character becomes its
		// full-width form, and a leading dot is made full-width only when no other dot follows.
		// For example ".profile" becomes "．profile", while ".tar.gz" keeps its dot.
		if (StringUtils.isEmpty(fileName)) {
			return fileName;
		}

		String result = fileName;

        // 「/」 -> 「／」
		if (fileName.indexOf("/") >= 0) {
			result = result.replace("/", "／");
		}
        // 「\」 -> 「￥」
		if (fileName.indexOf("\\") >= 0) {
			result = result.replace("\\", "￥");
		}
        // 「<」 -> 「＜」
		if (fileName.indexOf("<") >= 0) {
			result = result.replace("<", "＜");
		}
        // 「>」 -> 「＞」
		if (fileName.indexOf(">") >= 0) {
			result = result.replace(">", "＞");
		}
        // 「*」 -> 「＊」
		if (fileName.indexOf("*") >= 0) {
			result = result.replace("*", "＊");
		}
        // 「?」 -> 「？」
		if (fileName.indexOf("?") >= 0) {
			result = result.replace("?", "？");
		}
        // 「"」 -> 「”」
		if (fileName.indexOf("\"") >= 0) {
			result = result.replace("\"", "”");
		}
        // 「|」 -> 「｜」
		if (fileName.indexOf("|") >= 0) {
			result = result.replace("|", "｜");
		}
        // 「:」 -> 「：」
		if (fileName.indexOf(":") >= 0) {
			result = result.replace(":", "：");
		}
        // 「;」 -> 「；」
		if (fileName.indexOf(";") >= 0) {
			result = result.replace(";", "；");
		}
        // 「.」 -> 「．」
        // 先頭がドットで、それ以外にドットを含まない場合は先頭のドットを全角化する
		if(result.startsWith(".")) {
            String sub = result.substring(1);
            if(sub.indexOf(".") < 0) {
                result = "．" + result.substring(1);
            }
        }
		return result;
	}

	/**
	 * Deletes a partly written output after a failure. mOutputFile is cleared only when the file
	 * existed, so a missing file leaves the field as it was.
	 */
	private void clean(){
		if (mOutputFile != null && mOutputFile.exists()){
			if (mOutputFile.delete()){
				DebugLog.d(TAG, "[clean] delete " + mOutputFile.getAbsolutePath());
			}
			mOutputFile = null;
		}
	}

	private File createNewDir(File dir, String fileName, boolean isMediaFile) throws TalriNoDownloadException {

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			DebugLog.w(TAG, "[createNewDir] InterruptedException", e);
		}

		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		String dirName = getMediaSubDirDateFormat().format(today.getTime());

		File newDir = new File(dir, dirName);
		File newFile;

		DebugLog.d(TAG, "[createNewDir] newDir=" + newDir.getAbsolutePath());

		if (!isMediaFile && !StorageUtils.skipMkdirs && !newDir.exists()) {
			if (!newDir.mkdirs()) {
				throw getException(TalriNoDownloadException.STORAGE);
			}
		}

		newFile = new File(newDir, fileName);
		DebugLog.d(TAG, "[createNewDir] newFile=" + newFile.getAbsolutePath());

		if (newFile.exists()) {
			// 既に同時刻でファイルが存在する場合は次の時点のディレクトリを作成し直す
			newFile = createNewDir(dir, fileName, isMediaFile);
		}

		return newFile;
	}

	/**
	 * A subclass that adds its own parameters and returns true from appendQueryParameter skips the
	 * file_id handling. Otherwise file_id is added when it is set, and a missing file_id throws
	 * only if the subclass reports it as required. Device model and network type follow in every
	 * case.
	 */
	private Uri createUrl(Context context) {

		Uri.Builder builder = Uri.parse(url()).buildUpon();

		builder
			.appendQueryParameter("appid", TalriNoApiRequest.PARAM_VALUE_APP_ID)
			.appendQueryParameter("cpAuoneToken", mAuToken)
			.appendQueryParameter("method", getServiceMethod())
			.appendQueryParameter("format", "json");

		DebugLog.d(TAG, "[buildRequestBody]      auToken = ***");

		if (!appendQueryParameter(builder)){

			if  (StringUtils.isNotEmpty(mFileId)) {

				builder.appendQueryParameter("file_id", mFileId);
				DebugLog.d(TAG, "[buildRequestBody]      file_id = " + mFileId);

			} else if (isRequiredParameterNotExistsError()){

				throw new IllegalArgumentException("必須パラメーターが存在しない");
			}
		}

		// 対象機種
		String model = Build.MODEL;
		builder.appendQueryParameter("device", model);
		DebugLog.d(TAG, "[buildRequestBody]       device = " + model);

		// ネットワーク種別
		String networkType = NetworkUtils.getNetworkType(context);
		builder.appendQueryParameter("network_type", networkType);
		DebugLog.d(TAG, "[buildRequestBody] network_type = " + networkType);

		return builder.build();
	}

	/**
	 * Works out where one part is written. The directory is created under mkdirLock unless it is
	 * an app-use directory or StorageUtils.skipMkdirs is set. The name is the caller's mFileName,
	 * or else the part's own name, after checkFileName. A FileNameChecker may then move the file
	 * into a time-named subdirectory to avoid a duplicate name.
	 */
	private File getOutputFile(String mediaName, String filePath, String fileName, ContentValues cv) throws TalriNoDownloadException {

		File dir = new File(filePath);
		boolean AppUse = false;

		synchronized (mkdirLock) {
			AppUse = StorageUtils.isAppUseDir(dir);

			if (!AppUse && !StorageUtils.skipMkdirs && !dir.exists()) {
					if (!dir.mkdirs()) {
					throw getException(TalriNoDownloadException.STORAGE);
				}
			}
		}

		File outputFile;

		if (StringUtils.isNotEmpty(fileName)) {

			outputFile = new File(dir, checkFileName(fileName));
		} else {

			outputFile = new File(dir, checkFileName( mediaName));
		}

		if (mFileNameChecker != null) {
			outputFile = mFileNameChecker.getFileName(dir, outputFile, AppUse);
		} else {
			DebugLog.d(TAG, "outputFile=" + outputFile.getAbsolutePath());
		}

		try {
			// For media types with MediaStore on and cv given, no file is touched here; only the
			// directory part of the volume-relative path goes into cv as RELATIVE_PATH. If the
			// relative path is DCIM/App/a.jpg, cv gets DCIM/App. A path with no separator after
			// its first character fails with STORAGE.
			if ((StorageUtils.useMediaStore)&&(cv !=null)) {
				if ((mType != null) && (mType.isMedia())) {
					String relativePath = BaseStorageUtility.getRelativePathInVolume(outputFile);
					if (StringUtils.isEmpty(relativePath)) throw getException(TalriNoDownloadException.STORAGE);
					int index = relativePath.lastIndexOf(File.separator);
					if (index <= 0) throw getException(TalriNoDownloadException.STORAGE);
					String dirs = relativePath.substring(0, index);

					cv.put(MediaStore.MediaColumns.RELATIVE_PATH, dirs);

					return outputFile;
				}
			}

			if (AppUse) {
				BaseStorageUtility.deleteFile(outputFile);
			}

		} catch (Exception e) {
			throw getException(TalriNoDownloadException.STORAGE);
		}


		return outputFile;
	}

	private String getRequestBodyString(Request request) {

		String bodyString = null;

		try {
			Request copy = request.newBuilder().build();
			Buffer buffer = new Buffer();

			RequestBody Body = copy.body();
			if (Body != null) {
				Body.writeTo(buffer);
				bodyString = buffer.readUtf8();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bodyString;
	}

	/**
	 * All three notify methods do nothing when no listener is set or when the part's name matched
	 * no FileInfo, so an unmatched part produces no callbacks.
	 */
	private void notifyDownloadFinish(TalriNoApiDownloadResponse.FileInfo fileInfo, boolean result) {

		if (mOnDownloadStatusListener == null) return;

		if (fileInfo == null) return;

		mOnDownloadStatusListener.onFinishFile(fileInfo.getId(), result);
	}
	private void notifyDownloadProgress(TalriNoApiDownloadResponse.FileInfo fileInfo, long position) {

		if (mOnDownloadStatusListener == null) return;

		if (fileInfo == null) return;

		// The total passed on is the size from FileInfo.getBytes, not the part's Content-Length.
		mOnDownloadStatusListener.onDownloadingFile(fileInfo.getId(), position, fileInfo.getBytes());
	}

	private void notifyDownloadStart(TalriNoApiDownloadResponse.FileInfo fileInfo, String fileName) {
		if (mOnDownloadStatusListener == null) return;

		if (fileInfo == null) {
			DebugLog.w(TAG, "notifyDownloadStart fileInfo is null. fileName:" + fileName);
			return;
		}

		mOnDownloadStatusListener.onStart(fileInfo.getId(), fileInfo.getBytes());
	}

	/**
	 * Streams one binary part of headers.mContentLength bytes and records the saved path on the
	 * response. Media goes to a pending MediaStore entry when MediaStore is used; otherwise media
	 * is written to a cache work directory and renamed into place. Other types are written
	 * straight to the output file. A short write removes the result and throws PARSE.
	 */
	private T readBinaryContainer(T response, InputStream stream, ContainerHeaders headers) throws TalriNoDownloadException, IOException {

		long contentLength = 0;
		long count = 0;
		Date takenDate = null;
		Context context = WelsavioBaseApplication.getAppContext();
		boolean isMediaType;
		boolean MediaTypeIsImage;
		TalriNoApiDownloadResponse fileList;
		File newOutputFile = null, dnWorkDir = null;
		ContentValues MediaPendingCV;
		final String ambInvalidFilename = "downloadTmp";

		DebugLog.d(TAG, "[readBinaryContainer] start -----------");

		if (!(response instanceof TalriNoApiDownloadResponse)) {
			throw getException(TalriNoDownloadException.PARSE);
		}
		fileList = (TalriNoApiDownloadResponse)response;

		String orgFileName = headers.mFileName;
		DebugLog.d(TAG, "[readBinaryContainer] orgFileName:" + orgFileName);

		// The name taken from the part's Content-Type looks up its FileInfo. A null result only
		// silences the listener and makes DISPLAY_NAME come from the output file name instead.
		TalriNoApiDownloadResponse.FileInfo fileInfo = fileList.getDownloadFile(orgFileName);

		MediaPendingCV = new ContentValues();

		// For MediaStore media, getOutputFile puts RELATIVE_PATH into MediaPendingCV, and the
		// insert below reuses those values.
		mOutputFile = getOutputFile(headers.mFileName, mFilePath, mFileName, MediaPendingCV);

		ContentResolver resolver = context.getContentResolver();

		mUri = null;

		isMediaType = (mType != null) && (mType.isMedia());
		MediaTypeIsImage = isMediaType && (mType == FileTypes.PHOTO);

		if (isMediaType) {
			if (StorageUtils.useMediaStore) {
				String DNfileName = (fileInfo != null) ? fileInfo.getName() : mOutputFile.getName();
				MediaPendingCV.put(MediaStore.MediaColumns.DISPLAY_NAME, DNfileName);
				MediaPendingCV.put(MediaStore.MediaColumns.MIME_TYPE, MediaStoreManager.getMimeType(DNfileName));
				// IS_PENDING set to 1 keeps the entry hidden from other apps until a complete
				// write clears it together with size and dates.
				MediaPendingCV.put(MediaStore.MediaColumns.IS_PENDING, 1);

				// Photos go to the image collection; every other media type goes to the video
				// collection.
				Uri toplevelUri = MediaTypeIsImage ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) : MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				try {
					mUri = resolver.insert(toplevelUri, MediaPendingCV);
					DebugLog.d(TAG, "[readBinaryContainer] mUri=" + mUri);
				} catch (Throwable e) {
					DebugLog.e(e);
					throw getException(TalriNoDownloadException.MEDIA_STORE);
				}
			} else {
				// 作業用ディレクトリに書き込んでから移動する
				newOutputFile = mOutputFile;
				// The current time and this object's hash make the work directory name distinct
				// between concurrent downloads. If mkdirs fails, mOutputFile keeps the final path
				// and the data is written there.
				dnWorkDir = new File(context.getExternalCacheDir(), ambInvalidFilename + System.currentTimeMillis() + hashCode());
				boolean mkdirRet = dnWorkDir.mkdirs();
				DebugLog.log("temp dir=" + dnWorkDir + " mkdir=" + mkdirRet);
				if (mkdirRet) {
					mOutputFile = new File(dnWorkDir, checkFileName(StringUtils.isNotEmpty(mFileName) ? mFileName : headers.mFileName));
				}
			}
		}

		try {
			// Content-Length
			try (OutputStream os = (mUri == null) ? BaseStorageUtility.openOutputStream(mOutputFile) : resolver.openOutputStream(mUri);
				 OutputStream bufos = (os != null) ? new BufferedOutputStream(os) : null) {
				notifyDownloadStart(fileInfo, orgFileName);

				if (bufos != null)
				{
					contentLength = headers.mContentLength;
					int b;

					// Bytes are copied one at a time so progress can be reported after each. The
					// loop stops exactly at contentLength, which leaves the stream positioned at
					// the next boundary for readResponse. At end of stream it stops early with
					// count below contentLength, and the checks below treat that as a failed
					// download.
					for (count = 0; count < contentLength; count++) {
						b = stream.read();
						if (b != -1) {
							bufos.write(b);
							notifyDownloadProgress(fileInfo, count + 1);
						} else {
							break;
						}
					}
					bufos.flush();
				}
			}

			// Backup metadata supplies the taken date when the part is a backup file. Otherwise,
			// for photos only, the date is read back from the EXIF data of the written file or
			// URI, so a video without backup metadata has no taken date.
			if (isMediaType){
					if (fileInfo instanceof BackupDownloadResponse.BackupFileInfo){
						BackupDownloadResponse.BackupFileInfo bkfileInfo = (BackupDownloadResponse.BackupFileInfo)fileInfo;
						takenDate = bkfileInfo.getTakenDate();
					}
				if (takenDate == null)
				{
					if (MediaTypeIsImage) {
						takenDate = mUri == null ? ExifDateUtils.parseExifDate(ExifDateUtils.getTakenDateFromPath(mOutputFile.getAbsolutePath())) :  ExifDateUtils.parseExifDate(ExifDateUtils.getTakenDateFromUri(context, mUri));
					}
					if (takenDate == null) {
						DebugLog.log(mFileName + " taken date null");
					}else {
						DebugLog.log(mFileName + " exif taken date=" + takenDate + "(" + takenDate.getTime() + ")");
					}
				} else {
					DebugLog.log(mFileName + " cloud taken date=" + takenDate + "(" + takenDate.getTime() + ")");
				}
			}
			// The written file is located through the entry's row. Only a full-length write clears
			// IS_PENDING and sets size and dates; a short write deletes the entry. updateDate is
			// in milliseconds and DATE_ADDED and DATE_MODIFIED take seconds, so 5000123 ms is
			// stored as 5000.
			if ((mUri != null)&&(StorageUtils.useMediaStore)) {
				long updateDate = takenDate == null ? System.currentTimeMillis() : takenDate.getTime();
				DebugLog.log("updateDate=" + updateDate);
				try {
					try (Cursor cursor = resolver.query(mUri, null, null, null, null)) {
						if ((cursor != null)&&(cursor.moveToFirst())) {
							String filePath = BaseStorageUtility.cursor2FilePath(cursor);
							if (StringUtils.isEmpty(filePath)) {
								throw getException(TalriNoDownloadException.PARSE);
							} else {
								File targetFile = new File(filePath);
								if (targetFile.exists()) {
									DebugLog.log(mFileName + " length=" + count + " bytes=" +contentLength);
									if (count == contentLength) {
										DebugLog.log(mFileName + " last modified change result=" + targetFile.setLastModified(updateDate));
										MediaPendingCV.clear();
										MediaPendingCV.put(MediaStore.MediaColumns.IS_PENDING, 0);
										MediaPendingCV.put(MediaStore.MediaColumns.SIZE, count);
										MediaPendingCV.put(MediaStore.MediaColumns.DATE_ADDED, updateDate / 1000);
										resolver.update(mUri, MediaPendingCV, null, null);
										MediaPendingCV.clear();
										MediaPendingCV.put(MediaStore.MediaColumns.DATE_MODIFIED, updateDate / 1000);
										MediaPendingCV.put(MediaStore.Images.Media.DATE_TAKEN, updateDate);
										resolver.update(mUri, MediaPendingCV, null, null);
									} else {
										resolver.delete(mUri, null, null);
										notifyDownloadFinish(fileInfo, false);
										throw getException(TalriNoDownloadException.PARSE);
									}
								} else {
									throw getException(TalriNoDownloadException.PARSE);
								}
							}
						} else {
							throw getException(TalriNoDownloadException.MEDIA_STORE);
						}
					}

					// A second query after the updates reads the final file path and stores it on
					// the response's download file.
					try (Cursor cursor = resolver.query(mUri, null, null, null, null)) {
						if ((cursor != null)&&(cursor.moveToFirst())) {
							String filePath = BaseStorageUtility.cursor2FilePath(cursor);
							if (StringUtils.isEmpty(filePath)) throw getException(TalriNoDownloadException.PARSE);
							if (fileList.getDownloadFile() != null) {
								fileList.getDownloadFile().setFilePath(filePath);
							}
						} else {
							throw getException(TalriNoDownloadException.MEDIA_STORE);
						}
					}
				}
				catch (TalriNoDownloadException e)
				{
					throw e;
				}
				catch (Throwable e)
				{
					DebugLog.e(e);
					throw getException(TalriNoDownloadException.MEDIA_STORE);
				}
			} else {
				// Without a MediaStore entry, the on-disk length must equal the part's
				// Content-Length; otherwise the file is deleted and the listener is told the
				// download failed.
				DebugLog.d(TAG, "[readBinaryContainer] outputFile length:" + mOutputFile.length());
				if (mOutputFile.length() != contentLength){
					if(mOutputFile.delete()){
						DebugLog.d(TAG, "[readBinaryContainer] Illegal content length");
					}
					notifyDownloadFinish(fileInfo, false);
					throw getException(TalriNoDownloadException.PARSE);
				}
				// A file written to the work directory gets the taken date as its last-modified
				// time, if there is one, and is renamed onto the final path. The work directory is
				// removed whether or not the rename worked.
				if (newOutputFile != null) {
					long updateDate = takenDate == null ? System.currentTimeMillis() : takenDate.getTime();
					if (takenDate != null) DebugLog.log(mFileName + " last modified change result=" + mOutputFile.setLastModified(updateDate));
					boolean moveRet = mOutputFile.renameTo(newOutputFile);
					DebugLog.log("Move file\n\tFrom=" + mOutputFile + "\n\tTo=" + newOutputFile + "\n\tresult=" + moveRet);
					StorageUtils.deleteFile(dnWorkDir);
					if (!moveRet) {
						notifyDownloadFinish(fileInfo, false);
						throw getException(TalriNoDownloadException.STORAGE);
					}
					mOutputFile = newOutputFile;
				}
				if (fileList.getDownloadFile() != null) {
					fileList.getDownloadFile().setFilePath(mOutputFile.getAbsolutePath());
				}
			}

			notifyDownloadFinish(fileInfo, true);
		} catch (Exception e)
		{
			DebugLog.e(e);
			if ((contentLength > StorageUtils.getUsableSpace(BaseStorageUtility.getPrimaryStorageRoot()))) {
				TalriNoDownloadException createEx = getException(null);
				createEx.setType(TalriNoDownloadException.STORAGE);
				throw createEx;
			} else {
				throw e;
			}
		}

		DebugLog.d(TAG, "[readBinaryContainer] end -----------");

		return response;
	}

	/**
	 * Reads header lines up to the first empty line and keeps only three values, matched by exact,
	 * case-sensitive prefix. The name is everything after name= in the Content-Type value, so
	 * "image/jpeg; name=a.jpg" gives a.jpg.
	 */
	private ContainerHeaders readContentHeaders(InputStream in) throws IOException {

		String line;
		ContainerHeaders headers = new ContainerHeaders();

		DebugLog.d(TAG, "[readContentHeaders]  start -----------");

		while (true)
		{
			line = readLine(in);
			if (StringUtils.isEmpty(line))
			{
				// 空行でヘッダー部は終わり
				DebugLog.d(TAG, "[readContentHeaders] [CRLF]");
				DebugLog.d(TAG, "[readContentHeaders] end -----------");
				return headers;
			}
			DebugLog.d(TAG, "[readContentHeaders] " + line);

			if (line.startsWith(CONTENT_TYPE))
			{
				headers.mContentType = line.substring(line.indexOf(CONTENT_TYPE) + CONTENT_TYPE.length());

				if (headers.mContentType.contains(CONTENT_NAME_SUFFIX))
				{
					headers.mFileName = headers.mContentType.substring(headers.mContentType.indexOf(CONTENT_NAME_SUFFIX) + CONTENT_NAME_SUFFIX.length());
				}
			}
            else if (line.startsWith(CONTENT_LENGTH))
			{
				// The prefix has no trailing space, so the value is trimmed: "Content-Length:
				// 1234" gives 1234. A value that is not all digits leaves the length at -1, and
				// isReadSuccess then fails.
				String length = line.substring(line.indexOf(CONTENT_LENGTH) + CONTENT_LENGTH.length());

				if (TextUtils.isDigitsOnly(length.trim()))
					headers.mContentLength = Long.parseLong(length.trim());
			}
            else if (line.startsWith(CONTENT_TRANSFER_ENCODING))
			{
				String encoding = line.substring(line.indexOf(CONTENT_TRANSFER_ENCODING) + CONTENT_TRANSFER_ENCODING.length());

				// The value is compared exactly with no trimming, so only a line ending right
				// after "binary" marks the part as binary.
				if (encoding.equals(CONTENT_TRANSFER_ENCODING_BINARY))
				{
					headers.isBinary = true;
				}
			}
		}
	}

	/**
	 * contentLength comes from the part header cast to int. Reading must stop at it so that the
	 * stream stays at the following boundary for readResponse.
	 */
	private T readJsonContainer(InputStream stream, int contentLength) throws IOException {

		int length = 0;
		String json;

		DebugLog.d(TAG, "[readJsonContainer] start -----------");

		// Reads exactly contentLength bytes, or fewer if the stream ends first, and decodes them
		// with the platform default charset.
		byte[] buf = new byte[contentLength];
		int n;
		while (length < contentLength && (n = stream.read(buf, length, contentLength - length)) != -1) {
			length += n;
		}
		json = new String(buf, 0, length);

		DebugLog.d(TAG, "[readJsonContainer] length:" + String.valueOf(json.length()) + "\n" + json);

		// json
		Gson gson = new Gson();
		// Gson returns null for empty input, so an empty part leaves the response unset and a
		// later JSON part can still fill it.
		T response = gson.fromJson(json, clazz());

		DebugLog.d(TAG, "[readJsonContainer] end -----------");

		return response;
	}

	/**
	 * Needs a stream that supports mark and reset, which the BufferedInputStream opened in
	 * readResponse provides; on a stream without that support, reset throws after a lone CR.
	 */
	private String readLine(InputStream in) throws IOException {

		ByteArrayOutputStream boas = new ByteArrayOutputStream();
		String line = null;

		int b;

		while ((b = in.read()) != -1)
		{
			// A line ends at CRLF, or at a lone CR or LF. After a CR the next byte is peeked and
			// put back unless it is LF.
			if (isCrLf(b))
			{
				in.mark(1);
				if (b != CR || in.read() != LF)
					in.reset();
				break;
			}
			boas.write(b);
		}

		// The end of the stream with no data gives null, and an empty line gives an empty
		// string. Bytes are decoded with the platform default charset.
		if (boas.size() > 0 || b != -1)
			line = new String(boas.toByteArray());
		return line;
	}

	/**
	 * Called right after a boundary line. It reads that part's headers and dispatches on them. A
	 * part that is neither the first JSON part nor binary is not consumed here, and readResponse
	 * skips its lines while looking for the next boundary. A missing Content-Type or
	 * Content-Length throws PARSE.
	 */
	private T readMixPartContainer(T response, InputStream stream) throws TalriNoDownloadException, IOException {

		T ret = response;

		ContainerHeaders headers = readContentHeaders(stream);

		DebugLog.d(TAG, "[readMixPartContainer] " + headers.toString());

		if (headers.isReadSuccess())
		{
			// Only the first JSON part is parsed, because after it the response is no longer null.
			// Binary parts need that response to exist first, since readBinaryContainer accepts
			// only an TalriNoApiDownloadResponse.
			if (headers.mContentType.contains(MIME_TYPE_JSON) && ret == null)
			{
				// json の処理
				ret = readJsonContainer(stream, (int)headers.mContentLength);
			}
			else if (headers.isBinary())
			{
				ret = readBinaryContainer(ret, stream, headers);
			}
		}
		else
		{
			throw getException(TalriNoDownloadException.PARSE);
		}
		return ret;
	}

	/**
	 * run returns any non-null result from this hook without making a network request; the base
	 * version returns null.
	 */
	protected T DebugDownload() throws TalriNoDownloadException {

		return null;
	}

	/**
	 * Copies each listed file that passes isDebugDownloadFile and exists in copyDirectry to the
	 * location from getOutputFile, then records the new path on its FileInfo. No ContentValues are
	 * passed, so MediaStore is not used. A failed copy throws STORAGE.
	 */
	protected void DebugCopy(File copyDirectry, TalriNoApiDownloadResponse response) throws TalriNoDownloadException {

		for (TalriNoApiDownloadResponse.FileInfo info: response.getDownloadFileList()){

			if (!isDebugDownloadFile(info)) {
				String infoName = info.getName();

				DebugLog.d(TAG, "[DebugCopy] Not download:" + infoName);
				continue;
			}else {
				File copyFile = new File(copyDirectry, info.getName());
				if (!copyFile.exists()){
					DebugLog.d(TAG, "[DebugCopy] Not exists:" + copyFile.getAbsolutePath());
					continue;
				}else {

					File outputFile = getOutputFile(info.getName(), mFilePath, mFileName, null);

					DebugLog.d(TAG, "[DebugCopy] Copy from:" + copyFile.getAbsolutePath());
					DebugLog.d(TAG, "[DebugCopy] Copy to  :" + outputFile.getAbsolutePath());

					try {
						StorageUtils.copyFile(copyFile, outputFile);
						info.setFilePath(outputFile.getAbsolutePath());
					} catch (Exception e) {
						DebugLog.e(TAG, "[DebugCopy] ", e);
						throw new TalriNoDownloadException(TalriNoDownloadException.STORAGE);
					}
				}
			}
		}
	}

	/**
	 * Filter used by DebugCopy; the base version accepts every file.
	 */
	protected boolean isDebugDownloadFile(TalriNoApiDownloadResponse.FileInfo fileInfo){

		return true;
	}

	/**
	 * Sets the flag first, so run stops before its next attempt, then cancels the call in flight.
	 * The execute failure that follows reaches run's general catch, which cleans up and throws
	 * getException((Response) null).
	 */
	public void cancel() {
		isCancel = true;
		if (mClientCall != null) {
			mClientCall.cancel();
		}
	}

	private static boolean isCrLf(int b) {
		return (b == CR || b == LF);
	}

	protected boolean isRequiredParameterNotExistsError() {

		return false;
	}

	/**
	 * Subclasses can override both factories to build their own exception. getException((Response)
	 * null) gives a NETWORK-typed exception with no response.
	 */
	protected TalriNoDownloadException getException(int type) {

		return new TalriNoDownloadException(type);
	}

	protected TalriNoDownloadException getException(Response response) {

		return new TalriNoDownloadException(response);
	}

	public Uri getUri(){
		return mUri;
	}

	/**
	 * A JSON body is parsed whole. A multipart/mixed body is read line by line: blank lines are
	 * skipped, the closing boundary ends reading, and each opening boundary hands the stream to
	 * readMixPartContainer, whose result is carried into later parts. Any other content type
	 * throws PARSE. For "multipart/mixed; boundary=xyz" the markers are "--xyz" and "--xyz--".
	 */
	protected T readResponse(Response response) throws TalriNoDownloadException, IOException {

		T ret = null;

		String contentType = response.body().contentType().toString();

		if (contentType.startsWith(MIME_TYPE_JSON))
		{
			String json = response.body().string();

			DebugLog.i(TAG, "[readResponse] json " + json);

			Gson gson = new Gson();
			ret = gson.fromJson(json, clazz());

		}
        else if (contentType.startsWith(MIME_TYPE_MULTI_PART))
		{
			// multipart/mixed
			String boundaryStr =
				contentType.substring(
					contentType.indexOf(BOUNDARY_PARAM) + BOUNDARY_PARAM.length(),
					contentType.length());

			String endBoundaryStr = BOUNDARY_HEADER + boundaryStr + BOUNDARY_HEADER;

			boundaryStr = BOUNDARY_HEADER + boundaryStr;

			String line;

			// Buffering here is what allows readLine to mark and reset. The stream is closed when
			// parsing ends or fails.
			try (InputStream stream = new BufferedInputStream(response.body().byteStream()))
			{
				while ((line = readLine(stream)) != null)
				{
					if (StringUtils.isEmpty(line))
					{
						// CRLFは読み飛ばす
						DebugLog.d(TAG, "[readResponse] [CRLF]");
						continue;
					}
					DebugLog.d(TAG, "[readResponse] " + line);

					if (line.equals(endBoundaryStr))
					{
						DebugLog.d(TAG, "[readResponse] read finish.");
						break;
					}

					// Lines that are neither blank nor a boundary, such as a preamble or the
					// content of a skipped part, are ignored.
					if (boundaryStr.equals(line))
					{
						ret = readMixPartContainer(ret, stream);
					}
				}
			}
		}
        else
		{
			throw getException(TalriNoDownloadException.PARSE);
		}
		return ret;
	}

	/**
	 * Each attempt makes a new Call from the same request and stores it for cancel. A non-success
	 * status throws a response-typed exception, which the TalriNoDownloadException catch rethrows
	 * without a retry. Retry walk: failures at count 0 and 1 sleep and go on, and the failure at
	 * count 2 throws NETWORK, for three attempts at most. Returns null if cancelled before an
	 * attempt.
	 */
	public T run(Context context) throws TalriNoDownloadException {

		T response;

		if ((response = DebugDownload()) != null)
		{
			return response;
		}

		Request request = buildRequest(context);
		OkHttpClient client = getClient();

		// 接続リトライ
		int retryCount = 0;

		while (retryCount < MAX_RETRY && !isCancel) {

			Call call = mClientCall = client.newCall(request);
			if (isCancel) {
				return null;
			}
			try {

				Response callResponse = FirebasePerfOkHttpClient.execute(call);

				// The server date is taken before the status check, so error responses also update
				// it.
				AbsAPIResponse.setServerDate(callResponse);

				if (callResponse.isSuccessful())
				{
					response = readResponse(callResponse);

					if (response instanceof TalriNoApiDownloadResponse) {

						TalriNoApiDownloadResponse downloadAPIResponse = (TalriNoApiDownloadResponse) response;

						downloadAPIResponse.sendGaApiError(request.header("X-Service-Method"));
					}

					return response;
				}
                else
				{
					throw getException(callResponse);
				}
			} catch (UnknownHostException | SSLException e) {
				DebugLog.w(TAG, "[run] handle retry Exception [" + e.getClass().getSimpleName() + "] " + e.getMessage(), e);
				DebugLog.i(TAG, "[run] retryCount=" + retryCount);
				clean();

				if (retryCount >= (MAX_RETRY - 1)) {

					DebugLog.w(TAG, "[run]", e);

					throw getException((Response) null);
				}
                else
				{
					try
					{
						// An interrupt during the pause restores the thread's interrupt flag and
						// ends run with a NETWORK-typed exception instead of retrying.
						Thread.sleep(1500);
					}
                    catch (InterruptedException ex)
					{
						DebugLog.i(TAG, "[InterruptedException]");
						Thread.currentThread().interrupt();
						throw getException((Response) null);
					}
				}
				retryCount++;
			}
            catch (TalriNoDownloadException e)
			{
				DebugLog.e(TAG, "[run]", e);
				// MEDIA_STORE failures leave mOutputFile in place; every other exception type
				// deletes it through clean before being rethrown.
				if (e.getType() != TalriNoDownloadException.MEDIA_STORE){
					clean();
				}
				throw e;
			}
			catch (Exception e)
			{
				DebugLog.e(TAG, "[run]", e);
				clean();
				throw getException((Response) null);
			}
		}
		return null;
	}

	/**
	 * The host is chosen per service method.
	 */
	protected String url() {
		return TalriNoApiHost.getHost(getServiceMethod());
	}

	public TalriNoApiDownloadRequest<T> setDebug(boolean debug) {
		return this;
	}

	/**
	 * The setters return this so configuration can be chained before run. The values they set are
	 * read while the request is built and while each part is saved.
	 */
	public TalriNoApiDownloadRequest<T> setFileId(String fileId) {
		mFileId = fileId;
		return this;
	}

	public TalriNoApiDownloadRequest<T> setFileName(String fileName) {
		mFileName = fileName;
		return this;
	}

	public TalriNoApiDownloadRequest<T> setFilePath(String filePath) {
		this.mFilePath = filePath;
		return this;
	}

	/**
	 * getOutputFile consults this checker for every part written, so sharing one checker between
	 * requests shares their set of used names.
	 */
	public TalriNoApiDownloadRequest<T> setFileNameChecker(FileNameChecker checker) {
		mFileNameChecker = checker;
		return this;
	}

	public TalriNoApiDownloadRequest<T> setType(FileTypes type) {
		this.mType = type;
		return this;
	}

	public TalriNoApiDownloadRequest<T> setIMEI(String IMEI) {
		return this;
	}

	public TalriNoApiDownloadRequest<T> setMediaId(String mediaId) {
		return this;
	}

	/**
	 * Return true after adding parameters to the builder to skip the file_id handling in
	 * createUrl.
	 */
	protected boolean appendQueryParameter(Uri.Builder builder) {
		return false;
	}

	public TalriNoApiDownloadRequest<T> setOnDownloadStatusListener(OnDownloadStatusListener listener) {
		this.mOnDownloadStatusListener = listener;
		return this;
	}
	/**
	 * Header values of one multipart part. mContentLength starts at -1 to mean the header was not
	 * seen.
	 */
	private static class ContainerHeaders {
		String mContentType;
		String mFileName;
		long mContentLength = -1;
		boolean isBinary;

		public boolean isBinary() {
			return isBinary;
		}

		public boolean isReadSuccess() {
			return !(StringUtils.isEmpty(mContentType) || mContentLength == -1);
		}

		@Override
		public String toString() {
			return "ContainerHeaders{" +
					"mContentType='" + mContentType + '\'' +
					", mFileName='" + mFileName + '\'' +
					", mContentLength=" + mContentLength +
					", isBinary=" + isBinary +
					'}';
		}
	}

	/**
	 * Tracks the names already used for one id in a private SharedPreferences file, so a repeated
	 * name is placed in a fresh time-named subdirectory. A first use is stored under the bare
	 * name; later uses are stored under subdirectory/name. Each value holds the parent directory.
	 */
	public static class FileNameChecker {

		private static final String PREFS_NAME_PREFIX = "DownloadFileNames_";

		private final SharedPreferences mSharedPreferences;

		public FileNameChecker(Context context, String id) {
			mSharedPreferences = context.getSharedPreferences(PREFS_NAME_PREFIX + id, Context.MODE_PRIVATE);
		}

		/**
		 * Searches every directory under the parent of the files directory, recursively, and
		 * deletes each regular file with the preferences file's name, for example
		 * DownloadFileNames_42.xml for id 42.
		 */
		public static void removeChecker(Context context, String id) {
			String prefsFileName = PREFS_NAME_PREFIX + id + ".xml";

			DebugLog.log("fileName=" + prefsFileName);

			File removeRoot = context.getFilesDir().getParentFile();
			if (removeRoot == null) {
				DebugLog.log("remove root unknown");
				return;
			}

			removeChecker(removeRoot, prefsFileName);
		}
		/**
		 * The first use of a name records it and keeps the path; a repeat goes to createNewDir.
		 * isMediaFile here receives the app-use flag from getOutputFile. The method is
		 * synchronized so that the contains and put on one checker cannot interleave across
		 * threads.
		 */
		synchronized File getFileName(File parentDir, File outputFile, boolean isMediaFile) {
			String fileName = outputFile.getName();

			if (mSharedPreferences.contains(fileName))
			{
				outputFile = createNewDir(parentDir, fileName, isMediaFile);
				DebugLog.log("outputFile=" + outputFile + "\n\tduplicate file. newDir created.");
			} else
			{
				mSharedPreferences.edit().putString(fileName, parentDir.getAbsolutePath()).apply();
				DebugLog.log("outputFile=" + outputFile.getAbsolutePath());
			}
			return outputFile;
		}
		/**
		 * Sleeps 10 ms and builds a time-based key, such as 142503123/a.jpg, until it finds a key
		 * not yet stored, so repeats within one millisecond get different directories. The key is
		 * stored before returning. Returns null if the directory cannot be created.
		 */
		private File createNewDir(File dir, String fileName, boolean isMediaFile) {
			File newFile = null;
			Calendar today;
			File newDir;

			while (newFile == null)
			{
				try
				{
					Thread.sleep(10);
				} catch (InterruptedException e) {
					DebugLog.w(e);
				}

				today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));

				String dirName = TalriNoApiDownloadRequest.getMediaSubDirDateFormat().format(today.getTime());
				String key = dirName + File.separator + fileName;

				DebugLog.log("dirName=" + dirName );

				if (mSharedPreferences.contains(key)){
					continue;
				}

				newDir = new File(dir, dirName);

				DebugLog.log("newDir=" + newDir.getAbsolutePath());

				if (!isMediaFile && !StorageUtils.skipMkdirs && !newDir.exists()) {
					if (!newDir.mkdirs()) {
						return null;
					}
				}

				newFile = new File(newDir, fileName);
				DebugLog.log("newFile=" + newFile.getAbsolutePath());
				mSharedPreferences.edit().putString(key, dir.getAbsolutePath()).apply();
			}

			return newFile;
		}
		static private void removeChecker(File dir, final String fileName){
			// The filter accepts every directory, so it can be descended into, and only files
			// whose name equals fileName, so nothing else is deleted.
			File[] list = dir.listFiles(f -> f.isDirectory() || (f.isFile() && (fileName.equals(f.getName()))));

			if (list != null) {
				for (File file : list) {
					if (file.isDirectory()){
						removeChecker(file, fileName);
					}else {
						DebugLog.log("delete=" + file + " remove=" + file.delete());
					}
				}
			}
		}
	}

	/**
	 * Called from readBinaryContainer on the thread running run. onStart comes before any bytes,
	 * onDownloadingFile after each byte with the running count, and onFinishFile with the outcome.
	 * Ids come from FileInfo.getId.
	 */
	public interface OnDownloadStatusListener {
		void onStart(String id, long total);
		void onFinishFile(String id, boolean result);
		void onDownloadingFile(String id, long readBytes, long total);
	}

	/**
	 * Type codes tell storage, MediaStore, parse and network failures apart. The Response
	 * constructor always sets NETWORK, and its response may be null for connection failures.
	 * setType lets readBinaryContainer retype an exception as STORAGE.
	 */
	public static class TalriNoDownloadException extends Exception {

		public static final int NETWORK     = 0x01;
		public static final int PARSE       = 0x02;
		public static final int STORAGE     = 0x03;
		public static final int MEDIA_STORE = 0x04;

		private Response mResponse;
		private int mType;

		public TalriNoDownloadException(int type) {
			mType = type;
		}

		public TalriNoDownloadException(Response res) {
			mResponse = res;
			mType = NETWORK;
		}

		public Response getResponse() {
			return mResponse;
		}

		public int getType() {
			return mType;
		}

		public void setType(int type) {
			this.mType = type;
		}
	}
}
