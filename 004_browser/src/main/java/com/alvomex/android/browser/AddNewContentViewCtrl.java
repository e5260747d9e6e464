/*
 * Takes a content address typed into the system search box and passes it to the download screen.
 * When the text does not parse as a URI, or the download is canceled, it reopens the search box.
 * onCreate opens the search box at once and the text comes back through onNewIntent, which starts
 * DlJmmContentViewCtrl with request code 0. onActivityResult then either reopens search with the
 * same text or records it as a recent suggestion and closes.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import java.net.URI;

public class AddNewContentViewCtrl extends Activity {
    
    private String query;
    private String action;
	
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);		
		setContentView(R.layout.am);
		// Opens the search dialog as soon as the screen is created, so the user types the address
		// straight away.
		onSearchRequested();
		// 일부러 강제로 설정 해 보자.
		action = Intent.ACTION_VIEW;		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println(">>> onNewIntent Action=" + intent.getAction());		
		query = intent.getStringExtra(SearchManager.QUERY);
		action  = intent.getAction();
		if (Intent.ACTION_SEARCH.equals(action)) {	    	
			try{
				// URI.create throws on text that is not valid URI syntax, and on a null query,
				// sending control to the catch that reopens the search box prefilled with the
				// text.
				URI tempUri = URI.create(query);
				query = tempUri.toString();
				Intent itDlJmmDoc = new Intent(this,DlJmmContentViewCtrl.class);
				// No gotten-type extra is sent, so the download screen reads its default of 0 for
				// it.
				itDlJmmDoc.putExtra("com.alvomex.android.browser.database.jmmdoc.URL",query);				
				this.startActivityForResult(itDlJmmDoc, 0);					    		
					
			}catch(Exception e){
				e.printStackTrace();
				startSearch(query, false, null, false);
			}
		} else if (Intent.ACTION_VIEW.equals(action)) {    	
			startSearch(query, false, null, false);
		} 
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (requestCode == 0) {
			if (resultCode == RESULT_CANCELED) {				
				startSearch(query, false, null, false);
			} else if (resultCode == RESULT_OK) {
				
				// The authority and mode 1 must match the suggestion provider's own setup for the
				// saved query to show up in later searches.
				SearchRecentSuggestions suggestions = 
					new SearchRecentSuggestions(this, "com.alvomex.android.browser.RecentJmmContentUrlProvider", 
													1);
				suggestions.saveRecentQuery(query, null);				
				this.finish();
			}
			
		}
	}
		
	@Override
	protected void onResume() {		
		super.onResume();
		System.out.println(">>>AddNewContentViewCtrl resumed");
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		System.out.println(">>>AddNewContentViewCtrl paused");
	}

    @Override
	protected void onDestroy() {
	    super.onDestroy();
	    query = null;
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 0:            
            	return new AlertDialog.Builder(AddNewContentViewCtrl.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle("Error")
                .setMessage("message")                
                .setPositiveButton(R.string.alert_dialog_ok, new AddNewContentDialogListener(AddNewContentViewCtrl.this))
                .create();
	        default :
	            break;
	    }
        return null;
    }
}
