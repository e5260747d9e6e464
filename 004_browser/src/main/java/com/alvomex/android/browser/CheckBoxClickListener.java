/*
 * Forwards a row check box's new checked state, with that row's document id, to
 * DelJmmContentViewCtrl.onCheckChange for the adapter's owner.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

final class CheckBoxClickListener implements OnClickListener{
	private CheckableAppListAdapter adapter;
	private final int position;
	 
	CheckBoxClickListener(CheckableAppListAdapter parent, int postion){
		 adapter=parent;
		 this.position= postion;
	}
	
	public final void onClick(View view){
		DelJmmContentViewCtrl.onCheckChange(adapter.owner,adapter.getItemId(position), ((CheckBox)view).isChecked());
	}
}
