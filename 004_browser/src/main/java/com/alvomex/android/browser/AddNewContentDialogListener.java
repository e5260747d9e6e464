/*
 * Dialog click handler tied to an AddNewContentViewCtrl; its onClick body is empty, so a click
 * runs no code of its own.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class AddNewContentDialogListener implements OnClickListener{
 private AddNewContentViewCtrl owner;
 
 AddNewContentDialogListener(AddNewContentViewCtrl prtDlg){
	owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){}
}
