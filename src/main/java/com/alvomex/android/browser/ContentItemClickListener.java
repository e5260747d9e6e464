/*
 * Tapping a content row opens JmmContenActivity for that document, passing the list's item id,
 * which ContentListAdapter sets to the document id, under the jmmdoc.ID extra.
 */
package com.alvomex.android.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.alvomex.android.browser.exedoc.JmmContenActivity;

final class ContentItemClickListener implements AdapterView.OnItemClickListener {
    private AlvoMexApp app;
    ContentItemClickListener(AlvoMexApp wrapper){
        app = wrapper;
    }
            
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(app.getApplicationContext(), JmmContenActivity.class);
        i.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", id);
        app.startActivity(i);
    }
}
