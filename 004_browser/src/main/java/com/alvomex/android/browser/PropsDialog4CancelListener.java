/*
 * No handler of the delete dialog; its empty body closes the dialog and the document is kept.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class PropsDialog4CancelListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsDialog4CancelListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){}
}
