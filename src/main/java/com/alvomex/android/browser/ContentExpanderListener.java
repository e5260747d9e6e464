/*
 * Click handler for a row's expander icon: it looks up the row's document id through the adapter
 * and opens JmmContentPropertiesViewCtrl for it.
 */
package com.alvomex.android.browser;

import android.content.Intent;
import android.view.View;

final class ContentExpanderListener implements View.OnClickListener {
    private ContentListAdapter adapter;
    private final int position;
    ContentExpanderListener(ContentListAdapter listAdapter, final int selectedRow){
        adapter = listAdapter;
        position = selectedRow;
    }
    @Override
    public final void onClick(View clicked){
        System.out.println("On tap expender => ");
        AlvoMexApp app = adapter.app;
        // getItemId yields the document id, which travels as a long under the jmmdoc.ID extra.
        long contentId = adapter.getItemId(position);
        Intent  i = new Intent(app, JmmContentPropertiesViewCtrl.class);
        i.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", contentId);
        app.startActivity(i);
    }          
}
