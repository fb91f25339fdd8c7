package app.encoding;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Turns a password's characters into the bytes a key derivation hashes.
 */
public final class CharEncoder {
    private CharEncoder() {
    }

    /**
     * UTF-8 bytes; with padMultiBytes every character takes two bytes, high byte first (UTF-16BE),
     * so single-byte characters are padded as well.
     */
    public static byte[] encode(char[] chars, boolean padMultiBytes) {
        ByteBuffer buffer = (padMultiBytes ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8)
                .encode(CharBuffer.wrap(chars));
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
