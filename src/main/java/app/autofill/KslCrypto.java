/*
 * Wraps the KSLJava native library to encrypt strings into bytes and decrypt bytes back into
 * strings. Both methods first call ensureInitialized, which runs KSLInit and keeps success in a
 * static flag. Until KSLInit succeeds, each call retries it and returns null. Any library result
 * other than KSL_OK also gives null.
 */
package app.autofill;

import android.content.Context;

import com.lanretix.android.welsavio.KSLJava;
import com.lanretix.android.welsavio.KSLLibInfo;

public abstract class KslCrypto {

    private static boolean initialized;

    public static String decryptToString(Context context, byte[] bytes) {
        if (!ensureInitialized(context)) {
            return null;
        }
        // The output buffer is as long as the ciphertext; KSLMemoryDecrypt puts the real plaintext
        // length in decryptedSize[0], and only that many bytes are copied.
        byte[] decrypted = new byte[bytes.length];
        int[] decryptedSize = new int[1];
        int result = KSLJava.KSLMemoryDecrypt(decrypted, bytes, decryptedSize);
        if (result != KSLJava.KSL_OK) {
            return null;
        }
        byte[] src = new byte[decryptedSize[0]];
        System.arraycopy(decrypted, 0, src, 0, src.length);

        // Uses the platform default charset, the same one getBytes uses in encryptString, so a
        // round trip restores the string.
        return new String(src);
    }

    public static byte[] encryptString(Context context, String str) {
        if (!ensureInitialized(context)) {
            return null;
        }
        KSLLibInfo libInfo = new KSLLibInfo();
        int result;
        result = KSLJava.KSLGetLibInfo(libInfo);
        if (result != KSLJava.KSL_OK) {
            return null;
        }
        byte[] src = str.getBytes();
        // Leaves room for the plaintext, the header length from KSLGetLibInfo and 128 more bytes;
        // the real length comes back in encryptedSize[0], and the array is trimmed to it.
        byte[] encrypted = new byte[src.length + libInfo.KLI_KSF_header_len + 128];
        int[] encryptedSize = new int[1];
        result = KSLJava.KSLMemoryEncrypt(encrypted, src, encryptedSize, KSLJava.KSL_CIPHER_DEFAULT);
        if (result != KSLJava.KSL_OK) {
            return null;
        }
        src = new byte[encryptedSize[0]];
        System.arraycopy(encrypted, 0, src, 0, src.length);
        return src;
    }

    private static boolean ensureInitialized(Context context) {
        if (!initialized) {
            if (KSLJava.KSLInit(context) == KSLJava.KSL_OK) {
                initialized = true;
            }
        }
        return initialized;
    }
}
