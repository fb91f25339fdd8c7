/*
 * Decrypts a Wi-Fi settings block with DataEncryption, using seedInfo as the CBC IV, then decodes
 * the plaintext as UTF-8 and hands it to WCSerializer. A failed decryption returns null before any
 * parsing, and null results from the parser pass straight through.
 */
package com.lanretix.android.extract;

import android.net.wifi.WifiConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 暗号化されたWiFi設定を復号し、WifiConfigurationのリストを生成する
 */
public class WiFiSettingsExtract  {

    /**
     * コンストラクタ
     */
    public WiFiSettingsExtract(){
        init();
    }

    private void init() {

    }

    public List<WifiConfiguration> decryptWifiConfiguration(byte[] inputArray,
                                                            String aukey,
                                                            byte[] seedInfo) {

        byte[] decArray = null;
        decArray = DataEncryption.decrypt(inputArray, aukey, seedInfo);

        if (decArray == null) {
            return null;
        }
        String decOutputStr = new String(decArray, StandardCharsets.UTF_8);
        return WCSerializer.deserialize(decOutputStr);
    }
}
