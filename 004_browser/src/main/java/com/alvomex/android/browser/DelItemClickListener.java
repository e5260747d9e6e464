/*
 * Item click handler for the DelJmmContentViewCtrl list; its body is empty, so selection changes
 * come only from CheckBoxClickListener.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

final class DelItemClickListener implements OnItemClickListener{
	 private DelJmmContentViewCtrl owner;
	 
	 DelItemClickListener(DelJmmContentViewCtrl prtDlg){ owner = prtDlg; }

	@Override
	public final void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3){}
}
