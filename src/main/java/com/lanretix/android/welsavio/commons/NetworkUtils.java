/*
 * Answers connectivity questions through ConnectivityManager and WifiManager. It covers
 * per-transport connected checks, an any-network online check and a roaming check. It also reports
 * a Wi-Fi signal level, compared against an integer-resource threshold. getNetworkType combines
 * the transport checks into one label. Each method looks the system service up anew from the given
 * context, and logs its answer where it has a tag.
 */
package com.lanretix.android.welsavio.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanretix.android.welsavio.R;

public abstract class NetworkUtils {
	private static final String logTag = "NetworkUtils";

	/**
	 * The checks run in priority order, so a device with both Wi-Fi and mobile connected reports
	 * "wifi". Roaming is asked only after mobile is known to be connected.
	 */
	public static String getNetworkType(Context context) {
		if (isWifiConnected(context))
			return "wifi";
		else if (isWimaxConnected(context))
			return "wimax";
		else if (isMobileConnected(context))
			return isMobileRoaming(context) ? "mobile-roaming" : "mobile";
		else
			return "unknown";
	}

	/**
	 * calculateSignalLevel splits the RSSI range into max_signal_level buckets, giving a level
	 * from 0 up to one less than that resource value.
	 */
	public static int getWifiLevel(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		final int rssi = wifiInfo.getRssi();
		final int wifiLevel = WifiManager.calculateSignalLevel(rssi, context.getResources().getInteger(R.integer.max_signal_level));
		DebugLog.debug(logTag, "[getWiFiLevel] rssi = " + rssi + " wifiLevel  = " + wifiLevel);
		return wifiLevel;
	}

	/**
	 * A level equal to low_signal_threshold already counts as low.
	 */
	public static boolean isLowWiFiLevel(Context context) {
		boolean ret =  getWifiLevel(context) <= context.getResources().getInteger(R.integer.low_signal_threshold);
		DebugLog.debug(logTag, "[isLowWiFiLevel] ret = " + String.valueOf(ret));
		return ret;
	}

	/**
	 * getNetworkInfo returns null when the device has no such transport, which is read as not
	 * connected.
	 */
	public static boolean isMobileConnected(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
    }

	public static boolean isOnline(Context context) {
		ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final boolean ret = isNetworkOnline(connec);
		DebugLog.debug(logTag, "[NetworkUtils] isOnline = " + ret);
		return ret;
	}

	/**
	 * Looks only at the active network, so it is true for whichever transport is currently active
	 * and connected.
	 */
	public static boolean isNetworkOnline(ConnectivityManager connec) {
		NetworkInfo networkInfo = connec.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Reads the active network rather than the mobile one, so the roaming answer comes from
	 * whatever transport is active.
	 */
	public static boolean isMobileRoaming(Context context) {
		final ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isRoaming();
    }

	public static boolean isWifiConnected(Context context) {
		final ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {
			final boolean ret = networkInfo.isConnected();
			DebugLog.debug(logTag, "[NetworkUtils] isWifiConnected = " + ret);
			return ret;
		} else {
			DebugLog.debug(logTag, "[NetworkUtils] isWifiConnected = false");
			return false;
		}
    }

	public static boolean isWimaxConnected(Context context) {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        return networkInfo != null && networkInfo.isConnected();
    }
}
