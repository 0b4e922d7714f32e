/*
 * Process-wide holder for the single DFLibraryCallback, which supplies the library's flags,
 * purchase keys, sharing texts and storage path. sharedInstance creates the holder on first use
 * and returns that same object afterwards. getCallback returns null until setDFLibraryCallback has
 * been called, so the callback must be registered before code such as Device.isOnline reads it.
 */
package com.telrito.utilities;

public class LibSettings {


	private static LibSettings instance = null;
	public static LibSettings sharedInstance(){
		if (instance == null){
			instance = new LibSettings();
		}
		return instance;
	}
	

	
	/**
	 * Each set call replaces the previous callback, so the last one registered wins.
	 */
	private DFLibraryCallback callback = null;
	
	public void setDFLibraryCallback(DFLibraryCallback callback){
		this.callback = callback;
	}
	
	public DFLibraryCallback getCallback(){
		return this.callback;
	}
	/**
	 * Library callback, supplying flags and settings for the DF library.
	 *
	 */
	public static interface DFLibraryCallback{


		/**
		 * Keep logging or not?
		 * @return FALSE if no LOG has been shown.
		 */
		boolean keepLog();
		
		
		/**
		 * IAP in debug mode?
		 * @return
		 */
		boolean IAPDebug();
		

		/**
		 * @return The SKU of the sponsor item
		 */
		String getSponsorSKU();

		/**
		 * @return The base64 key for BillingService
		 */
		String getBase64EncodedPublicKey();
		
		
		
		/**
		 * @return Very short text sharing to friends.
		 */
		String sharingContent();
		
		/**
		 * @return Shorthand title (only necessary for email)
		 */
		String sharingTitle();
		
		/**
		 * @return HTML sharing 
		 */
		String sharingHTMLContent();
		
		/**
		 * @return The base directory path for this application
		 */
		String getStoragePath();
	}
}
