/*
 * Stand-in for an in-app billing purchase: the item's SKU.
 */
package com.telrito.iap;

public class Purchase {
	String mSku;

	/**
	 * Takes just the SKU; the real one parses purchase JSON and a signature.
	 */
	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	public String toString() {
		return "PurchaseInfo: " + mSku;
	}
}
