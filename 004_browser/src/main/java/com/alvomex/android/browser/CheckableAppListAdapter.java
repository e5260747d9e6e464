/*
 * Builds selectable rows for a list of JmmDocument items on the DelJmmContentViewCtrl screen,
 * using the content_dload_deletable_row layout. Row ids are document ids, and each check box's
 * state is read from the owner's selectedIds, so a selection survives row rebuilds. Check box
 * clicks go through CheckBoxClickListener, which reports back to the owner; DeleteConfirmListener
 * later deletes whatever selectedIds holds.
 */
package com.alvomex.android.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvomex.android.browser.database.JmmDocument;

import java.util.List;

final class CheckableAppListAdapter extends BaseAdapter{ 
	/**
	 * Package-visible so CheckBoxClickListener can pass it to onCheckChange and getView can read
	 * its selectedIds.
	 */
	final DelJmmContentViewCtrl owner;
	private Context context;
	private List items;

	public CheckableAppListAdapter(DelJmmContentViewCtrl parent, Context context, List items){
		owner=parent;
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Drops the context and list; any later getCount, getItem or getView call throws
	 * NullPointerException.
	 */
	public final void clear(){
		context= null;
		items=null;
	}
	
	@Override
	public final int getCount(){
		return items.size();
	} 

	@Override
	public final Object getItem(int arg0){
		return items.get(arg0);
	}

	@Override
	public final long getItemId(int arg0){ 
	    JmmDocument jmmDoc=(JmmDocument)items.get(arg0);
		return jmmDoc.getId();
	}

	@Override
	public final View getView(int arg0, View arg1, ViewGroup arg2){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService ("layout_inflater");
		// A fresh row is inflated on every call, so the check box state must be set again from
		// selectedIds each time.
		View row = inflater.inflate (R.layout.content_dload_deletable_row,null);
		
		JmmDocument jmmDoc=(JmmDocument)items.get(arg0);
		if(jmmDoc.getIcon()!=null) ((ImageView)row.findViewById(R.id.viewimg)).setImageBitmap(jmmDoc.getIcon());
		// A rebuilt row shows whether the owner still holds its document as selected.
		((CheckBox)row.findViewById(R.id.chkonoff)).setChecked(owner.selectedIds.contains(getItemId(arg0)));
		((CheckBox)row.findViewById(R.id.chkonoff)).setOnClickListener(new CheckBoxClickListener(this, arg0));
		((TextView)row.findViewById(R.id.viewtitle)).setText(jmmDoc.getTitle()); 
		((TextView)row.findViewById(R.id.viewproductor)).setText(jmmDoc.getMetaValue("appProductor")); 
		((TextView)row.findViewById(R.id.viewsubtitle)).setText(jmmDoc.getUpdatedDate());
		((TextView)row.findViewById(R.id.viewurl)).setText(jmmDoc.getUrlPath()); 
		return row;
	}
}
