/*
 * No handler of the state dialog shown when groupId is not 1; its empty body closes the dialog and
 * leaves the state unchanged.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class PropsDialog1CancelListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsDialog1CancelListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){}
}
