/*
 * Static file and HTTP helpers for the button resource updater: opening URL streams with retries
 * and file streams, reading a stream as UTF-8 JSON, writing a stream to a file, hashing a file
 * with SHA-256, deleting recursively and unzipping into a directory. Most helpers report failure
 * by logging and returning null or false instead of throwing. openHttpStreamWithRetry throws
 * IOException once all attempts fail, and unzip lets IOException through and throws
 * SecurityException for an entry that resolves outside its target. readJson closes the stream it
 * is given, and writeStreamToFile does too once its argument checks pass, so a later closeQuietly
 * by the caller is a second close.
 */
package app.button;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import util.Logger;
import util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and is never instantiated.
 */
public abstract class ResourceFileUtils {

    /**
     * Both arguments must already be canonical. A trailing separator is appended before the prefix
     * test so a sibling with a longer name is rejected: for target /d/x, /d/x/a.png passes but
     * /d/xy/a.png fails, although it starts with /d/x.
     */
    static boolean isPathInside(String targetDirCanonicalPath, String zipFileEntryCanonicalPath) {
        String prefix = targetDirCanonicalPath.endsWith(File.separator)
                ? targetDirCanonicalPath : targetDirCanonicalPath + File.separator;
        if (!zipFileEntryCanonicalPath.equals(targetDirCanonicalPath)
                && !zipFileEntryCanonicalPath.startsWith(prefix)) {
            final String errorMsg = "ZipPathTraversal" + " error. targetDirCanonicalPath:"
                    + targetDirCanonicalPath + ", zipFileEntryCanonicalPath:" + zipFileEntryCanonicalPath;
            Logger.error(errorMsg);
            return false;
        }
        return true;
    }

    /**
     * Any IOException from close is swallowed; a null argument does nothing.
     */
    static void closeQuietly(Closeable closeable) {
        Logger.start("");
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
        Logger.end("");
    }

    static void deletePath(String dirName) { // ファイルなら削除、ディレクトリなら中身ごと再帰的に削除
        Logger.start("");
        if (!CommonUtils.isNotEmpty(dirName)) {
            Logger.end("");
            return;
        }
        deleteRecursive(new File(dirName));
        Logger.end("");
    }

    /**
     * Delete results are ignored; if listFiles returns null the children are skipped and deleting
     * the non-empty directory then fails silently.
     */
    private static void deleteRecursive(File fileOrDir) {
        Logger.start("");
        if (!fileOrDir.exists()) {
            Logger.end("");
            return;
        }
        if (fileOrDir.isFile()) {
            fileOrDir.delete();
        } else if (fileOrDir.isDirectory()) {
            File[] files = fileOrDir.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
            fileOrDir.delete(); // ディレクトリ自身は最後に削除
        }
        Logger.end("");
    }

