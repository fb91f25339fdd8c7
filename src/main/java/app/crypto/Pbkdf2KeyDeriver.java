/*
 * Derives a key of a requested length with PBKDF2. The encoded password keys the MAC, and each
 * output block is the XOR of a chain of MACs that starts from the salt plus the block's 4-byte
 * index. deriveKey uses the MAC length when the length is zero, and the final key is cut to the
 * requested length.
 */
package app.crypto;

import app.encoding.CharEncoder;

public class Pbkdf2KeyDeriver {

    private Pbkdf2Params params;
    private MacFunction mac;

    public Pbkdf2KeyDeriver(Pbkdf2Params params) {
        this(params,null);
    }

    public Pbkdf2KeyDeriver(Pbkdf2Params params, MacFunction mac) {
        this.params = params;
        this.mac = mac;
    }

    private byte[] deriveBlocks(MacFunction mac, byte[] salt, int rounds, int intendedLength) {

        int hlen = mac.getMacLength();
        // Rounds the block count up. For example, a 20-byte MAC with length 50 gives 3 blocks (60
        // bytes), cut below to 50; length 40 gives 2 blocks returned whole.
        int cnt = intendedLength / hlen;

        if (intendedLength % hlen > 0) {
            cnt++;
        }

        byte[] saltBytes = salt == null ? new byte[0] : salt;

        byte[] result = new byte[hlen * cnt];

        int offset = 0, j;

        for (j = 1; j <= cnt; j++) {

            computeBlock(result, offset, mac, saltBytes, rounds, j);

            offset += hlen;
        }

        if (intendedLength - (cnt - 1) * hlen < hlen) {
            byte[] adjresult = new byte[intendedLength];
            System.arraycopy(result, 0, adjresult, 0, intendedLength);
            return adjresult;
        }

        return result;
    }

    private void computeBlock(byte[] derivedKey, int offset, MacFunction mac, byte[] salt, int iterations, int block) {

        int hlen = mac.getMacLength();
            /*
         * Everything below here is what we need to calculate:
         * 
         * U1: PRF(P, S || INT(i)) U2: PRF(P, U1) U3: PRF(P, U2) ...
         * Uiterations: PRF(P, U{iterations-1})
         */

        byte[] intblock = new byte[hlen];
        byte[] buffer = new byte[salt.length + 4];

        System.arraycopy(salt, 0, buffer, 0, salt.length);

        writeInt(buffer, salt.length, block);

        for (int ii = 0; ii < iterations; ii++) {


            // Each doFinal is a full MAC with the same key, and its output becomes the next input,
            // so U1 covers salt plus index and later rounds cover the previous result.
            buffer = mac.doFinal(buffer);

            xorInto(intblock, buffer);
        }

        System.arraycopy(intblock, 0, derivedKey, offset, hlen);
    }

    private void setKey(byte[] key) {
        // Builds an HmacEngine for the params algorithm only when no MAC was supplied; the same
        // MAC is re-keyed on each call.
        if(null == mac)
            mac = new HmacEngine(params.getAlgorithm());
        mac.init(key);
    }
    
    private void xorInto(byte[] dest, byte[] src) {
        int i;
        for (i = 0; i < dest.length; i++) {
            dest[i] ^= src[i];
        }
    }

    /**
     * Writes the int big-endian through division and byte truncation, for example 300 becomes 0,
     * 0, 1, 44.
     */
    protected void writeInt(byte[] buffer, int offset, int i) {
        int j;
        j = i / 16777216;
        buffer[offset] = (byte) j;
        j = i / 65536;
        buffer[offset + 1] = (byte) j;
        j = i / 256;
        buffer[offset + 2] = (byte) j;
        buffer[offset + 3] = (byte) i;
    }

    public byte[] deriveKey(char[] pwd, int dkLength, boolean padMultiBytes) {
        // Throws NullPointerException for a null password before any work.
        pwd.getClass();
        byte[] key = CharEncoder.encode(pwd, padMultiBytes);
        setKey(key);

        if (dkLength == 0)
            dkLength = mac.getMacLength();

        byte[] salt = params.getSalt();
        int iterations = params.getIterations();
        return deriveBlocks(mac, salt, iterations, dkLength);
    }

}
