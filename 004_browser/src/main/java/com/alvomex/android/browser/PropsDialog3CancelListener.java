/*
 * No handler of the download dialog; its empty body closes the dialog, so no download activity is
 * started.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class PropsDialog3CancelListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsDialog3CancelListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){}
}