    /**
     * Returns null for an empty URL or any IOException, disconnecting on error; on success the
     * connection stays open and the caller owns the returned stream.
     */
    private static InputStream openHttpStream(String urlString, int connectTimeout, int readTimeout) {
        Logger.start("url:" + urlString);
        if (!CommonUtils.isNotEmpty(urlString)) {
            Logger.end("null");
            return null;
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try{
            URL url = new URL(urlString);
            // The connection is wrapped by Firebase Performance Monitoring so the request is
            // recorded as a network trace.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            connection.connect();
            // HttpURLConnection throws here for an error status such as 404, so those responses
            // also come back as null.
            inputStream = connection.getInputStream();

        } catch (IOException e) {
            Logger.exception(e);
            if (connection != null) {
                connection.disconnect();
            }
        }
        Logger.end("");
        return inputStream;
    }

    /**
     * retryCount is the total number of attempts, made back to back with no delay; a count of 0
     * throws immediately, while an empty URL returns null instead of throwing.
     */
    static InputStream openHttpStreamWithRetry(String url, int connectionTimeOutMills, int readTimeOutMills, int retryCount) throws IOException {
        Logger.start("url:" + url);

        if (!CommonUtils.isNotEmpty(url)) {
            Logger.end("null");
            return null;
        }

        InputStream inputStream = null;

        for (int i = 0; i < retryCount; i++) {
            inputStream = openHttpStream(url, connectionTimeOutMills, readTimeOutMills);
            if (inputStream != null) {
                break;
            }
        }
        if (inputStream == null) {
            throw new IOException();
        }
        Logger.end("");
        return inputStream;
    }

    static String computeSha256(String fileName) {
        Logger.start("fileName:" + fileName);

        if (!CommonUtils.isNotEmpty(fileName)) {
            Logger.end("null");
            return null;
        }

        String sha256 = null;
        InputStream inputStream = null;

        try {
            inputStream = openFileStream(fileName);
            if (inputStream != null) {
                MessageDigest digester = MessageDigest.getInstance("SHA-256");
                byte[] bytes = new byte[8192];
                int byteCount;

                // Reading stops when read returns -1 at end of file; with a non-empty buffer, read
                // does not return 0.
                while ((byteCount = inputStream.read(bytes)) > 0) {
                    digester.update(bytes, 0, byteCount);
                }

                byte[] digestBytes = digester.digest();
                // BigInteger drops leading zero bytes, so the hex is left-padded to 64 digits: a
                // digest starting 0x00 0x1f gives 61 digits from toString and is padded with three
                // '0' characters.
                sha256 = String.format("%64s", new BigInteger(1, digestBytes).toString(16)).replace(' ', '0');
            } else {
                Logger.end("null");
                return null;
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            Logger.error(e.getMessage());
        } finally {
            closeQuietly(inputStream);
        }
        Logger.end("hash:" + sha256);
        return sha256;
    }

    /**
     * A missing or unreadable file gives null after logging.
     */
    static InputStream openFileStream(String fileName) {
        Logger.start("");
        InputStream fileStream = null;
        if (!CommonUtils.isNotEmpty(fileName)) {
            Logger.end("null");
            return null;
        }
        try {
            fileStream = new FileInputStream(new File(fileName));
        } catch (IOException e) {
            Logger.exception(e);
        }
        Logger.end("");
        return fileStream;
    }

    /**
     * The whole stream is read into memory before parsing; any read or parse error gives null, and
     * the stream is closed either way.
     */
    static JSONObject readJson(InputStream inputStream) {
        Logger.start("");
        if (inputStream == null) {
            Logger.end("null");
            return null;
        }

        Reader reader = null;
        JSONObject jsonObject = null;

        try {
            reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);

            char[] buf = new char[1024];
            int readSize = -1;
            StringBuilder sb = new StringBuilder();

            while ((readSize = reader.read(buf)) > 0) {
                sb.append(buf, 0, readSize);
            }
            jsonObject = new JSONObject(sb.toString());

        } catch (IOException | JSONException e) {
            Logger.exception(e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(reader);
        }
        Logger.end("jsonObject:" + jsonObject);
        return jsonObject;
    }

    /**
     * Each entry is written to targetDir plus its stored name after checking that its canonical
     * path stays inside targetDir; an escaping entry aborts the run and leaves the entries already
     * written in place.
     */
    static boolean unzip(InputStream inputStream, String targetDir) throws IOException {
        Logger.start("targetDir:" + targetDir);
        if ((inputStream == null) || !CommonUtils.isNotEmpty(targetDir)) {
            Logger.end("false");
            return false;
        }

        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        try {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File outFile = new File(targetDir + "/" + zipEntry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry named "../x.png"
                // resolves outside targetDir and is rejected.
                String targetDirCanonicalPath = new File(targetDir).getCanonicalPath();
                String zipFileEntryCanonicalPath = outFile.getCanonicalPath();
                if (!isPathInside(targetDirCanonicalPath, zipFileEntryCanonicalPath)) {
                    throw new SecurityException();
                }
                // Directory entries are only checked, not created; a file's parent directories are
                // created when it is written.
                if (!zipEntry.isDirectory()) {
                    String parentPath = outFile.getParent();
                    if (parentPath != null) {
                        File parentDir = new File(parentPath);
                        if (!parentDir.exists()) {
                            boolean mkDirResult = parentDir.mkdirs();
                            if (!mkDirResult) {
                                Logger.end("false");
                                return false;
                            }
                        }
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);

                    byte[] bytes = new byte[1024];
                    int len = -1;

                    try {
                        // The read stops at the end of the current entry, so each output file
                        // receives only that entry's bytes.
                        while ((len = zipInputStream.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                        }
                    } finally {
                        closeQuietly(fileOutputStream);
                    }
                }
            }
            zipInputStream.closeEntry();

        } finally {
            closeQuietly(zipInputStream);
        }
        Logger.end("true");
        return true;
    }

    /**
     * Creates missing parent directories and replaces any existing file; returns false for a null
     * stream, empty name, a name with no parent or a path that is a directory.
     */
    static boolean writeStreamToFile(InputStream inputStream, String fileName) {
        Logger.start("");
        if ((inputStream == null) || !CommonUtils.isNotEmpty(fileName)) {
            Logger.end("false");
            return false;
        }

        File file = new File(fileName);
        String parentDirPath = file.getParent();
        if (parentDirPath == null) {
            closeQuietly(inputStream);
            Logger.end("false");
            return false;
        }
        File parentDir = new File(parentDirPath);
        if (file.isDirectory()) {
            closeQuietly(inputStream);
            Logger.end("false");
            return false;
        }
        if (!parentDir.exists()) {
            boolean r = parentDir.mkdirs();
            if (!r) {
                closeQuietly(inputStream);
                Logger.end("false");
                return false;
            }
        }

        FileOutputStream fileOutputStream = null;
        boolean result = false;
        try {
            fileOutputStream = new FileOutputStream(new File(fileName));
            int len;
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream; a 0 cannot occur with this buffer, so the loop
            // ends only there.
            while ((len = inputStream.read(buf)) >= 0) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
            // Syncing the descriptor forces the bytes to storage before true is returned, so a
            // recorded version or downloaded zip is not left partial after a crash.
            fileOutputStream.getFD().sync();
            result = true;
        } catch (IOException e) {
            Logger.exception(e);
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
        }
        Logger.end("" + result);
        return result;
    }
}
