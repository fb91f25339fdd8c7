/*
 * Produces this module's backup files in the app cache directory "module/idpw" and reads JSON and
 * zip input back in. A backup starts with backupDatabaseFile, which names a file from
 * buildBackupFileName plus ".db" and lets AccountDatabase fill it. compressDatabase then zips that
 * file beside it and reads the zip back to check it. exportCsv writes account cursor rows to
 * idpw.csv in the same directory, and extractZip unpacks a zip into it. The methods report failure
 * by returning null, not by throwing, and they log or print stack traces for the errors they
 * catch.
 */
package app.autofill;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;

/**
 * IDPWファイル操作ユーティリティ
 */
public abstract class IdpwFileUtil {

    private static final String TAG = "IDPWFileOperationUtil";

    /**
     * The name contains today's date, so calls on different days give different names; see
     * buildBackupFileName for the parts.
     */
    public static String getDatabaseName(Context context) {
        return buildBackupFileName(context) + ".db";
    }

    /**
     * DBダンプ出力
     * @return 出力先ファイル。失敗時はnull
     */
    public static File backupDatabaseFile(Context context, String dbName) {
        IdpwLog.logDebug(TAG, "backupDatabaseFile - start");
        // Uses the backup directory and today's name. A second backup on the same day finds the
        // file already there, so createNewFile returns false and the method returns null without
        // calling the database.
        File destination = new File(getBackupDir(context), getDatabaseName(context));
        try {
            if (destination.createNewFile()) {
                AccountDatabase db = AccountDatabase.getInstance(context);
                // The new empty file is handed to AccountDatabase.importDatabase and is returned
                // only when that call gives true; otherwise it is deleted and the method returns
                // null.
                if (db.importDatabase(destination, context)) {
                    IdpwLog.logDebug(TAG, "backupDatabaseFile - end99");
                    return destination;
                }
                destination.delete();
            }
        } catch (Exception e) {
            // Any exception, from createNewFile or from the database call, is logged here and then
            // falls through to the null return.
            IdpwLog.logDebug(TAG,"");
            e.printStackTrace();
        }

        IdpwLog.logDebug(TAG, "backupDatabaseFile - end3");
        return null;
    }

    /**
     * ホワイトリストに存在する文字列のみ出力し、それ以外は"_"に置き換えて出力する。<br>
     */
    private static void appendSanitized(StringBuilder buf, String text) {
        // Null or empty text adds nothing, not even a separator, so a missing part such as an
        // empty version name leaves no doubled underscore.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // A "_" separates each part from the one before it; the first part gets no separator.
        if (buf.length() > 0) {
            buf.append("_");
        }

        // Splitting on "" yields one string per char; the check below skips the leading empty
        // element that some Java versions produce.
        for (String ch : text.split("")) {
            if (TextUtils.isEmpty(ch)) {
                continue;
            }
            // The whitelist is '.', digits, 'A'-'Z', '_' and 'a'-'z', and any other char becomes
            // "_", so "13 Beta" becomes "13_Beta" and "1-2" becomes "1_2".
            if (ch.matches("^[\\u002e\\u0030-\\u0039\\u0041-\\u005a\\u005f\\u0061-\\u007a]+$")) {
                buf.append(ch);
            } else {
                buf.append("_");
            }
        }
    }

