/*
 * Holds the PBKDF2 settings read by Pbkdf2KeyDeriver: MAC algorithm name, salt and iteration
 * count, plus a label and extra bytes.
 */
package app.crypto;

public class Pbkdf2Params {


    protected String algorithm;
    protected String label;
    protected int iterations;
    protected byte[] salt;
    protected byte[] extra;

    public Pbkdf2Params(String alg, String label, byte[] salt, int iterations) {
        this(alg, label, salt, iterations, null);
    }

    public String getAlgorithm() {
        return algorithm;
    }


    public int getIterations() {
        return iterations;
    }

    public byte[] getSalt() {
        return salt;
    }


    public Pbkdf2Params(String alg, String label, byte[] salt, int iterations, byte[] extra) {
        this.algorithm = alg;
        this.label = label;
        // The salt array is kept by reference and getSalt returns that same array, so later
        // changes to it affect derivation.
        this.salt = salt;
        this.iterations = iterations;
        this.extra = extra;
    }


}
