/* Stand-in for Google Play in-app billing, NOT the real service.
 * Only made for a sku a test marked with IabHelper.setPurchasedForTest(). */
package com.alvomex.android.browser.payingtools;

public class Purchase {
	private final String mSku;

	Purchase(String sku) { mSku=sku; }

	public String getSku() { return mSku; }
}
