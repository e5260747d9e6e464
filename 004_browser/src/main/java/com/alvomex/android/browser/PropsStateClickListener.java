/*
 * Picks the state dialog from the loaded document: groupId 1 shows HIGH_DELETEDIALOG_ID, any other
 * value shows LOW_DELETEDIALOG_ID.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.view.View.OnClickListener;

final class PropsStateClickListener implements OnClickListener{
 private JmmContentPropertiesViewCtrl owner;
 
 PropsStateClickListener(JmmContentPropertiesViewCtrl prtDlg){
	 owner = prtDlg;
 }
 
 public final void onClick(View v){
	 if(owner.doc.getGroupId()==1) owner.showDialog(JmmContentPropertiesViewCtrl.HIGH_DELETEDIALOG_ID);
	 else owner.showDialog(JmmContentPropertiesViewCtrl.LOW_DELETEDIALOG_ID);
	}
}
