package app.contacts;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.lanretix.android.welsavio.commons.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
    /**
     * Each file becomes one entry. A file that fails is logged and skipped, and the loop goes on;
     * the last failure is then thrown as an IOException, so the caller learns the archive is
     * incomplete.
     */
    private static void addFilesToZip(ArrayList<File> files, File csvFileDir, ZipOutputStream zipOut) throws IOException {
        IOException failure = null;
        for (File file : files) {
            String filePath = file.getCanonicalPath();
            // Entry name is the canonical path minus the directory and its separator, e.g. dir
            // /d/csv and file /d/csv/a/b.csv give "a/b.csv". Every file must lie under csvFileDir.
            // A shorter path makes substring throw outside the try, which ends the whole zip.
            String zipPath = filePath.substring(csvFileDir.getCanonicalPath().length() + 1, filePath.length());
            // Only set once the entry has been created, so the entry is closed only when it may be open
            ZipEntry zipEntry = null;
            try (InputStream input = BaseStorageUtility.openInputStream(file)) {
                // The entry is created only after the stream opens, so a file that can't be opened
                // leaves no empty entry.
                if (input == null) {
                    throw new IOException();
                }
                byte[] buffer = new byte[1024];
                zipEntry = new ZipEntry(zipPath);
                zipOut.putNextEntry(zipEntry);
                boolean loop = true;
                while (loop) {
                    int length = input.read(buffer);
                    if (length < 0) {
                        loop = false;
                    } else {
                        zipOut.write(buffer, 0, length);
                    }
                }

            } catch (Throwable th) {
                DebugLog.logThrowableWithMessage(th, "file=" + file);
                failure = new IOException(th);
            } finally {
                if (zipEntry != null) {
                    zipOut.closeEntry();
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Returns false when opening or finishing the output fails, or when any file could not be
     * added in addFilesToZip.
     */
    public static boolean zipToUri(File zipDir, ArrayList<File> zipFiles, ContentResolver contentResolver, Uri uri) {
        try (ZipOutputStream zipOut = new ZipOutputStream(contentResolver.openOutputStream(uri))) {
            addFilesToZip(zipFiles, zipDir, zipOut);
            return true;
        } catch (Throwable th) {
            DebugLog.logThrowable(th);
            return false;
        }
    }

    /**
     * Sums sizes of non-directory entries. On a read error the sum so far is returned,
     * and an unreadable file gives 0.
     */
    public static long uncompressedSize(File zipFile) {
        long uncompressedSize = 0;
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry z = null;
            while ((z = zin.getNextEntry()) != null) {
                if (!z.isDirectory()) {
                    long size = z.getSize();
                    if (size < 0) {
                        // Size is unknown from the local header, so read the entry through to count it
                        size = 0;
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = zin.read(buffer)) > 0) {
                            size += length;
                        }
                    }
                    uncompressedSize += size;
                }
            }
        } catch (Throwable th) {
            DebugLog.logThrowable(th);
        }
        return uncompressedSize;
    }

    /**
     * Null array elements are skipped; each archive adds whatever uncompressedSize could read.
     */
    public static long totalUncompressedSize(File[] zipFiles) {
        long totalSize = 0;
        for (File zipFile : zipFiles) {
            if (zipFile != null) {
                totalSize += uncompressedSize(zipFile);
            }
        }
        return totalSize;
    }

    /**
     * Returns the first non-directory entry whose name matches exactly; a missing name throws
     * instead of returning null.
     */
    public static InputStream openZipEntry(ZipFile zipFile, String name) throws IOException, IllegalAccessException {
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            if (!zipEntry.isDirectory() && TextUtils.equals(zipEntry.getName(), name)) {
                return zipFile.getInputStream(zipEntry);
            }
        }
        throw new IllegalAccessException("Not exists file=" + name);
    }
}
