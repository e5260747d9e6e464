/*
 * Builds the rows of the delete list from a shared list of MyContentElem, each inflated from
 * del_content_raw with icon, checkbox, name, producer, update date and url. Selection is kept in
 * ctrl.selectedIds, keyed by document id, not in the rows, so a row rebuilt by scrolling or a
 * refresh reads its checkbox state back from that set. Each checkbox click goes through a
 * DelCheckBoxListener bound to the row position.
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

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.MyContentElem;

import java.util.List;

final class DelContentAdapter extends BaseAdapter {
    /**
     * Read by DelCheckBoxListener to report selection changes.
     */
    final DelJmmContentViewCtrl ctrl;
    private Context context;
    private List items;
    
    public DelContentAdapter(DelJmmContentViewCtrl wrapper, Context aContext, List theItems) {
        ctrl = wrapper;
        context= aContext;
        items= theItems;
    }
    
    /**
     * Drops the context and list; getCount, getItem and getView must not run afterwards.
     */
    public final void clear() {
       context = null;
       items = null;
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public final long getItemId(int position) {
        // This document id, boxed to Long, is the key looked up in ctrl.selectedIds.
        return ((MyContentElem)items.get(position)).getID();
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.del_content_raw, null);

        MyContentElem docInfo = (MyContentElem)items.get(position);

        if(docInfo.getIcon() != null) {
            ImageView iconHolder = ((ImageView)view.findViewById(R.id.jmm_content_icon));
            iconHolder.setImageBitmap(docInfo.getIcon());
        }

        // A rebuilt row shows whether ctrl still holds its document as selected.
        ((CheckBox)view.findViewById(R.id.del_cnt_checkbox)).setChecked(ctrl.selectedIds.contains(getItemId(position)));
        ((CheckBox)view.findViewById(R.id.del_cnt_checkbox)).setOnClickListener(new DelCheckBoxListener(this,position));

        TextView tv;
        tv = ((TextView)view.findViewById(R.id.content_title));
        tv.setText(docInfo.getContentName());

        tv = ((TextView)view.findViewById(R.id.productor_name));
        tv.setText(docInfo.getStrProperty("appProductor"));

        tv = ((TextView)view.findViewById(R.id.creation_date));
        tv.setText(docInfo.getDateUpdated());

        tv = ((TextView)view.findViewById(R.id.content_url));
        tv.setText(docInfo.getUrl());
        return view;
    }
}
