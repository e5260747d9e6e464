/* Stand-in for Google Play in-app billing, NOT the real service.
 * Always answers UNPAID: setup succeeds, nothing is owned, every purchase fails.
 * Only a test can mark a product as bought, with setPurchasedForTest(). */
package com.alvomex.android.browser.payingtools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	static final int OK=0, BILLING_UNAVAILABLE=3, ERROR=6, ITEM_NOT_OWNED=8;

	/* skus marked bought by a test; only setPurchasedForTest() adds to it */
	private static final Set<String> sTestPurchased=new HashSet<String>();

	private final String mPackageName;
	private boolean mSetupDone=false;
	private boolean mDebug=false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/* the public key is kept for nothing: it never makes anything paid */
	public IabHelper(Context ctx, String base64PublicKey) {
		mPackageName=ctx==null ? "" : ctx.getPackageName();
	}

	/* TEST ONLY: marks sku as bought, so the inventory owns it and a purchase flow returns it. */
	public static void setPurchasedForTest(String sku) {
		if (sku==null) return;
		synchronized (sTestPurchased) { sTestPurchased.add(sku); }
	}

	/* TEST ONLY: forgets every sku marked by setPurchasedForTest(). */
	public static void clearPurchasesForTest() {
		synchronized (sTestPurchased) { sTestPurchased.clear(); }
	}

	static boolean isPurchased(String sku) {
		synchronized (sTestPurchased) { return sku!=null && sTestPurchased.contains(sku); }
	}

	public void enableDebugLogging(boolean enable) {
		mDebug=enable;
	}

	/* listeners are called back on the caller's thread */
	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone=true;
		if (listener!=null) listener.onIabSetupFinished(new IabResult(OK, "Setup successful (billing stand-in)."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (listener==null) return;
		if (!mSetupDone) listener.onQueryInventoryFinished(new IabResult(ERROR, "IAB helper is not set up."), null);
		else listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		IabResult result;
		Purchase purchase=null;
		if (!mSetupDone) result=new IabResult(ERROR, "IAB helper is not set up.");
		else if (isPurchased(sku)) {
			result=new IabResult(OK, "Success (set by test).");
			purchase=new Purchase(sku);
		} else result=new IabResult(BILLING_UNAVAILABLE, "Purchase not available: billing stand-in, unpaid.");
		if (listener!=null) listener.onIabPurchaseFinished(result, purchase);
	}

	/* returns OK and forgets the sku only if token is "inapp:<package>:<sku>" of a sku marked by a test */
	public int consumePurchase(String token) {
		if (!mSetupDone) return ERROR;
		synchronized (sTestPurchased) {
			for (String sku : sTestPurchased) {
				if (("inapp:"+mPackageName+":"+sku).equals(token)) {
					sTestPurchased.remove(sku);
					return OK;
				}
			}
		}
		return ITEM_NOT_OWNED;
	}

	/* no purchase activity is ever started, so no result is ever ours */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mSetupDone=false;
	}
}
