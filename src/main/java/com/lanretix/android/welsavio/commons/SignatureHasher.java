package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Reads another package's signing certificate and compares its SHA-256 digest as a hex string.
 */
public abstract class SignatureHasher {

    /**
     * Prints each byte as two upper-case hex digits, with negative bytes treated as unsigned:
     * (byte) -1 gives "FF".
     */
    private static String toHexString(byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bArr) {
            stringBuilder.append(String.format("%02X", b));
        }
        return stringBuilder.toString();
    }

    private static byte[] sha256(byte[] bArr) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(bArr);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // Returns the SHA-256 hex digest of the package's single signing certificate, or null.
    public static String getSignatureHash(Context context, String packageName) {
        String str = null;
        try {
            // Flag 64 is GET_SIGNATURES. Zero or several signers give null, not a hash.
            Signature[] signatureArr = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
            if (signatureArr.length != 1) {
                return str;
            }
            return toHexString(sha256(signatureArr[0].toByteArray()));
        } catch (PackageManager.NameNotFoundException e) {
            return str;
        }
    }

    /**
     * Spaces in the expected value are removed. The comparison is case-sensitive against
     * upper-case hex, and a null hash returns false.
     */
    public static boolean verifySignature(Context context, String packageName, String signature) {
        if (StringUtils.isEmpty(signature)) {
            return false;
        }
        return signature.replaceAll(" ", "").equals(getSignatureHash(context, packageName));
    }

}
