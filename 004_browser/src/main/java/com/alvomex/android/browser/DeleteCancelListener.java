/*
 * Dialog click handler tied to a DelJmmContentViewCtrl; its empty onClick leaves selectedIds
 * unchanged, so the selection is kept.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class DeleteCancelListener implements OnClickListener{
 private DelJmmContentViewCtrl owner;
 
 DeleteCancelListener(DelJmmContentViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(DialogInterface dialog, int which){}
}
