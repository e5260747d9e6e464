/*
 * Shows the about screen from its layout and logs its create, resume and destroy callbacks to
 * standard output; the click and item-click handlers it declares have empty bodies.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

public class AboutJmmPlayerViewCtrl extends Activity implements OnClickListener,
		OnItemClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(">>> --------------------------------- ");
		System.out.println(">>> AboutJmmPlayerViewCtrl onCreate");
		System.out.println(">>> --------------------------------- ");
		
		// Only the layout is inflated here; no view is looked up or given this activity as its
		// click listener.
		setContentView(R.layout.about);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("******* --------------------------------- ");
		System.out.println("******* AboutJmmPlayerViewCtrl onResume ");
		System.out.println("******* --------------------------------- ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("<<< --------------------------------- ");
		System.out.println("<<< AboutJmmPlayerViewCtrl onDestroy");
		System.out.println("<<< --------------------------------- ");
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
	}

	public void onClick(View v) {
	}
}
