/*
 * Holds one Wi-Fi entry as parsed from JSON and converts it into a platform WifiConfiguration. The
 * scalar fields are copied across, and each long bitmask becomes a BitSet.
 */
package com.lanretix.android.extract;

import android.net.wifi.WifiConfiguration;

import java.util.BitSet;

public class WCJSONInputFormatter {
    public String SSID;
    public String BSSID;
    public String preSharedKey;
    public int priority;
    public long allowedAuthAlgorithms;
    public long allowedGroupCiphers;
    public long allowedKeyManagement;
    public long allowedPairwiseCiphers;
    public long allowedProtocols;
    public String[] wepKeys;
    public int wepTxKeyIndex;

    public WifiConfiguration toWifiConfiguration() {

        WifiConfiguration wc = new WifiConfiguration();
        wc.SSID = SSID;
        wc.BSSID = BSSID;
        wc.preSharedKey = preSharedKey;
        wc.priority = priority;
        wc.wepKeys = wepKeys;
        wc.wepTxKeyIndex= wepTxKeyIndex;

        wc.allowedAuthAlgorithms = convertLongToBitSet(allowedAuthAlgorithms);
        wc.allowedGroupCiphers = convertLongToBitSet(allowedGroupCiphers);
        wc.allowedKeyManagement = convertLongToBitSet(allowedKeyManagement);
        wc.allowedPairwiseCiphers = convertLongToBitSet(allowedPairwiseCiphers);
        wc.allowedProtocols = convertLongToBitSet(allowedProtocols);

        return wc;
    }

    /**
     * Sets bit i of the BitSet for each 1-bit at position i of value. For 5 (binary 101), bits 0
     * and 2 are set; 0 gives an empty set.
     */
    private static BitSet convertLongToBitSet(long value) {
        BitSet bitset = new BitSet();
        int index = 0;

        while(value != 0) {
            // For negative input, the unsigned shift below still ends the loop after at most 64
            // steps, and value % 2 is -1 for odd values, so -1 sets bits 0 through 63.
            if (value % 2 != 0) {
                bitset.set(index);
            }
            ++index;
            value = value >>> 1;
        }
        return bitset;
    }
}
