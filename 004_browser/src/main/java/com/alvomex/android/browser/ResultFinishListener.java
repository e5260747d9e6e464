/*
 * Dialog button handler for DlJmmContentViewCtrl that sets the result code given at construction
 * and finishes, handing that code to the caller's onActivityResult.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class ResultFinishListener implements OnClickListener{
 private DlJmmContentViewCtrl owner;
 private final int resultCode;
 
 ResultFinishListener(DlJmmContentViewCtrl prtDlg, int resultFlag){
	 owner = prtDlg;
	 resultCode = resultFlag;
 }
 
 public final void onClick(DialogInterface dialog, int which){ 
	 owner.setResult(resultCode);
	 owner.finish();
 }
}
