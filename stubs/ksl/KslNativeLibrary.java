/*
 * Stand-in for the native KSL library (libKSL, loaded by KSLJava's static block), which can't be
 * had here: a Robolectric shadow of KSLJava, registered for every run in robolectric.properties.
 * The static block loads nothing; the calls KslCrypto makes do the work with the JDK's
 * javax.crypto: KSLMemoryEncrypt writes a header (the magic "KSF1" and a random IV, the length
 * KSLGetLibInfo reports) and the AES/CBC cipher text, KSLMemoryDecrypt reverses it and answers
 * KSL_ERR_KSF_HEADER for data that is not its output. As the callers pass them, the first array is
 * the output, the second the input, and the length written goes into the int[] cell.
 */
package ksl;

import com.lanretix.android.welsavio.KSLJava;
import com.lanretix.android.welsavio.KSLLibInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(KSLJava.class)
public class KslNativeLibrary {
    private static final byte[] MAGIC = {'K', 'S', 'F', '1'};
    private static final int IV_LENGTH = 16;
    private static final int HEADER_LENGTH = MAGIC.length + IV_LENGTH;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int KSLInit(Object context) {
        return KSLJava.KSL_OK;
    }

    @Implementation
    protected static int KSLGetLibInfo(KSLLibInfo libInfo) {
        libInfo.KLI_KSF_header_len = HEADER_LENGTH;
        return KSLJava.KSL_OK;
    }

    @Implementation
    protected static int KSLMemoryEncrypt(byte[] output, byte[] input, int[] outputLength, int cipher) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(input);
            System.arraycopy(MAGIC, 0, output, 0, MAGIC.length);
            System.arraycopy(iv, 0, output, MAGIC.length, IV_LENGTH);
            System.arraycopy(sealed, 0, output, HEADER_LENGTH, sealed.length);
            outputLength[0] = HEADER_LENGTH + sealed.length;
            return KSLJava.KSL_OK;
        } catch (GeneralSecurityException e) {
            return KSLJava.KSL_ERR_INTERNAL;
        }
    }

    @Implementation
    protected static int KSLMemoryDecrypt(byte[] output, byte[] input, int[] outputLength) {
        if (input.length < HEADER_LENGTH || !Arrays.equals(Arrays.copyOf(input, MAGIC.length), MAGIC)) {
            return KSLJava.KSL_ERR_KSF_HEADER;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(input, MAGIC.length, HEADER_LENGTH))
                    .doFinal(input, HEADER_LENGTH, input.length - HEADER_LENGTH);
            System.arraycopy(plain, 0, output, 0, plain.length);
            outputLength[0] = plain.length;
            return KSLJava.KSL_OK;
        } catch (GeneralSecurityException e) {
            return KSLJava.KSL_ERR_CANT_DECRYPT;
        }
    }

    /** AES with the library's one key, made from a fixed phrase as the real library carries its own. */
    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest("KSL stand-in key".getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
