/*
 * Yes handler of the delete dialog: removes the shown document from DocumentStore by its id,
 * narrowed to int, and closes the properties screen.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.alvomex.android.browser.database.DocumentStore;

final class PropsDeleteListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsDeleteListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){
	 DocumentStore.getInstance().deleteDocument((int)owner.docId);
	 owner.finish();
 }
}
