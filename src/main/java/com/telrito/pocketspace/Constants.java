/*
 * Maps the running package name to one of three build variants and derives from it the
 * SharedPreferences file name and the ad unit id. The other constants are preference keys and a
 * logging switch, read by the activity and the library settings callback.
 */
package com.telrito.pocketspace;

import com.telrito.utilities.Device;

public class Constants {
	public static final String KEY_USERNAME = "KEY_USERNAME";
	public static final String KEY_PASSWORD = "KEY_PASSWORD";
	public static final String KEY_IS_GUEST = "KEY_IS_GUEST";
	public static final String KEY_ROOT_PATH = "KEY_ROOT_PATH";
	
	public static final String HTTP_STORAGE = "POCKETSPACE_HTTP_STORAGE";
	public static final String FTP_STORAGE = "POCKETSPACE_FTP_STORAGE";
	public static final String BOTH_STORAGE = "POCKETSPACE_BOTH_STORAGE";
	
	public static final boolean keepLog = false; 
	
	public enum POCKET_SPACE_TYPE {
        TYPE_FTP,
        TYPE_HTTP,
        TYPE_BOTH
    }
	
	/**
	 * Resolves the variant twice. For example, the FTP-only package gives FTP_STORAGE. Any variant
	 * that is neither FTP nor HTTP falls through to BOTH_STORAGE.
	 */
	public static String getStorageKey() {
		return getPocketSpaceType() == POCKET_SPACE_TYPE.TYPE_FTP?FTP_STORAGE:(getPocketSpaceType() == POCKET_SPACE_TYPE.TYPE_HTTP?HTTP_STORAGE:BOTH_STORAGE);
	}
	
	/**
	 * Only the three exact package names are accepted. Any other name throws, so every
	 * variant-dependent helper that calls this fails the same way.
	 */
	public static POCKET_SPACE_TYPE getPocketSpaceType() {
		String packageName = Device.getPackageName();
		
		if(packageName.equals("com.telrito.pocketspace")) {
			return POCKET_SPACE_TYPE.TYPE_BOTH;
		} else if (packageName.equals("com.telrito.pocketspaceFTP")) {
			return POCKET_SPACE_TYPE.TYPE_FTP;
		} else if (packageName.equals("com.telrito.pocketspaceHTTP")) {
			return POCKET_SPACE_TYPE.TYPE_HTTP;
	    } else {
	    	throw new RuntimeException();
	    }
	}
	
	/**
	 * Unlike getPocketSpaceType, an unrecognised package does not throw here; it just returns the
	 * initial value.
	 */
	public static String getAdvID() {
		String adv = "";
		String packageName = Device.getPackageName();
		
		if(packageName.equals("com.telrito.pocketspace")) {
			adv = "";
		} else if (packageName.equals("com.telrito.pocketspaceFTP")) {
			adv = "YOUR_FTP_AD_UNIT_ID";
		} else if (packageName.equals("com.telrito.pocketspaceHTTP")) {
			adv = "YOUR_HTTP_AD_UNIT_ID";
	    } 
		
		return adv;
	}
}
