/*
 * Opens a tapped list entry in JmmContenActivity, passing the row id as the document id extra.
 */
package com.alvomex.android.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.alvomex.android.browser.exedoc.JmmContenActivity;

final class AppItemClickListener implements OnItemClickListener{
	 private AlvoMexApp app;
	 
	 AppItemClickListener(AlvoMexApp parent){
		 app=parent;
	 }
	 
	public final void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3){
		Intent contentIntent=new Intent(app.getApplicationContext(),JmmContenActivity.class);
		// With AppListAdapter the row id is the JmmDocument id from getItemId, sent as a long so
		// the receiver reads it with getLongExtra.
		contentIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", arg3);
		app.startActivity(contentIntent);
	}
}
