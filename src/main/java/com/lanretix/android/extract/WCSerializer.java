/*
 * Parses a JSON array of Wi-Fi entries with Gson and converts each one through
 * WCJSONInputFormatter. Only entries that use neither 802.1X nor EAP key management and whose SSID
 * is not one of a fixed set of names are kept. The result is null when there is nothing to parse
 * or parsing fails; otherwise it is a list, which may be empty.
 */
package com.lanretix.android.extract;

import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanretix.android.welsavio.commons.DebugLog;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WCSerializer {

    public static List<WifiConfiguration> deserialize(String wcListJsonString) {
        DebugLog.methodIn();

        WCJSONInputFormatter[] inputFormatters = null;
        // Null or empty input skips parsing, so inputFormatters stays null and the method returns
        // null.
        if(!TextUtils.isEmpty(wcListJsonString)) {

            try {
                Gson gson = new Gson();
                // Any Throwable from Gson, such as one caused by malformed JSON, is logged and
                // also leads to a null result.
                inputFormatters = gson.fromJson(wcListJsonString, WCJSONInputFormatter[].class);
            } catch (Throwable e) {
                DebugLog.exception(e);
            }
        }

        List<WifiConfiguration> wifiConfigurationList = null;
        if (inputFormatters != null) {

            wifiConfigurationList = new ArrayList<WifiConfiguration>();

            for(WCJSONInputFormatter formatter : inputFormatters) {
                WifiConfiguration wifiConfiguration = formatter.toWifiConfiguration();
                if (isAvailableConfig(wifiConfiguration)) {
                    wifiConfigurationList.add(wifiConfiguration);
                }
            }
        }

        DebugLog.methodOut();
        return wifiConfigurationList;
    }

    private static boolean isAvailableConfig(WifiConfiguration config) {
        // 企業無線アクセスは除外
        boolean included = !isIncludeEnterprise(config.allowedKeyManagement);

        // au Wi-Fi系のSSIDも除外
        if (isIncludeAuWifi(config.SSID)) {
            included = false;
        }

        return included;
    }

    private static boolean isIncludeAuWifi(String ssid) {

        DebugLog.debug("target ssid=" + ssid);

        boolean hit = false;

        // The trailing | on the first pattern joins it to the second as one alternation. Every
        // alternative is anchored, so only exact names match, either bare or wrapped in double
        // quotes as WifiConfiguration SSIDs usually are: Wi2 and "Wi2" match, Wi2_free does not.
        String strPattern1 = "^au_Wi-Fi$|^au_Wi-Fi2$|^Wi2$|^Wi2premium$|^Wi2premium_club$|^UQ_Wi-Fi$|^wifi_square$|";
        String strPattern2 = "^\"au_Wi-Fi2\"$|^\"au_Wi-Fi\"$|^\"Wi2\"$|^\"Wi2premium\"$|^\"Wi2premium_club\"$|^\"UQ_Wi-Fi\"$|^\"wifi_square\"$";

        String strPattern = strPattern1 + strPattern2;

        if (ssid == null) {
            return hit;
        }

        Pattern pattern = Pattern.compile(strPattern);
        Matcher matcher = pattern.matcher(ssid);
        if (matcher.find()) {
            DebugLog.debug("hit!!");
            hit = true;
        }

        return hit;
    }

    private static boolean isIncludeEnterprise(BitSet bs) {
        DebugLog.debug("target bitset=" + bs.toString());

        boolean hit = false;
        // Both constants are bit indexes into the BitSet built from allowedKeyManagement. With
        // WPA_EAP being 2, an input value of 4 sets that bit and the entry is excluded.
        if (bs.get(WifiConfiguration.KeyMgmt.IEEE8021X) || bs.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
            DebugLog.debug("hit!!");
            hit = true;
        }

        return hit;
    }

}
