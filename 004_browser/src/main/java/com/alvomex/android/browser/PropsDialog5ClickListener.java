/*
 * Open button handler: asks for confirmation by showing OPEN_DIALOG_ID, whose Yes button runs
 * PropsOpenListener.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.view.View.OnClickListener;

final class PropsDialog5ClickListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsDialog5ClickListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(View v){
	 owner.showDialog(JmmContentPropertiesViewCtrl.OPEN_DIALOG_ID);
	}
}
