/*
 * MAC contract Pbkdf2KeyDeriver needs: keying, final MAC and output length.
 */
package app.crypto;

interface MacFunction {

    public void init(byte[] bufferKey);
    public byte[] doFinal(byte[] data);
    public int getMacLength();
}
