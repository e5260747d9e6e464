/*
 * Subclasses the content activity base only to return this app's package name from getAppPackage.
 */
package com.alvomex.android.JM_Mobile;

import com.alvomex.android.browser.exedoc.JmmAppContenActivity;

public class JmmUserAppJM_Mobile extends JmmAppContenActivity {

	public String getAppPackage() {
		return "com.alvomex.android.JM_Mobile";
	}
}
