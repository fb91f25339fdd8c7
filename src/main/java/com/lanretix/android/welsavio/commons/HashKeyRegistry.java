/*
 * Holds package-to-signature-hash pairs and checks an installed package's signature against them.
 * addKey normalizes and validates a hash before storing it. verify then tries every stored entry
 * for the package and stops at the first match.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class HashKeyRegistry {
    private static final String TAG = "k0";

    private ArrayList entries = new ArrayList();

    public boolean addKey(String key, String value) {

        // Strips spaces and colons, so "AB:CD" and "AB CD" both become "ABCD". Exactly 64 hex
        // digits must remain; they are upper-cased before the character check.
        String hash = value.replaceAll(" ", "").replaceAll(":", "");

        if (hash.length() != 64) {
            return false;
        } else {
            hash = hash.toUpperCase();
            if (hash.replaceAll("[0-9A-F]+", "").length() != 0) {
                return false;
            }
        }

        HashMap keyMap = new HashMap();
        keyMap.put(key, hash);
        entries.add(keyMap);

        return true;
    }

    public boolean verify(Context context, String packageName) {
        boolean hit = false;
        // Each entry is a one-pair map, so one package can appear several times; the first entry
        // whose hash verifies wins.
        for (Object data : entries) {
            String key = (String) ((HashMap) data).get(packageName);
            if (StringUtils.isNotEmpty(key)) {
                hit = SignatureHasher.verifySignature(context, packageName, key);
                if (hit) {
                    break;
                }
            }
        }

        if (hit) {
            DebugLog.logTagged(TAG, "[test] Ok:" + packageName);
        } else {
            DebugLog.logTagged(TAG, "[test] Ng:" + packageName);
        }
        return hit;
    }
}
