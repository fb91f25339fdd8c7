/*
 * Computes the uppercase hex SHA-256 of an installed package's signing certificate and compares it
 * with an expected string. getSignatureHash returns null for a missing package, for other than one
 * signer, or when the digest is unavailable.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class SignatureHasher {

    /**
     * Writes two uppercase hex digits per byte. Formatter treats a negative byte as unsigned, so
     * −1 becomes "FF", and a 32-byte digest gives 64 characters.
     */
    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // Returns the SHA-256 hex digest of the package's single signing certificate, or null.
    public static String getSignatureHash(Context context, String packageName) {
        try {
            // Zero or several signers give null, not a hash.
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures.length != 1) {
                return null;
            }
            return toHexString(sha256(signatures[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Spaces are removed first, so "AB CD …" matches, but case matters because the hash is
     * uppercase. A null hash never matches, which gives false.
     */
    public static boolean verifySignature(Context context, String packageName, String signature) {
        if (StringUtils.isEmpty(signature)) {
            return false;
        }
        return signature.replaceAll(" ", "").equals(getSignatureHash(context, packageName));
    }

}
