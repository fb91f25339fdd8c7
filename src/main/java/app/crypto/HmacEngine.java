/*
 * Computes an HMAC with a javax.crypto Mac. update() data is held in a 4096-byte buffer, which is
 * fed to the Mac in 16-byte slices before a result is taken or before the buffer would overflow.
 * Mac.doFinal resets the Mac, so one keyed engine can produce many MACs with the same key.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacEngine implements MacFunction {

    private Mac mac;
    private ByteArrayOutputStream buffer;
    private int macLength;
    private String algorithm;

    public HmacEngine(String algorithm) {
        this.algorithm = algorithm;
        buffer = new ByteArrayOutputStream(4096);

        try {
            mac = Mac.getInstance(algorithm);
            macLength = mac.getMacLength();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Feeds the buffer minus its last extra bytes, then clears it, so those bytes are dropped. For
     * example, 40 buffered bytes with extra 8 feed two 16-byte slices and discard 8.
     */
    private void flushBuffer(int extra) {
        int offset = 0;
        int blockSize = 16;

        byte[] data = buffer.toByteArray();
        int len = data.length - extra;

        while (offset < len) {
            int blockLen = (offset + blockSize <= len) ? blockSize : len - offset;
            mac.update(data, offset, blockLen);
            offset += blockSize;
        }

        buffer.reset();
    }

    @Override
    public byte[] doFinal(byte[] data) {
        if (buffer.size() > 0)
            flushBuffer(0);

        return mac.doFinal(data);
    }

    @Override
    public int getMacLength() {
        return macLength;
    }

    @Override
    public void init(byte[] key) {
        try {
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] finishWithTail(int tailLength) {
        if (buffer.size() > 0)
            flushBuffer(tailLength);

        return mac.doFinal();
    }

    public void update(byte[] data, int offset, int length) {
        try {
            // Flushes first when the new data would pass 4096 bytes, for example 4000 bytes
            // buffered plus 200 incoming.
            if (buffer.size() + length > 4096)
                flushBuffer(0);

            buffer.write(data, offset, length);
        } catch (IllegalStateException e) {
            throw new RuntimeException(e);
        }
    }
}
