/*
 * Rebuilds five cached strings from fixed byte tables, using a key buffer derived from a
 * dot-separated key string. setKeyParts must be called once before any getter; otherwise building
 * the buffer fails on a null KeyParts. The first getter call builds the buffer by interleaving the
 * key segments and then scrambling it. Each getter decodes its table once and caches the result.
 * The getters are synchronized on the class, so buffer setup and caching run one at a time.
 */
package com.lanretix.android.welsavio.commons;

import java.nio.charset.StandardCharsets;

public abstract class StringDecoder {
    
    /**
     * Set once by setKeyParts and read only when the buffer is first built.
     */
    private static StringDecoder.KeyParts keyParts = null;

    /** 復号済み文字列のキャッシュ */
    private static abstract class DecodedCache {
        /**
         * One slot per getter; null means not decoded yet.
         */
        public static String cachedString1 = null;
        public static String cachedString3 = null;
        public static String cachedString2 = null;
        public static String cachedString4 = null;
        public static String cachedString5 = null;
    }

    /**
     * 暗号化データ1-8の保持クラス
     */
    private static abstract class EncodedData {
        /** 暗号化データ part 1 */
        public static byte[] encodedPart1 = {54};
        /** 暗号化データ part 2 */
        public static byte[] encodedPart2 = {37, 5, 6, 12, -14, 7, -3, 0, 19, 9, 3, -20, 4, -13, 3, 27, -17, -1, 28, -1, 24, 56, 66, -22, -7, 18};
        /** 暗号化データ part 3 */
        public static byte[] encodedPart3 = {59, -4, 0, 30, -15, 5, -6, -7};
        /** 暗号化データ part 4 */
        public static byte[] encodedPart4 = {44, 45, 41, -10, -16, -7, 42, 46, 29, 0, 32, 18, -10, 26, 14, -1};
        /** 暗号化データ part 5 */
        public static byte[] encodedPart5 = {29, 42, 16, 40, -11, 9, 42, 46, 29, 17, 43, -23, 51, 33, 23, -10};
        /** 暗号化データ part 6 */
        public static byte[] encodedPart6 = {-12, 35, 1, 53, -14, 22, 6, 42, -22, 38, 41, -6};
        /** 暗号化データ part 7 */
        public static byte[] encodedPart7 = {43, 22, 16, 7, -17, 60, 42, 36, 18, 41, 4, 15};
        /** 暗号化データ part 8 */
        public static byte[] encodedPart8 = {58, 56, 4, 29, 1, 40, 52, 40, 40, 23, 6, -8};
    }

    /** 文字列1を復号化する */
    public static synchronized String getDecodedString1() {
        // initDecoder must run before decode, because transform reads the shared key buffer.
        if (StringDecoder.DecodedCache.cachedString1 == null) {
            StringDecoder.initDecoder();
            StringDecoder.DecodedCache.cachedString1 = StringDecoder.decode(StringDecoder.EncodedData.encodedPart1);
        }
        return StringDecoder.DecodedCache.cachedString1;
    }

    /** 文字列2を復号化する */
    public static synchronized String getDecodedString2() {
        if (StringDecoder.DecodedCache.cachedString2 == null) {
            StringDecoder.initDecoder();
            StringDecoder.DecodedCache.cachedString2 = StringDecoder.decode(StringDecoder.EncodedData.encodedPart2);
        }
        return StringDecoder.DecodedCache.cachedString2;
    }

    /** 文字列3を復号化する */
    public static synchronized String getDecodedString3() {
        if (StringDecoder.DecodedCache.cachedString3 == null) {
            StringDecoder.initDecoder();
            StringDecoder.DecodedCache.cachedString3 = StringDecoder.decode(StringDecoder.EncodedData.encodedPart3);
        }
        return StringDecoder.DecodedCache.cachedString3;
    }

    /** 文字列4を復号化する */
    public static synchronized String getDecodedString4() {
        if (StringDecoder.DecodedCache.cachedString4 == null) {
            StringDecoder.initDecoder();
            // This getter reads encodedPart5.
            StringDecoder.DecodedCache.cachedString4 = StringDecoder.decode(StringDecoder.EncodedData.encodedPart5);
        }
        return StringDecoder.DecodedCache.cachedString4;
    }

    /** 文字列5を復号化する */
    public static synchronized String getDecodedString5() {
        if (StringDecoder.DecodedCache.cachedString5 == null) {
            StringDecoder.initDecoder();
            StringDecoder.DecodedCache.cachedString5 = StringDecoder.decode(StringDecoder.EncodedData.encodedPart8);
        }
        return StringDecoder.DecodedCache.cachedString5;
    }

