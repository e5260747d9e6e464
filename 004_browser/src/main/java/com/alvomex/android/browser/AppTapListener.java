/*
 * Handles the open button of an AppListAdapter row by starting JmmContentPropertiesViewCtrl for
 * that row's document.
 */
package com.alvomex.android.browser;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class AppTapListener implements OnClickListener{
	private AppListAdapter adapter;
	private final int position;
	 
	AppTapListener(AppListAdapter parent, int postion){
		 adapter=parent;
		 this.position= postion;
	}

	public final void onClick(View v){
		System.out.println("On tap expender => ");
		AlvoMexApp application= adapter.app;
		// The id is looked up at click time from the stored position, so it comes from the
		// adapter's list as it is now.
		long arg2=adapter.getItemId(position);
		
	    Intent propertiesIntent;            	
	    propertiesIntent=new Intent(application,JmmContentPropertiesViewCtrl.class);
	    propertiesIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", arg2);
	    application.startActivity(propertiesIntent);	
	}
}