    /**
     * ファイルのサイズが 250MB未満か確認
     * @param srcFile 確認対象ファイル
     * @return true : 250MB未満  false : 250MB以上
     */
    public static boolean isFileSizeUnderLimit(File srcFile) {
        IdpwLog.logDebug(TAG, "getFileSize - start");

        // A missing file reports a length of 0, so it counts as under the limit.
        long size = srcFile.getAbsoluteFile().length();
        IdpwLog.logDebug(TAG, "size : " + size);
        IdpwLog.logDebug(TAG, "getFileSize - end");
        // 250 × 1024 × 1024 = 262,144,000 bytes, which fits in an int, so the product cannot
        // overflow before the cast.
        long max = (long) (250 * 1024 * 1024);

        // The test is strict: a file of exactly 262,144,000 bytes returns false.
        if (max > size) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. A path that is neither a file nor a directory, such as a missing one, is left
     * alone, and the results of delete are ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
            dir.delete();
        }
    }

    /**
     * DB圧縮処理
     * @param file DBファイル
     * @return zipファイル。失敗時はnull
     */
    public static File compressDatabase(Context context, File file) {
        File output = null;
        try {
            IdpwLog.logDebug(TAG,"compressionOfDb - start");

            // context is only checked here and is not used further.
            if (context == null) {
                IdpwLog.logDebug(TAG, "compressionOfDb - end1");
                return null;
            }

            // One 1 KB buffer serves both the copy into the zip and the verification read below.
            byte[] buffer = new byte[1024];

            // The zip is written next to the input with ".db" replaced by ".zip", so ".../name.db"
            // becomes ".../name.zip".
            output = new File(file.getPath().replace(".db", ".zip"));
            IdpwLog.logDebug(TAG,"zip file name : " + output.getName());

            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(output))) {
                try (InputStream in = new FileInputStream(file)) {
                    // The entry is named with the file's base name only, without its directory.
                    out.putNextEntry(new ZipEntry(file.getName()));

                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                }
            }

            // 作成したzipを読み戻し、エントリが1つで中身が空でないことを確認する
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(output))) {
                // Counts the entries and sums the bytes decompressed from each one; read returns
                // -1 at the end of an entry, which ends the inner loop.
                int entryCount = 0;
                long uncompressedSize = 0;
                while( in.getNextEntry() != null ){
                    int len;
                    while((len = in.read(buffer)) >= 0) {
                        uncompressedSize += len;
                    }
                    entryCount++;
                }
                IdpwLog.logDebug(TAG, "zip inner count=" + entryCount + " size=" + uncompressedSize);

                // A zip from a 0-byte .db file, or one with other than exactly one entry, makes
                // the method return null.
                if(uncompressedSize <= 0 || entryCount != 1){
                    IdpwLog.logDebug(TAG,"compressionOfDb - end2");
                    return null;
                }
            }

            IdpwLog.logDebug(TAG,"compressionOfDb - end");
        }catch(Throwable e){
            e.printStackTrace();
            // The catch takes Throwable, so errors such as OutOfMemoryError also become a null
            // result, and any zip already started is deleted.
            if (output != null) {
                deleteFile(output);
            }
            IdpwLog.logDebug(TAG, "compressionOfDb - end99");
            return null;
        }
        // Reached only when both the write and the verification succeed.
        return output;
    }

    /**
     * バックアップファイル名生成
     */
    public static String buildBackupFileName(final Context context) {
        // Joins five sanitized parts with "_": today's date as yyyyMMdd, the fixed "1.0",
        // "Android", the OS release string and the app's versionName. For release "13" and
        // versionName "2.5.1" the name ends in "_1.0_Android_13_2.5.1".
        final PackageManager pm = context.getPackageManager();

        // Locale.JAPAN fixes the formatting locale; the date itself follows the device's default
        // time zone.
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        Date date = new Date(System.currentTimeMillis());
        StringBuilder fileNameBuf = new StringBuilder();
        appendSanitized(fileNameBuf, format.format(date));
        appendSanitized(fileNameBuf, "1.0");
        appendSanitized(fileNameBuf, "Android");
        appendSanitized(fileNameBuf, Build.VERSION.RELEASE);
        try {
            // If the package lookup fails, the versionName part is left out and the name is
            // returned with the first four parts.
            PackageInfo pk = pm.getPackageInfo(context.getPackageName(), 0);
            appendSanitized(fileNameBuf, pk.versionName );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return fileNameBuf.toString();
    }

    public static File getBackupDir(Context context) {
        // The directory sits under getCacheDir, which Android may clear when storage runs low.
        File backupDir = new File(context.getCacheDir(), "module/idpw");
        if (!backupDir.exists()) {
            // A failed mkdirs is only logged; the File is returned anyway, and later writes into
            // it fail instead.
            if (!backupDir.mkdirs()) {
                IdpwLog.logDebug("ファイル生成失敗");
            }
        }
        return backupDir;
    }

    /**
     * The result of delete is ignored.
     */
    public static void deleteFile(File deleteFile){
        deleteFile.delete();
    }

    /**
     * CSVフィールドをエスケープ
     */
    private static String escapeCsv(String str) {
        // Doubles each double quote, so ab"c becomes ab""c; callers add the surrounding quotes, as
        // CSV needs for fields that hold quotes or commas.
        return str.replace("\"", "\"\"");
    }

    /**
     * CSV出力
     * @param dbName DB名
     * @return 出力先ファイル
     */
    public static File exportCsv(Context context, String dbName) {
        // A null context or an empty dbName returns null before any file is touched.
        if (null == context || TextUtils.isEmpty(dbName) ) {
            return null;
        }
        File dir = getBackupDir(context);
        // getBackupDir has already tried mkdirs; this second check returns null if the directory
        // still does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        // The name is fixed, so each export overwrites the previous idpw.csv.
        File destination = new File(dir, "idpw.csv");
        // Text is encoded as Shift-JIS. An unsupported charset raises
        // UnsupportedEncodingException, which is an IOException, so the method then returns null.
        try (OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(destination), "Shift-JIS")){
            try (BufferedWriter bw = new BufferedWriter(ow)) {
                AccountDatabase db = AccountDatabase.getInstance(context);
                // dbName chooses which accounts the cursor returns.
                AccountCursor cur = db.getAccountCursor(dbName);
                if (cur != null) {
                    while (cur.moveToNext()) {
                        // Each row has five quoted fields in this order: display service, account,
                        // password, login URL and free text, ending in "\n". Password and free
                        // text are read through the cursor with context.
                        String lsLine = "\"" + escapeCsv(cur.getDisplayService()) + "\",";
                        lsLine += "\"" + escapeCsv(cur.getAccount()) + "\",";
                        lsLine += "\"" + escapeCsv(cur.getPassword(context)) + "\",";
                        lsLine += "\"" + escapeCsv(cur.getLoginUrl()) + "\",";
                        lsLine += "\"" + escapeCsv(cur.getFreeText(context)) + "\"\n";
                        bw.write(lsLine);
                    }
                    cur.close();
                } else {
                    // A null cursor makes the method return null, and no rows are written.
                    destination = null;
                }
            }
        } catch (IOException e) {
            destination = null;
            e.printStackTrace();
        }
        return destination;
    }

    private static JSONObject readJsonStream(InputStream stream) {
        JSONObject json = null;
        // The reader closes the stream passed in, so callers do not need to close it.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            try {
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators; JSON treats line breaks as whitespace, so
                // the parsed object is the same.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // Parse errors and read errors are both logged and both give a null result.
                json = new JSONObject(sb.toString());
            } catch(JSONException ignore) {
                IdpwLog.logDebug(TAG, "fileLoad", "->",  ignore.getClass().getName()+":"+ignore.getMessage());
            }
        } catch (IOException ignore) {
            IdpwLog.logDebug(TAG, "fileLoad", "->",  ignore.getClass().getName()+":"+ignore.getMessage());
        }
        return json;
    }

    /**
     * assets からJSONを読み取る
     */
    public static JSONObject loadJsonFromAssets(String filename, Context context) {
        JSONObject data = null;
        // Returns null for an empty filename, a null context, or an asset that cannot be opened.
        if (!TextUtils.isEmpty(filename) && context != null) {
            try {
                InputStream stream = context.getAssets().open(filename);
                data = readJsonStream(stream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static JSONObject loadJsonFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        JSONObject data = null;
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so the result
            // is null.
            data = readJsonStream(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * zipファイルを展開して中のファイルをIDPWディレクトリ直下に保存.<br>
     *
     * @return 最後に展開したファイルのパス。失敗時はnull
     */
    public static String extractZip(Context context, String sourcePath) {
        File site = null;
        String destination = null;
        OutputStream os = null;
        ZipInputStream zis = null;
        try {
            // Returns the path of the last entry written, or null if the archive has no entries or
            // any step throws.
            zis = new ZipInputStream(new FileInputStream(sourcePath));

            File destFile;
            ZipEntry entry;
            while((entry = zis.getNextEntry()) != null){
                site = new File(entry.getName());
                // Each entry name is cut to its last path component and written straight into the
                // backup directory. So "a/b/x.db" lands as "x.db", and when two entries share a
                // base name, the later one's content wins.
                destFile = new File(getBackupDir(context), site.getName());
                // createNewFile returns false for an existing file; FileOutputStream then
                // truncates it, so existing files are overwritten.
                destFile.createNewFile();

                os = new BufferedOutputStream(new FileOutputStream(destFile));
                byte[] buffer = new byte[1024];

                int len;
                while((len = zis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }

                os.flush();
                os.close();
                // os is reset to null after closing, so the finally block only closes a stream
                // that an exception left open.
                os = null;
                zis.closeEntry();
                destination = destFile.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the path is discarded, while files from entries already written stay
            // in place.
            destination = null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return destination;
    }
}
