/*
 * Checks WiFiSettingsExtract.decryptWifiConfiguration against data encrypted here the way the
 * backup side does. A JSON array of network entries is encrypted with a key derived from the
 * user's key, then decrypted and turned into WifiConfiguration objects. The tests expect WPA_EAP
 * networks and the au_Wi-Fi SSID to be dropped, an entry without an SSID not to stop the others,
 * and a wrong key or non-JSON content to give null.
 */
package com.lanretix.android.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class WiFiSettingsExtractTest {

    /**
     * A fixed 16-byte IV, one AES block, passed both to encrypt and to the method under test.
     */
    private static final byte[] IV = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /** Encrypts as the backup side does: AES-128-CBC, key = first 16 hex chars of MD5("au" + key + "wifisettingextract"). */
    private static byte[] encrypt(String json, String aukey) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("au" + aukey + "wifisettingextract").getBytes(StandardCharsets.UTF_8));
        // "%032x" pads the digest to 32 hex digits so leading zero bytes keep their digits. Its
        // first 16 characters, as UTF-8, make a 16-byte, AES-128 key.
        String hex = String.format("%032x", new BigInteger(1, md5));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void decryptsTheListAndDropsEnterpriseAndCarrierNetworks() throws Exception {
        // allowedKeyManagement is a bit mask: 2 = WPA_PSK (bit 1), 4 = WPA_EAP (bit 2).
        String json = "[{\"SSID\":\"\\\"home\\\"\",\"preSharedKey\":\"\\\"secret\\\"\",\"allowedKeyManagement\":2},"
                + "{\"SSID\":\"\\\"office\\\"\",\"allowedKeyManagement\":4},"
                + "{\"SSID\":\"\\\"au_Wi-Fi\\\"\",\"allowedKeyManagement\":2}]";

        List<WifiConfiguration> configs = new WiFiSettingsExtract().decryptWifiConfiguration(encrypt(json, "user1"), "user1", IV);

        assertEquals(1, configs.size());
        assertEquals("\"home\"", configs.get(0).SSID);
        assertEquals("\"secret\"", configs.get(0).preSharedKey);
        assertEquals(true, configs.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void anEntryWithoutSsidKeepsTheOtherNetworks() throws Exception {
        String json = "[{\"preSharedKey\":\"\\\"other\\\"\",\"allowedKeyManagement\":2},"
                + "{\"SSID\":\"\\\"home\\\"\",\"preSharedKey\":\"\\\"secret\\\"\",\"allowedKeyManagement\":2}]";

        List<WifiConfiguration> configs = new WiFiSettingsExtract().decryptWifiConfiguration(encrypt(json, "user1"), "user1", IV);

        // Reads the last entry, so the check holds whether the entry without an SSID is kept or
        // dropped.
        assertEquals("\"home\"", configs.get(configs.size() - 1).SSID);
    }

    @Test
    public void wrongKeyOrBrokenContentGivesNull() throws Exception {
        byte[] data = encrypt("[{\"SSID\":\"\\\"home\\\"\"}]", "user1");
        // A different user key derives a different AES key; the method is expected to return null
        // rather than throw.
        assertNull(new WiFiSettingsExtract().decryptWifiConfiguration(data, "someone-else", IV));
        assertNull(new WiFiSettingsExtract().decryptWifiConfiguration(encrypt("not json", "user1"), "user1", IV));
    }
}
