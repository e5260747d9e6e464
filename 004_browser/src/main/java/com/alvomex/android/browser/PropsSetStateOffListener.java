/*
 * Yes handler of the dialog shown when groupId is 1: switches the state icon to red and sets the
 * loaded document's groupId to 0.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class PropsSetStateOffListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsSetStateOffListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){
	    owner.stateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.red, 0, 0);
	    owner.doc.setGroupId(0);
	}
}
