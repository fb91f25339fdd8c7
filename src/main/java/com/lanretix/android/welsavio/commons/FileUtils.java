/*
 * Static file helpers for the app's own storage: copying a bundled asset to disk, building paths,
 * recursive listing and deletion, reading and writing UTF-8 strings, locating the app's data
 * directories, and zipping a directory tree to a content URI. getAppDirs is the one source of the
 * data root, and both the debug listing and the backup reach it through getDataDir. Deletion and
 * backup walk directories recursively, and deletion removes children before their parent. Most
 * failures are logged and reported as a null or false return, though copyAssetToDir and getAppDirs
 * can throw.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contacts.BaseStorageUtility;
import app.contacts.StorageUtils;
import app.contacts.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class FileUtils {
    private static final String TAG = "K";

    /**
     * When the parent directory already exists and the target file also exists, this returns false
     * without copying, so an existing file is not overwritten. When mkdirs creates the parent, the
     * file is left for FileOutputStream to create. Stream errors propagate as IOException.
     */
    public static boolean copyAssetToDir(AssetManager am, String sourcePath, File toFileOrDir) throws IOException {
        boolean result = true;

        /* 必要があればこのファイル、フォルダを作成する */
        if (!toFileOrDir.getParentFile().mkdirs()) {
            // フォルダが既に存在している場合などは、ファイルを作成する
            if (!toFileOrDir.createNewFile()) {
                // ファイルが既に存在する場合
                result = false;
                DebugLog.debug(TAG, "[copyAssetToDir] failed mkdirs and createNewFile path = " + toFileOrDir);
            }
        }

        /* ファイルを作成できた場合は、内容をコピーする */
        if (result) {
            try (InputStream inputStream = am.open(sourcePath);
                    OutputStream outputStream = new FileOutputStream(toFileOrDir)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, and each chunk of up to 1024 bytes is written
                // using the count actually read.
                while ((length = inputStream.read(buffer, 0, buffer.length)) > -1) {
                    outputStream.write (buffer, 0, length);
                }
            }
            result = true;
        }
        return result;
    }

    @Nullable
    public static String resolvePath(@Nullable File targetDir, @Nullable String childPath) {
        // A null directory gives null, and a null child gives the directory path itself.
        return (targetDir != null) ? FileUtils.joinPath(targetDir.getPath(), childPath) : null;
    }

    @NonNull
    public static String joinPath(@NonNull String targetDir, @Nullable String filePath) {
        // Example: ("/x", "a/b.txt") gives "/x/a/b.txt"; a null filePath returns targetDir
        // unchanged.
        return (null != targetDir && null != filePath) ? new File(targetDir, filePath).getPath() : targetDir;
    }

    /**
     * debug用 渡されたcontext情報内のすべてのデータ以下のfileについて
     * ファイル名とファイルサイズをlogに出力する
     * @param context コンテクスト
     */
    public static void logAppFiles(@NonNull Context context) {
        // getDataDir throws IllegalStateException when neither the files nor the cache dir is
        // known; catching it here still lets the external directories be logged.
        try {
            logFileSizes(getDataDir(context));
        } catch (Throwable t) {
            DebugLog.printThrowable(t);
        }
        // The returned arrays can hold null entries for storage volumes that are unavailable, so
        // each element is checked.
        File[] files = context.getExternalFilesDirs(null);
        if (null != files) {
            for (File file : files) {
                if (null != file) {
                    logFileSizes(file);
                }
            }
        }
        files = context.getExternalCacheDirs();
        if (null != files) {
            for (File file : files) {
                if (null != file) {
                    logFileSizes(file);
                }
            }
        }
    }

    /**
     * ファイル名とファイルサイズを出力する
     * @param dir 檢索先
     */
    private static void logFileSizes(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory, which also ends the
        // recursion.
        if (files == null) {
            return;
        }
        List<File> sortedFiles = new ArrayList<>(Arrays.asList(files));
        // Sorting by pathname keeps the log order stable between runs, and subdirectories are
        // descended into at their sorted position.
        Collections.sort(sortedFiles, File::compareTo);
        for (File file : sortedFiles) {
            if (file.isDirectory()) {
                logFileSizes(file);
            } else {
                DebugLog.trace(file.getAbsolutePath() + " size=" + file.length());
            }
        }
    }

    public static void forceDelete(@Nullable File file)
    {
        if (file == null) {
            return;
        }

        // Children are deleted first because a directory must be empty before it can be removed.
        if (file.isDirectory()) {
            File[] files = StorageUtils.listFilesCompat(file, null);
            if (null != files) {
                for (File childFile : files) {
                    forceDelete(childFile);
                }
            }
        }

        // 必要な場合は、ドキュメントとして削除を試みる
        boolean isSuccessful = false;
        // Success is assumed once the document delete returns without throwing; only an exception
        // falls back to File.delete.
        if (StorageUtils.isDocumentFileRequired(file)) {
            try {
                BaseStorageUtility.getDocumentFile(file).delete();
                isSuccessful = true;
            } catch (Exception ignored) {
                // 失敗した場合は、通常のファイル削除を呼び出す
            }
        }
        // A failed delete is only logged and never thrown, so callers cannot tell from this call
        // whether the file is gone.
        if (!isSuccessful && !file.delete()) {
            DebugLog.alert(TAG, "[forceDelete] cannot delete:" + file);
        }
    }

    /**
     * アプリのデータのディレクトリを返す。
     * ex)/data/data/アプリ名/
     * @return データのディレクトリ
     */
    @SuppressWarnings("ConstantConditions")
    @NonNull
    private static File getDataDir(@NonNull Context context)
    {
        // Index 0 is the parent of the files or cache directory.
        return FileUtils.getAppDirs(context)[0];
    }

    /**
     * アプリのデータのディレクトリ内の幾つかのディレクトリを返す。
     * @return [0] = データのディレクトリ, [1] = filesディレクトリ, [2] = cacheディレクトリ, [3] = shared_prefs, [4] = databases,
     */
    @SuppressWarnings("ConstantConditions")
    @NonNull
    public static File[] getAppDirs(@NonNull Context appCtx)
    {
        // Example: with filesDir "/x/files", dirs[0] becomes "/x", and shared_prefs and databases
        // become "/x/shared_prefs" and "/x/databases". The cache dir is used only when filesDir is
        // null, and a null entry 1 or 2 is rebuilt under dirs[0]. None of these directories is
        // created here.
        File[] dirs = new File[5];
        dirs[1] = appCtx.getFilesDir();
        dirs[2] = appCtx.getCacheDir();
        dirs[0] = null;
        if (dirs[1] != null) {
            dirs[0] = dirs[1].getParentFile();
        } else if (dirs[2] != null) {
            dirs[0] = dirs[2].getParentFile();
        }

        // FilesDir または CacheDirが存在するときは、そこから親を算出する。
        if (null == dirs[0]) {
            // getFilesDir and getCacheDir returned null
            throw new IllegalStateException("Cannot get data dir");
        }
        if (null == dirs[1]) {
            dirs[1] = new File(dirs[0], "files");
        }
        if (null == dirs[2]) {
            dirs[2] = new File(dirs[0], "cache");
        }

        // その他のディレクトリの場合、App Directoryを基準とする
        dirs[3] = new File(dirs[0], "shared_prefs");
        dirs[4] = new File(dirs[0], "databases");

        return dirs;
    }

    /**
     * ディレクトリ配下の全ファイルを収集する
     * @param parentDir 収集対象のディレクトリ
     * @param fileList  ファイル収集リスト
     */
    private static void collectFiles(@NonNull File parentDir, @NonNull ArrayList<File> fileList)
    {
        // Only non-directory entries are added, in the unspecified order of listFiles, and
        // unreadable directories are skipped silently.
        File[] files = parentDir.listFiles();
        if (null != files) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collectFiles(file, fileList);
                } else {
                    fileList.add(file);
                }
            }
        }
    }

    @Nullable
    public static String readStringFile(@NonNull File file) {

        String returnValue = null;
        // Any exception, including a failed open, is logged and yields null. The debug line is
        // written only for non-empty content.
        try (InputStream inputStream = BaseStorageUtility.openInputStream(file)) {
            returnValue = readStream(inputStream);
            if (StringUtils.isNotEmpty(returnValue)) {
                DebugLog.debug(TAG, "[readStringFile] Read file : " + file);
            }
        } catch (Exception ex) {
            DebugLog.error(TAG, "[readStringFile]", ex);
        }
        return returnValue;
    }

    @Nullable
    public static String readStream(@Nullable InputStream inputStream) {
        String returnValue = null;

        if (inputStream == null) {
            return null;
        }

        try {
            // Closing the reader also closes the caller's stream. readLine drops line terminators
            // and the lines are joined without separators, so "a", newline, "b", newline comes
            // back as "ab". An empty stream gives "".
            try (InputStreamReader streamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                 BufferedReader reader = new BufferedReader(streamReader)) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                returnValue = sb.toString();
                DebugLog.debug(TAG, "[readStringFile] Read string : " + returnValue);
            }
        } catch (Exception ex) {
            // A read error discards partial content and returns null.
            DebugLog.error(TAG, "[readStringFile]", ex);
        }
        return returnValue;
    }

    /**
     * 指定したファイルに文字列を書き込む
     * @param file 書き込み先のファイル
     * @param value 書き込む文字列
     * @return true = 成功
     */
    public static boolean writeStringFile(@NonNull File file, @NonNull String value) {
        boolean returnValue = false;

        // The file is truncated and overwritten, not appended. No newline is added, and multi-line
        // text written here loses its line breaks when read back with readStringFile.
        try (FileOutputStream fos = new FileOutputStream(file, false);
             OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
            writer.write(value);
            writer.flush();
            returnValue = true;
        } catch (Exception ex) {
            returnValue = false;
            DebugLog.error(TAG, "[writeStringFile] file=" + file, ex);
        }
        return returnValue;
    }

    /**
     * ディレクトリ配下の全ファイルをzipに圧縮し、指定のuriに書き込みする
     * @param callCtx 呼び出しコンテキスト
     * @param uri 書き込み先のURI
     * @param targetDataDir バックアップ対象のディレクトリ, null の場合はデータ直下のディレクトリ
     * @return true = 成功
     */
    public static boolean backupFilesToUri(@NonNull Context callCtx, @NonNull Uri uri, @Nullable File targetDataDir) {
        boolean returnValue = false;

        try {
            // Data Dirが渡されていない時は data dirを探す
            if (null == targetDataDir) {
                // Null means back up the whole app data directory.
                targetDataDir = getDataDir(callCtx);
            }

            // 圧縮対象のファイルリストを作成する
            ArrayList<File> sourceFileList = new ArrayList<>();
            collectFiles(targetDataDir, sourceFileList);

            // The root directory is passed together with the file list. Any Throwable, including
            // one from getDataDir, leaves the result false.
            returnValue = ZipUtils.zipToUri(targetDataDir, sourceFileList, callCtx.getContentResolver(), uri);
        } catch (Throwable t) {
            DebugLog.printThrowable(t);
        }

        return returnValue;
    }
}
