/*
 * Row click handler for the delete list whose onItemClick runs no code; selection changes come
 * only from the row checkboxes.
 */
package com.alvomex.android.browser;

import android.view.View;
import android.widget.AdapterView;

final class DelContentItemClickListener implements AdapterView.OnItemClickListener {
    private DelJmmContentViewCtrl ctrl;
    DelContentItemClickListener(DelJmmContentViewCtrl target){
        ctrl = target;
    }
            
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
