/*
 * Supplies the rows of a list of JmmDocument items, each built from the content_dload_listentry
 * layout with icon, title, productor metadata, updated date and URL. Row ids are document ids,
 * which AppItemClickListener and AppTapListener hand on to the activities they start. Each row's
 * open button gets its own AppTapListener bound to that row's position.
 */
package com.alvomex.android.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvomex.android.browser.database.JmmDocument;

import java.util.List;

final class AppListAdapter extends BaseAdapter{
	/**
	 * Package-visible so AppTapListener can start activities from the application.
	 */
	final AlvoMexApp app;
	private Context context;
	private List items;

	public AppListAdapter(AlvoMexApp parent, Context context, List items){
		app=parent;
		this.context = context;
		this.items = items;
	}
	
	/**
	 * After this, getCount, getItem and getView throw NullPointerException, so the list must stop
	 * asking for rows first.
	 */
	public final void clear(){
		context= null;
		items=null;
	}
	
	@Override
	public final int getCount(){ return items.size(); }

	@Override
	public final Object getItem(int arg0){ return items.get(arg0); }

	@Override
	public final long getItemId(int arg0){
		JmmDocument jmmDoc=(JmmDocument)items.get(arg0);
		return jmmDoc.getId();
	}

	@Override
	public final View getView(int arg0, View arg1, ViewGroup arg2){
		// A new row is inflated on each call; the recycled view arg1 is not reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService ("layout_inflater");
		View row = inflater.inflate (R.layout.content_dload_listentry,null);
		
		JmmDocument jmmDoc=(JmmDocument)items.get(arg0);
		if(jmmDoc.getIcon()!=null) ((ImageView)row.findViewById(R.id.viewimg)).setImageBitmap(jmmDoc.getIcon());
		((ImageView)row.findViewById(R.id.imgBtnOpen)).setOnClickListener(new AppTapListener(this, arg0));
		((TextView)row.findViewById(R.id.viewtitle)).setText(jmmDoc.getTitle()); 
		((TextView)row.findViewById(R.id.viewproductor)).setText(jmmDoc.getMetaValue("appProductor")); 
		((TextView)row.findViewById(R.id.viewsubtitle)).setText(jmmDoc.getUpdatedDate());
		((TextView)row.findViewById(R.id.viewurl)).setText(jmmDoc.getUrlPath()); 
		return row;
	}
}
