package data.bytes;

import M0.k_2;

import u0.v_2;

/**
 * Wraps a byte array as a v_2 resource; the array is held as given.
 */
public class ByteArrayResource implements v_2<byte[]> {

    private final byte[] bytes;

    public ByteArrayResource(final byte[] bytes) {
        this.bytes = k_2.d(bytes);
    }

    @Override
    public void a() {
        // A plain byte array holds nothing to release.
    }

    @Override
    public byte[] get() {
        return this.bytes;
    }

    @Override
    public int c() {
        // Size reported is the array length in bytes.
        return this.bytes.length;
    }

    @Override
    public Class<byte[]> d() {
        return byte[].class;
    }
}
