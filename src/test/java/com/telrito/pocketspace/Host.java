/*
 * Sets up the Robolectric host before an activity is built. prepare grants every permission the
 * manifest requests, fixes the Android ID and turns Wi-Fi on. setWifi lets a test switch the Wi-Fi
 * state later.
 */
package com.telrito.pocketspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part of running the app: what Android gives an installed app of this old target SDK on a
 * device that is on Wi-Fi, with this machine's loopback address as the Wi-Fi address.
 */
public class Host {

	public static void prepare() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Grants the manifest's whole requested list, so no permission check in the app fails
		// under the test host.
		shadowOf(app).grantPermissions(info.requestedPermissions);
		// ScreensTest checks that the saved sponsor value does not contain this ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d3c7e9b2f4d60");
		setWifi(true);
	}

	public static void setWifi(boolean connected) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi network entry is written in both states, so the app finds a Wi-Fi network that
		// reports either connected or disconnected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));

		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
	}
}
