/*
 * Lets an Android list widget show a list of ImageTextItem objects. Each row returns the view the
 * item built itself, so the convertView offered for reuse is never used.
 */
package com.alvomex.android.browser.players;

import android.widget.BaseAdapter;

final class ItemAdapter extends BaseAdapter {
    private android.content.Context context;
    private java.util.List items;


    public ItemAdapter(android.content.Context context, java.util.List items) {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Nulls the list, so getCount and getItem cannot be called afterwards.
     */
    public final void clear() {
        context = null;
        items = null;
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The row position serves as its id.
     */
    public final long getItemId(int position) {
        return position;
    }

    public final android.view.View getView(int position, android.view.View convertView,
                                           android.view.ViewGroup parent) {
        ImageTextItem holder = (ImageTextItem) items.get(position);
        android.view.View view = holder.view;
        return view;
    }


}
