/* Stand-in for Google Play in-app billing, NOT the real service. */
package com.alvomex.android.browser.payingtools;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	IabResult(int response, String message) {
		mResponse=response;
		mMessage=message;
	}

	public boolean isSuccess() { return mResponse==IabHelper.OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: "+mMessage+" (response: "+mResponse+")"; }
}
