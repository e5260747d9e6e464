/*
 * Yes handler of the dialog shown when groupId is not 1: switches the icon to green and sets
 * groupId to 1.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class PropsSetStateOnListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsSetStateOnListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 
 public final void onClick(DialogInterface dialog, int which){
	    owner.stateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.green, 0, 0);
	    owner.doc.setGroupId(1);
	}
}
