/*
 * Decrypts an AES/CBC data block with a key derived from a caller-supplied string. decrypt builds
 * the key in three steps: new_makeKey wraps the string between a fixed prefix and suffix,
 * new_hexdigest turns that into a 32-character lowercase MD5 hex string, and getRawKey takes its
 * first 16 UTF-8 bytes as a 128-bit AES key. generateKey wraps those bytes, and the cipher then
 * runs with the caller's IV. Exceptions at any step are printed, and the caller gets null instead
 * of an exception.
 */
package com.lanretix.android.extract;

import com.lanretix.android.welsavio.commons.DebugLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * WiFi設定リストの復号に使用するクラス
 */
public class DataEncryption {
    /** 暗号化アルゴリズム */
    private static final String KEY_ALGORITHM = "AES";
    /** 鍵の最小バイト長 */
    private static final int MIN_KEY_LENGTH_BYTES = 16;
    /** 暗号トランスフォーメーションの指定 */
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /** MD5出力用文字列フォーマット文字列 */
    private static final String hexformat = "%02x%02x%02x%02x%02x%02x%02x%02x"
            + "%02x%02x%02x%02x%02x%02x%02x%02x";

    /**
     * 暗号化されたデータを復号する。
     * @param dataBlock 暗号化されたデータブロック
     * @param aukey 復号に使用する補助鍵
     * @param ivBlock 復号に使用するIV
     * @return 復号されたデータ
     */
    public static byte[] decrypt(byte[] dataBlock, String aukey, byte[] ivBlock) {
        // Stays null, and is returned as null, if key creation, cipher setup or decryption throws,
        // for example on a wrong-length IV or bad padding.
        byte[] decoded = null;

        try {
            // 暗号鍵の作成 - 個キーをmd5化
            String key;
            // A null auxiliary key is replaced by an empty string, so new_makeKey always receives
            // a string.
            if (aukey != null) {
                key = new_makeKey(aukey);
            } else {
                key = new_makeKey("");
            }
            DebugLog.debug("makeKey done");

            Cipher cipher;
            SecretKey skey;

            // Cipher生成
            cipher = Cipher.getInstance(TRANSFORMATION);
            // 鍵生成
            skey = generateKey(getRawKey(key.getBytes(StandardCharsets.UTF_8)));

            // getRawKey always returns 16 bytes, which passes generateKey's length check, so skey
            // is non-null on this path.
            if (skey != null) {
                // 復号化
                cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(ivBlock));
                // doFinal removes the padding; a wrong key or IV typically fails here with a
                // padding exception, which the catch below turns into a null result.
                decoded = cipher.doFinal(dataBlock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decoded;
    }

    private static SecretKey generateKey(byte[] rawKey) {
        SecretKey key = null;

        try {
            // Keys shorter than 16 bytes give null rather than a spec; longer ones are accepted
            // unchanged.
            if (rawKey.length >= MIN_KEY_LENGTH_BYTES) {
                key = new SecretKeySpec(rawKey, KEY_ALGORITHM);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return key;
    }

    private static byte[] getRawKey(byte[] seed) {
        // Always returns exactly 16 bytes. Seed bytes are copied position by position, and
        // positions past the end of the seed are filled with 0x30, so a 32-character hex digest
        // contributes only its first 16 characters.
        byte[] rawKey = new byte[MIN_KEY_LENGTH_BYTES];
        for (int index = 0; index < MIN_KEY_LENGTH_BYTES; index++) {
            if (seed.length >= index + 1) {
                rawKey[index] = seed[index];
            } else {
                rawKey[index] = (byte) 0x30; // '0'
            }

        }
        return rawKey;
    }

    private static String new_hexdigest(String key) {
        String digest_auth_hex = "";

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest_auth =  md.digest(key.getBytes(StandardCharsets.UTF_8));

            // Each %02x prints one byte as two lowercase hex digits, and a negative byte such as
            // -1 prints as its unsigned value, ff. The 16 digest bytes therefore give a
            // 32-character string.
            digest_auth_hex = String.format(hexformat,
                    digest_auth[0],
                    digest_auth[1],
                    digest_auth[2],
                    digest_auth[3],
                    digest_auth[4],
                    digest_auth[5],
                    digest_auth[6],
                    digest_auth[7],
                    digest_auth[8],
                    digest_auth[9],
                    digest_auth[10],
                    digest_auth[11],
                    digest_auth[12],
                    digest_auth[13],
                    digest_auth[14],
                    digest_auth[15]);
            DebugLog.debug("digest created");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digest_auth_hex;
    }

    /**
     * 補助鍵を自動生成する
     * @param aukey 外部から与えられたキー
     * @return 内部で生成された補助鍵
     */
    private static String new_makeKey(String aukey) {
        // For aukey "abc" the digested string is "auabcwifisettingextract".
        return new_hexdigest(String.format("%s%s%s", "au", aukey, "wifisettingextract"));
    }
}
