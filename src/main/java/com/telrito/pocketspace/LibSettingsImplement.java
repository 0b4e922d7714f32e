/*
 * Supplies the shared library with variant-specific values through LibSettings.DFLibraryCallback.
 * Each answer is worked out from Constants.getPocketSpaceType on every call, so a build's package
 * name decides the storage key, sponsor SKU and billing key. The sharing texts are read from
 * resources once, in the constructor.
 */
package com.telrito.pocketspace;

import android.content.Context;

import com.telrito.pocketspaceFTP.R;
import com.telrito.utilities.LibSettings;

public class LibSettingsImplement implements LibSettings.DFLibraryCallback {
	private static final String sponsorSkuFTP = "com.telrito.pocketspaceftp.noadv";
	private static final String sponsorSkuHTTP = "com.telrito.pocketspacehttp.noadv";
	private static final String sponsorSkuBOTH = "com.telrito.pocketspaceboth.noadv";
	
	/**
	 * Writes into static fields, so the most recently constructed instance decides the sharing
	 * texts that every instance returns.
	 */
	public LibSettingsImplement(Context context) {
		sharingTitle = context.getString(R.string.sharing_title);
		sharingContent = context.getString(R.string.sharing_content);
		sharingHtmlContent = context.getString(R.string.sharing_content_html);
	}
	
	@Override
	public boolean keepLog() {
		return Constants.keepLog;
	}
	
	@Override
	public String getStoragePath() {
		return Constants.getStorageKey();
	}
	
	/**
	 * Starts from the FTP SKU and overrides it for the other two variants. For example, an HTTP
	 * build returns sponsorSkuHTTP and the combined build returns sponsorSkuBOTH.
	 */
	@Override
	public String getSponsorSKU() {
		String sponsorSKU = sponsorSkuFTP;
		if(Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_HTTP) {
			sponsorSKU = sponsorSkuHTTP;
	    } else if (Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_BOTH) {
	    	sponsorSKU = sponsorSkuBOTH;
	    }
		
		return sponsorSKU;
	}
	
	/**
	 * Only the HTTP and FTP variants are given a key. The combined build keeps the initial value.
	 */
	@Override
	public String getBase64EncodedPublicKey() {
		String key = "";
		
		if(Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_HTTP) {
			key = base64EncodedPublicKey_HTTP;
		} else if (Constants.getPocketSpaceType() == Constants.POCKET_SPACE_TYPE.TYPE_FTP) {
			key = base64EncodedPublicKey_FTP;
	    } 
		
		return key;
	}
	
	@Override
	public boolean IAPDebug() {
		return false;
	}
	@Override
	public String sharingTitle() {
		return sharingTitle;
	}

	@Override
	public String sharingContent() {
		return sharingContent;
	}

	@Override
	public String sharingHTMLContent() {
		return sharingHtmlContent;
	}
	
	public static final String base64EncodedPublicKey_FTP = 
			"YOUR_FTP_BASE64_PUBLIC_KEY";
	
	public static final String base64EncodedPublicKey_HTTP = 
			"YOUR_HTTP_BASE64_PUBLIC_KEY";
	
	/**
	 * Static and filled by the constructor, so they keep their initial values until a
	 * LibSettingsImplement has been created.
	 */
	public static String sharingTitle = "";
	public static String sharingContent = "";
	public static String sharingHtmlContent = ""; 
}
