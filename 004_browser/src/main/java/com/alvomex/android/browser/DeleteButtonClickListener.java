package com.alvomex.android.browser;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Delete button. It chooses the dialog based on whether any item is selected.
 */
final class DeleteButtonClickListener implements OnClickListener{
private DelJmmContentViewCtrl owner;
 
 DeleteButtonClickListener(DelJmmContentViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(View v){
	 // Dialog 1 reports an empty selection, dialog 0 asks to confirm the deletion
	 if(owner.selectedIds.isEmpty())
		 owner.showDialog(1);
	 else owner.showDialog(0);
	}
}
