/*
 * Closes the DelJmmContentViewCtrl screen when the view is clicked, by calling finish on the
 * owner.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.view.View.OnClickListener;

final class CloseClickListener implements OnClickListener{
private DelJmmContentViewCtrl owner;
 
 CloseClickListener(DelJmmContentViewCtrl prtDlg){
	 owner = prtDlg;
 }

	public final void onClick(View v){
		owner.finish();
	}
}
