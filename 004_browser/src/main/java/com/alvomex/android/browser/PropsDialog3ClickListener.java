/*
 * Download button handler: asks for confirmation by showing DOWNLOAD_DIALOG_ID, whose Yes button
 * runs PropsDownloadListener.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.view.View.OnClickListener;

final class PropsDialog3ClickListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsDialog3ClickListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(View v){
	 owner.showDialog(JmmContentPropertiesViewCtrl.DOWNLOAD_DIALOG_ID);
	}
}
