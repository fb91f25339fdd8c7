/*
 * Sends an inquiry as a multipart upload. Besides the form parameters, the upload carries one zip
 * built on the spot from the chosen image and from the files listed by AsyncLogWriter,
 * AppPreferences, ProcessPreferences and ProcessResultDbHelper. run(Context) writes that zip into
 * an inquiry folder under the cache directory, runs the synchronous request and then deletes the
 * zip. mZipFile holds the zip between those steps, so makeZipFile must run before the multipart
 * body is built. The setters forward to the wrapped BackupInquiryRequest and return this for
 * chaining.
 */
package com.lanretix.android.welsavio.connection.talrino.open.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.lanretix.android.welsavio.commons.DebugLog;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.StringUtils;
import com.lanretix.android.welsavio.connection.talrino.SynchronousBaseRequest;
import com.lanretix.android.welsavio.connection.okhttp.HttpRequestException;
import com.lanretix.android.welsavio.db.ProcessResultDbHelper;
import com.lanretix.android.welsavio.preferences.AppPreferences;
import com.lanretix.android.welsavio.preferences.ProcessPreferences;

import app.contacts.BaseStorageUtility;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.logsave.AsyncLogWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackupInquirySynchronousRequest
        extends SynchronousBaseRequest<BackupInquiryRequest, BackupInquiryResponse> {

    private static final String TAG = BackupInquirySynchronousRequest.class.getSimpleName();

    private static final String TEMP_DIR = "inquiry";

    private static final String ZIP_FILE_PREFIX = TEMP_DIR;
    private static final String ZIP_FILE_SUFFIX = ".zip";

    /**
     * Gives zip names made of "inquiry", a 14-digit timestamp and ".zip".
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat FILE_DATE_TIME = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

    /** 添付zipファイル */
    private File mZipFile = null;

    /**
     * <pre>
     * コンストラクタ
     * 同期通信のリクエストを生成する
     * </pre>
     *
     * @param url リクエストするURL
     * @param timeout タイムアウト
     */
    public BackupInquirySynchronousRequest(String url, int timeout) {
        super(url, timeout);
    }

    private static File getCacheDir(Context context) {
        // Creates the folder on first use; the result of mkdirs is only logged, so a failure shows
        // up later when the zip is written.
        File dir = new File(context.getCacheDir(), TEMP_DIR);
        if (!dir.exists()) {
            DebugLog.debug(TAG, "[getCacheDir] cache path=" + dir + " mkdirs=" + dir.mkdirs());
        }
        return dir;
    }

    public static void clearCacheDir(Context context) {
        // Deletes every entry inside the folder but keeps the folder itself; listFiles gives null
        // when the folder cannot be listed, and then nothing is removed.
        final File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (final File child : files) {
                FileUtils.forceDelete(child);
            }
        }
    }

    private void deleteZipFile() {
        // Removes the zip from a previous run and clears the field, so buildMultipartBuilder
        // attaches nothing until a new zip is made.
        if (mZipFile != null && mZipFile.exists()) {
            DebugLog.debug(TAG, "[deleteZipFile] file=" + mZipFile + " delete=" + mZipFile.delete());
        }
        mZipFile = null;
    }

    private void makeZipFile(Context context) throws HttpRequestException {
        Uri image = getRequest().getImage();
        // Any earlier zip is removed first; the new name uses the current time to the second.
        deleteZipFile();
        mZipFile = new File(getCacheDir(context), ZIP_FILE_PREFIX + FILE_DATE_TIME.format(new Date(System.currentTimeMillis())) + ZIP_FILE_SUFFIX);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(mZipFile))) {
            StringBuilder sb = new StringBuilder("Archive files\n");
            final byte[] buffer = new byte[4096];
            InputStream is;
            // The image entry is optional; when a URI was set, a null stream from the resolver
            // aborts the whole zip with a STORAGE error.
            if (image != null) {
                try (InputStream ix = context.getContentResolver().openInputStream(image)) {
                    is = ix;
                    if (is == null) {
                        DebugLog.info("image open error uri last=" + image.getLastPathSegment());
                        throw new HttpRequestException(HttpRequestException.STORAGE);
                    }
                    // The entry uses the name setImage derived, for example "1234.jpg", at the top
                    // level of the archive.
                    addZipFile(out, buffer, getRequest().getImageName(), is);
                    sb.append("User select image=").append(getRequest().getImageName()).append("\n");
                }
            }

            // Log files go under log/ and backup-result files under BackupResult/. A file that
            // cannot be read is noted in the list and skipped rather than aborting the zip.
            File[] files = AsyncLogWriter.listLogFiles(context);
            sb.append("\nLog files count=").append(files.length).append("\n");
            for (File file : files) {
                addZipFile(sb, out, buffer, "log/", file);
            }

            //バックアップ結果 ファイル一覧を作成
            ArrayList<File> list = new ArrayList<>();
            list.addAll(Arrays.asList(AppPreferences.listAppFiles(context)));
            list.addAll(Arrays.asList(ProcessPreferences.listProcessFiles(context)));
            list.addAll(Arrays.asList(ProcessResultDbHelper.listOldDatabaseFiles(context)));
            sb.append("\nBackup result files count=").append(list.size()).append("\n");
            for (File file : list) {
                addZipFile(sb, out, buffer, "BackupResult/", file);
            }
            //ファイル一覧
            try (ByteArrayInputStream bos = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                addZipFile(out, buffer, "FileList.txt", bos);
            } catch (Throwable e) {
                DebugLog.printThrowable(e, "FileList.txt");
            }
        } catch (HttpRequestException e) {
            throw e;
        } catch (Throwable e) {
            DebugLog.printStackTrace(e);
            throw new HttpRequestException(HttpRequestException.STORAGE);
        }
    }

    private void addZipFile(StringBuilder sb, ZipOutputStream out, byte buffer[], String path, File file) {
        String name = path + file.getName();
        // Each line of the list gives the source path, an arrow, the entry name, then OK, Cannot
        // open or the exception message.
        sb.append(file).append(" -> ").append(name).append(" : ");
        try (InputStream is = BaseStorageUtility.openInputStream(file)) {
            if (is == null) {
                DebugLog.warnMessage("Cannot open file=" + file);
                sb.append("Cannot open\n");
            } else {
                addZipFile(out, buffer, name, is);
                sb.append("OK\n");
            }
        } catch(Throwable e) {
            DebugLog.printThrowable(e, file.getAbsolutePath());
            sb.append("Throw : ").append(e.getLocalizedMessage()).append("\n");
        }
    }

    private void addZipFile(ZipOutputStream out, byte[] buffer, String name, InputStream is) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        // Copies in chunks the size of the shared buffer until read returns -1; the caller opens
        // and closes the input stream.
        for (int len = is.read(buffer); len >= 0; len = is.read(buffer)) {
            out.write(buffer, 0, len);
        }
        out.closeEntry();
    }

    /**
     * 画像設定されているかの判定
     * @return true:画像設定済み false:なし
     */
    public boolean isImage() {
        Uri image = getRequest().getImage();
        return (image != null);
    }

    /** レスポンス取得
     *
     * @param context Context
     * @return レスポンス
     * @throws HttpRequestException HTTP例外
     */
    public BackupInquiryResponse run(Context context) throws HttpRequestException {
        // The zip must exist before run() builds the multipart body. It is deleted only after
        // run() returns normally; makeZipFile or clearCacheDir removes any zip left behind.
        makeZipFile(context);
        BackupInquiryResponse result;
        result = run();
        deleteZipFile();
        return result;
    }
    
    /**
     * 問い合わせ種別の設定
     * @param type 問い合わせタイトルID
     * @return このインスタンス
     */
    public BackupInquirySynchronousRequest setType(BackupInquiryRequest.TYPE type) {
        getRequest().setType(type);
        return this;
    }

    /**
     * 問い合わせ内容の設定
     * @param context Context
     * @param inquiry 問い合わせ内容
     * @return このインスタンス
     */
    public BackupInquirySynchronousRequest setInquiry(final Context context, String inquiry) {
        String inquiryDebug = getInquiryDebug(context);
        // The debug prefix is added only when it is non-empty and the text does not already start
        // with it, so repeated calls do not stack it. With the empty prefix returned below, the
        // text passes through unchanged.
        if (StringUtils.isNotEmpty(inquiryDebug) && (StringUtils.isEmpty(inquiry) || !inquiry.startsWith(inquiryDebug))) {
            inquiry = inquiryDebug + inquiry;
        }
        getRequest().setInquiry(inquiry);
        return this;
    }

    /**
     * 認証トークンの設定
     * @param token 認証トークン
     * @return このインスタンス
     */
    public BackupInquirySynchronousRequest setToken(String token) {
        BackupInquiryRequest request = getRequest();
        // The token is stored both on this wrapper and on the wrapped request, so both carry the
        // same value.
        super.setAuToken(token);
        request.setAuToken(token);
        return this;
    }

    /**
     * IMEI設定
     * @param iMEI IMEI
     * @return このインスタンス
     */
    public BackupInquirySynchronousRequest setIMEI(String iMEI) {
        getRequest().setIMEI(iMEI);
        return this;
    }

    /** 画像ファイルを設定する
     * @param context Context
     * @param uri URI
     * @return このインスタンス
     */
    public BackupInquirySynchronousRequest setImage(final Context context, final Uri uri) throws BackupInquiryRequest.InquiryException {
        // An InquiryException from the request propagates here and leaves the request without an
        // image.
        getRequest().setImage(context, uri);
        return this;
    }

    /**
     * 問い合わせ本文にデバグ情報を付加する為の文字列
     * @return 空文字 : デバグ情報なし
     */
    public static String getInquiryDebug(final Context context) {
        return "";
    }

    /** イメージファイルの最大サイズ
     *
     * @return 最大サイズ(byte)
     */
    public static long getImageMaxSize() {
        return BackupInquiryRequest.UPLOAD_MAX;
    }

    @Override
    protected MultipartBody.Builder buildMultipartBuilder() {
        MultipartBody.Builder requestBody = super.buildMultipartBuilder();

        BackupInquiryRequest request = getRequest();
        // The zip is attached as inquiry_file with type application/zip only when makeZipFile has
        // produced a file that still exists.
        if (mZipFile != null && mZipFile.exists()) {
            RequestBody file = createFileRequestBody(mZipFile, MediaType.parse("application/zip"));
            requestBody.addFormDataPart("inquiry_file", mZipFile.getName(), file);
            DebugLog.debug(TAG, "[buildMultipartBuilder] key:inquiry_file, value:" + file);
        }
        return requestBody;
    }

    @Override
    protected BackupInquiryRequest createRequest() {
        return new BackupInquiryRequest();
    }

    @Override
    protected RequestBody createRequestBody() {
        // Makes the request body the multipart form built above, so the zip travels with the
        // request.
        return buildMultipartBuilder().build();
    }
}
