/*
 * Drives NetworkUtils through a shadowed ConnectivityManager. Every test starts with Wi-Fi and
 * mobile registered but disconnected and no active network, then turns on only what it needs and
 * reads the type string or the online flag.
 */
package com.lanretix.android.welsavio.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network type the user agent ends with, and the online check the requests wait on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private Context context;
    private ShadowConnectivityManager connectivity;

    /**
     * Resetting both network types and the active network makes each test start offline, whatever
     * the Robolectric defaults are.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        connectivity.setActiveNetworkInfo(null);
    }

    /**
     * Builds an available NetworkInfo with subtype 0, whose detailed and coarse states both follow
     * the connected flag.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void wifiWinsOverMobile() {
        // With both types connected, Wi-Fi is reported.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));

        assertEquals("wifi", NetworkUtils.getNetworkType(context));
    }

    @Test
    public void mobileReportsRoamingOfTheActiveNetwork() {
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, true);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        assertEquals("mobile", NetworkUtils.getNetworkType(context));

        // Roaming is read from the active network, not from the per-type entry: the mobile entry
        // alone gives "mobile", and an active roaming mobile network gives "mobile-roaming".
        NetworkInfo roaming = network(ConnectivityManager.TYPE_MOBILE, true);
        roaming.setRoaming(true);
        connectivity.setActiveNetworkInfo(roaming);
        assertEquals("mobile-roaming", NetworkUtils.getNetworkType(context));
    }

    @Test
    public void noConnectedNetworkIsUnknownAndOffline() {
        assertEquals("unknown", NetworkUtils.getNetworkType(context));
        assertFalse(NetworkUtils.isOnline(context));

        // isOnline follows the active network: it turns true here although the per-type Wi-Fi
        // entry stays disconnected.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        assertTrue(NetworkUtils.isOnline(context));
    }
}
