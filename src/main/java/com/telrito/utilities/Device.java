/*
 * Static cache of device, locale, telephony and package details that init fills and plain getters
 * read back. init fills every field once and skips later calls unless forced is true. Getters
 * called before the first init therefore return null or 0, except language and country, which have
 * fallbacks. isOnline and isMounted ask the system on each call instead of using the cache, and
 * processWriteLog appends a timestamped line to a log file in a directory the caller gives.
 */
package com.telrito.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Device {
	private final static String classTag = "Device";
	/**
	 * Set only at the end of a completed init, so if an exception stops init part-way the flag
	 * stays false and the next call retries.
	 */
	private static boolean initalized = false;
	private static float DPIscale;
	private static int height;
	private static int width;
	private static String ID;
	private static String SIMOperator;
	private static String SIMCountry;
	private static String NetworkCountry;
	private static String VerName;
	private static String packageName;
	private static String SDDir;
	private static int VerCode;
	private static String Language;
	private static String Country;
	private static int newVer = -1;
	private static int minVer = -1;
	private static String downloadPath;
	private static String viewerPath;
	private static String usernameHex;
	private static String passwordHex;
	

	/**
	 * To get required information from device (static)
	 * 
	 * @param c
	 *            Context
	 * @param forced
	 *            If true, will overwrite all variable even it is already
	 *            initialized.
	 */
	public static void init(Context c, boolean forced) {

		if (forced || !initalized) {

			Language = Locale.getDefault().getLanguage();
			Country = Locale.getDefault().getCountry();

			// Density is the scale factor that getDPI returns, e.g. 1.5 where 1dp spans 1.5
			// pixels; width and height are raw pixel sizes at the time of init.
			DisplayMetrics displayMgr = c.getResources().getDisplayMetrics();
			DPIscale = displayMgr.density;
			height = displayMgr.heightPixels;
			width = displayMgr.widthPixels;

			// The device id is used only when it is longer than one character, otherwise the
			// ANDROID_ID setting is used; null SIM and network values are stored as "--", so those
			// getters never return null after init.
			TelephonyManager telMgr = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));

			// Get ID
			ID = (telMgr.getDeviceId() != null && telMgr.getDeviceId().length() > 1) ? telMgr.getDeviceId() : Settings.Secure
					.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);

			SIMOperator = telMgr.getSimOperatorName() == null ? "--" : telMgr.getSimOperatorName();
			SIMCountry = telMgr.getSimCountryIso() == null ? "--" : telMgr.getSimCountryIso();
			NetworkCountry = telMgr.getNetworkCountryIso() == null ? "--" : telMgr.getNetworkCountryIso();

			PackageManager pkgMgr = c.getPackageManager();

			// Get Ver. no and name
			try {
				// Flag 0 asks only for basic package fields; if the lookup fails, -1 and "Not
				// found" are stored instead.
				PackageInfo pkgInfo = pkgMgr.getPackageInfo(c.getPackageName(), 0);
				VerCode = pkgInfo.versionCode;
				VerName = pkgInfo.versionName;
				packageName = pkgInfo.packageName;
			} catch (PackageManager.NameNotFoundException nameError) {
				VerCode = -1;
				VerName = "Not found";
				packageName = "Not found";
			}

			// The path is recorded whether or not storage is mounted; isMounted reports that state
			// separately.
			File storage = Environment.getExternalStorageDirectory();
			SDDir = storage.getAbsolutePath();
			
			initalized = true;
		} // end if first time/forced init
	}

	/**
	 * Check if the device is online and throw the LOG for that.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOnline(Context context) {
		// A callback must already be set in LibSettings, because keepLog is read from it without a
		// null check.
		if (LibSettings.sharedInstance().getCallback().keepLog()) Log.v(classTag, ": isOnline()");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Debug network
		boolean isOnline = netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
		// Only the offline case is logged, with its reason: either no active network, or the
		// network's available and connected flags.
		if (!isOnline) {
			Log.w(classTag, ": active network = " + (netInfo == null ? "DISCONNECTED" : ("TRUE , avilable = " + netInfo.isAvailable() + ", connected = " + netInfo.isConnected())));

		}
		
		return isOnline;
	}

	
	/**
	 * Check if the external storage is mounted.
	 * 
	 * @return
	 */
	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * 
	 * @return
	 */
	public static String getLanguage() {
		// Only a null field, meaning init has not run, falls back to "zh"; an empty language from
		// the locale is returned as it is.
		return Language == null ? "zh" : Language;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return
	 */
	public static String getCountry() {
		// Same rule as getLanguage, with "hk" as the fallback.
		return Country == null ? "hk" : Country;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return
	 */
	public static String getAccUsernameHex() {
		return usernameHex;
	}

	/***
	 * Initialized the member variable before using this method.
	 * 
	 * @return
	 */
	public static String getAccPasswordHex() {
		return passwordHex;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return The value of screen density (1,0.75,1.5 etc.)
	 */
	public static float getDPI() {
		return DPIscale;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return Device screen width (pixel)
	 */
	public static int getWidth() {
		return width;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return Device screen height (pixel)
	 */
	public static int getHeight() {
		return height;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return User device id/GUID
	 */
	public static String getID() {
		return ID;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return User's SIM Operator
	 */
	public static String getSIMOperator() {
		return SIMOperator;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return User's SIM Country
	 */
	public static String getSIMCountry() {
		return SIMCountry;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return The country code using at the moment
	 */
	public static String getNetworkCountry() {
		return NetworkCountry;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return Application version name
	 */
	public static String getVerName() {
		return VerName;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return Application version code
	 */
	public static int getVerCode() {
		return VerCode;
	}

	/**
	 * Initialized the member variable before using this method.
	 * 
	 * @return Application package name
	 */
	public static String getPackageName() {
		return packageName;
	}

	/**
	 * Convert DP to PX
	 * 
	 * @param dp
	 * @param res
	 * @return
	 */
	public static float getPixelFromDP(float dp, Resources res) {
		// applyDimension multiplies by the display density, e.g. 10dp at density 1.5 gives 15.0
		// pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
	
	

	/**
	 * Write Log
	 * @param diskPath
	 * @param cacheData
	 */
	public static void processWriteLog(String diskPath, String cacheData){
		// Formatted in the default locale, so the month name follows the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm:ss SSS");
		String dateString = sdf.format(new Date());
		  try {
		    // diskPath is joined to the file name by plain concatenation, so it needs a trailing
		    // separator: "/sdcard/app/" gives "/sdcard/app/mylog.txt".
		    File logFile = new File(diskPath + "mylog.txt");
		    FileWriter logWriter = new FileWriter(logFile, true); // true to append
		                                                         // false to overwrite.
		    logWriter.write("[" + dateString + "] " + cacheData + "\r\n");
		    logWriter.close();
		  } catch (Exception e) {
		    // Any failure is logged and swallowed, so the caller gets no signal.
		    Log.e(classTag, " ERROR ", e);
		  }
	}
	
	
}
