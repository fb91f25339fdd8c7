package app.autofill;

import com.lanretix.android.welsavio.KSLJava;
import com.lanretix.android.welsavio.KSLLibInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * The KSL native library is not on the JVM. This shadow answers its JNI calls the way the library
 * does (status codes, a fixed header before the cipher text, lengths through the int[] cells), with
 * a reversible transform standing in for the cipher, so KslCrypto's own code runs unchanged.
 */
@Implements(KSLJava.class)
public class ShadowKSLJava {
    private static final byte[] HEADER = {'K', 'S', 'F', '1'};

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int KSLInit(Object context) {
        return KSLJava.KSL_OK;
    }

    @Implementation
    protected static int KSLGetLibInfo(KSLLibInfo libInfo) {
        libInfo.KLI_KSF_header_len = HEADER.length;
        return KSLJava.KSL_OK;
    }

    @Implementation
    protected static int KSLMemoryEncrypt(byte[] output, byte[] input, int[] outputLength, int cipher) {
        System.arraycopy(HEADER, 0, output, 0, HEADER.length);
        for (int i = 0; i < input.length; i++) {
            output[HEADER.length + i] = (byte) (input[i] ^ 0x5a);
        }
        outputLength[0] = HEADER.length + input.length;
        return KSLJava.KSL_OK;
    }

    @Implementation
    protected static int KSLMemoryDecrypt(byte[] output, byte[] input, int[] outputLength) {
        if (input.length < HEADER.length || !Arrays.equals(Arrays.copyOf(input, HEADER.length), HEADER)) {
            return KSLJava.KSL_ERR_KSF_HEADER;
        }
        for (int i = HEADER.length; i < input.length; i++) {
            output[i - HEADER.length] = (byte) (input[i] ^ 0x5a);
        }
        outputLength[0] = input.length - HEADER.length;
        return KSLJava.KSL_OK;
    }
}
