/*
 * Computes MD5 digests of a file or a string and formats them as lowercase hex. Both digest
 * methods finish in bytesToHex, and each logs and returns null when the input is unusable or
 * hashing fails.
 */
package com.lanretix.android.welsavio.commons;

import androidx.annotation.Nullable;

import app.contacts.BaseStorageUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public abstract class Md5Utils {
    private static final String TAG = "MD5";

    @Nullable
    public static String md5File(@Nullable File file) {
        // Null, missing, non-regular or unreadable files give null with a logged stack.
        if (file == null || !file.exists() || !file.isFile() || !file.canRead()) {
            DebugLog.warnWithStack(TAG, "[crypt] file to encrypt cannot be null or not exists or not file or cannot read:" + file, new Throwable());
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            final int BUFFERSIZE = 100 * 1024;

            // openInputStream may yield null, and try-with-resources skips closing null resources,
            // so the check below can return cleanly. The same 100 KiB size is used for the
            // buffered stream and for the read buffer.
            try (InputStream fis = BaseStorageUtility.openInputStream(file); DigestInputStream digestInputStream = (fis == null) ? null : new DigestInputStream(new BufferedInputStream(fis, BUFFERSIZE), md)) {
                if (digestInputStream == null) {
                    return null;
                }

                byte[] buffer = new byte[BUFFERSIZE];

                //noinspection StatementWithEmptyBody
                while (digestInputStream.read(buffer) != -1) {
                }
                return bytesToHex(md.digest());
            }
        } catch (Throwable ex) {
            DebugLog.error(TAG, "[crypt]", ex);
            return null;
        }
    }

    @Nullable
    public static String md5String(@Nullable String target) {
        if(StringUtils.isEmpty(target)){
            DebugLog.warnWithStack(TAG, "[crypt] String to encrypt cannot be empty", new Throwable());
            return null;
        }

        byte[] md5bytes = null;
        try {
            final MessageDigest sDigestMD5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on that charset.
            sDigestMD5.update(target.getBytes());
            md5bytes = sDigestMD5.digest();
        } catch (Throwable th) {
            DebugLog.error(TAG, "[crypt]", th);
            return null;
        }

        return bytesToHex(md5bytes);
    }

    @Nullable
    public static String bytesToHex(@Nullable byte[] bytes){
        if(bytes == null){
            DebugLog.warnWithStack(TAG, "[hashByteToMD5] bytes to encrypt cannot be null", new Throwable());
            return null;
        }

        final StringBuilder sb = new StringBuilder();
        for(byte b : bytes) {
            // Masking turns a signed byte into 0 to 255, and values below 16 get a leading zero.
            // Byte 5 gives "05", byte -1 gives "ff", and a 16-byte digest becomes 32 characters.
            int c = (int)b & 0xFF;
            if (c < 0x10) {
                sb.append("0");
                sb.append(Integer.toHexString(c));
            } else {
                sb.append(Integer.toHexString(c));
            }
        }

        return sb.toString();
    }
}
