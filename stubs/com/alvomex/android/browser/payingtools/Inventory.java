/* Stand-in for Google Play in-app billing, NOT the real service.
 * Owns nothing unless a test called IabHelper.setPurchasedForTest(). */
package com.alvomex.android.browser.payingtools;

public class Inventory {
	Inventory() {}

	public boolean hasPurchase(String sku) { return IabHelper.isPurchased(sku); }
}