    /** バイト配列を復号化する */
    private static String decode(byte[] encoded) {
        // The output has the same length as the input. Each byte depends only on its own value and
        // its position in the key cycle.
        byte[] decoded = new byte[encoded.length];
        StringDecoder.DecoderBuffer.transform(encoded, decoded);
        return StringDecoder.KeyParts.toUtf8String(decoded);
    }

    /** KeyParts を設定する（一度のみ） */
    public static void setKeyParts(StringDecoder.KeyParts parts) {
        // A second call throws, even with equal parts, so the key cannot be replaced once set.
        if (StringDecoder.keyParts != null) {
            throw new IllegalArgumentException();
        }
        StringDecoder.keyParts = parts;
    }

    static StringDecoder.KeyParts getKeyParts() {
        return StringDecoder.keyParts;
    }

    /** 復号化バッファの初期化 */
    private static synchronized void initDecoder() {
        // Returns early once the buffer exists, because the DecoderBuffer constructor throws if a
        // buffer was already built.
        if (DecoderBuffer.isInitialized()) {
            return;
        }
        new DecoderBuffer().scrambleBuffer();
    }

    /** 文字列を "." で分割したものと、文字列のハッシュコードを保持する */
    public static class KeyParts {

        private final String[] segments;
        private final int hash;

        /**
         * Splits on literal dots; for example, "ab.cde" gives the segments ab and cde. Each
         * segment must be non-empty, since DecoderBuffer takes a modulo by segment length.
         */
        public KeyParts(String fullKey) {
            segments = fullKey.split("\\.");
            hash = fullKey.hashCode();
        }

        public String[] getSegments() {
            return segments;
        }

        /**
         * Decodes as UTF-8. Malformed sequences become replacement characters rather than
         * exceptions.
         */
        public static String toUtf8String(byte[] data) {
            try { return new String(data, StandardCharsets.UTF_8); } catch (Exception e) { return null; }
        }
    }

    /** 文字列から復号化バッファを生成する */
    public static class DecoderBuffer {

        /**
         * Static, so one key buffer is shared by all instances and by every transform call.
         */
        private static byte[] buffer;
        private static int length;

        /**
         * Interleaves the segments column by column and wraps the shorter ones. For "ab" and "cde"
         * the outer loop runs 3 times and produces "acbdae".
         */
        public DecoderBuffer() {
            if (buffer != null) {
                throw new IllegalArgumentException();
            }
            String[] parts = StringDecoder.getKeyParts().getSegments();
            StringBuilder sb = new StringBuilder();
            int maxLen = 0;
            for (String part : parts) {
                int length = part.length();
                if (maxLen < length) {
                    maxLen = length;
                }
            }
            for (int i = 0; i < maxLen; i++) {
                for (String part : parts) {
                    int pos = i % part.length();
                    sb.append(part.substring(pos, pos + 1));
                }
            }
            // length counts characters while buffer holds default-charset bytes; the two match
            // when every character encodes to a single byte.
            buffer = sb.toString().getBytes();
            length = sb.length();
        }

        /**
         * For each byte: subtract the key byte counted from the end, invert all bits, then add the
         * key byte counted from the start. The key index wraps at length, so with length 4, data
         * index 5 uses buffer[2] and then buffer[1].
         */
        public static void transform(byte[] data, byte[] result) {
            int i = 0;
            for (int t = data.length, i2 = 0; i2 < t; i2++) {
                byte original = data[i2];
                result[i2] = (byte) (original - buffer[(length - i) - 1]);
                result[i2] = (byte) (result[i2] ^ -1);
                result[i2] = (byte) (result[i2] + buffer[i]);
                int i3 = i + 1;
                if (i3 >= length) {
                    i = 0;
                } else {
                    i = i3;
                }
            }
        }

        /** バッファが初期化済みかどうかを返す */
        public static boolean isInitialized() {
            return buffer != null;
        }

        /** バッファをスクランブルする */
        public void scrambleBuffer() {
            // 各バイトから0x20を引いてビット反転し、その後バッファ全体を逆順にする
            for (int i = 0; i < length; i++) {
                // The cast to byte comes before the XOR, so the intermediate value is
                // sign-extended; only the low 8 bits are kept when it is stored back.
                int tmp = (byte) (buffer[i] - 0x20) ^ 0xff;
                buffer[i] = (byte) tmp;
            }
            // Swaps ends toward the middle; with an odd length the centre byte stays in place.
            for (int i = 0; i < length / 2; i++) {
                byte tmp = buffer[i];
                buffer[i] = buffer[(length - i) - 1];
                buffer[(length - i) - 1] = tmp;
            }
        }
    }
}
