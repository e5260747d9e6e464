/*
 * Checkbox handler for a row in the delete list: it reports the row's document id and the box's
 * new checked state to DelJmmContentViewCtrl.setItemSelected for the adapter's ctrl.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.widget.CheckBox;

final class DelCheckBoxListener implements View.OnClickListener {
    private DelContentAdapter adapter;
    private final int position;
    DelCheckBoxListener(DelContentAdapter listAdapter,final int selectedRow){
        adapter= listAdapter;
        position = selectedRow;
    }
    
    @Override
    public final void onClick(View clicked) {
        DelJmmContentViewCtrl.setItemSelected(adapter.ctrl, adapter.getItemId(position), ((CheckBox)clicked).isChecked());
    }
}
