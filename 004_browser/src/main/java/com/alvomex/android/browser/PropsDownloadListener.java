/*
 * Yes handler of the download dialog: starts DlJmmContentViewCtrl with the loaded document's URL
 * and waits for its result under GET_DL_RESUlT_CODE, so a RESULT_OK makes the properties screen
 * reload.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

final class PropsDownloadListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsDownloadListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){
	Intent searchIntent;            	
	searchIntent=new Intent(owner,DlJmmContentViewCtrl.class);
	searchIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", owner.doc.getUrlPath());
	owner.startActivityForResult(searchIntent, JmmContentPropertiesViewCtrl.GET_DL_RESUlT_CODE);
 }
}
