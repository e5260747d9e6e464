/*
 * Delete button handler: asks for confirmation by showing DELETE_DIALOG_ID, whose Yes button runs
 * PropsDeleteListener.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.view.View.OnClickListener;

final class PropsDialog4ClickListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsDialog4ClickListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(View v){
	 owner.showDialog(JmmContentPropertiesViewCtrl.DELETE_DIALOG_ID);
	}
}
