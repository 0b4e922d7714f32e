/*
 * Stand-in for the licence checker: no licence server is reached, and access is always refused.
 * Offline the reason is RETRY (291), as a checker that cannot reach its server gives; online it is
 * NOT_LICENSED (561).
 */
package com.android.vending.licensing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LicenseChecker {
	private static final int NOT_LICENSED = 0x0231;
	private static final int RETRY = 0x0123;

	private final Context mContext;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
		mContext = context;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Answers at once on the calling thread; the real checker asks the Play licensing service
		// and answers later.
		callback.dontAllow(network != null && network.isConnected() ? NOT_LICENSED : RETRY);
	}

	public synchronized void onDestroy() {
	}
}
