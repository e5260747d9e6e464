/*
 * Yes handler of the open dialog: starts JmmContenActivity for the shown document, passing docId
 * as a long extra under the same key AppItemClickListener uses, so both paths open content the
 * same way.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.alvomex.android.browser.exedoc.JmmContenActivity;

final class PropsOpenListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsOpenListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){
	Intent contentIntent;
	contentIntent=new Intent(owner.getApplicationContext(),JmmContenActivity.class);
	contentIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", owner.docId);
	owner.startActivity(contentIntent);
 }
}
