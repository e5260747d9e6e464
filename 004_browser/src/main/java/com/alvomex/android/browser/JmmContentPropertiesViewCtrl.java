/*
 * Shows the properties of one stored document, named by the id extra of the launching intent, and
 * offers open, download, delete and a state toggle. Each button only shows a numbered confirmation
 * dialog; onCreateDialog pairs each id with a Props listener that acts on Yes. PropsLoadRunnable,
 * posted from loadDocument, fills the views and sets doc, and it runs again when the download
 * activity returns RESULT_OK. The listeners share doc, docId and stateView, and doc stays null
 * until that runnable has run.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.alvomex.android.browser.database.JmmDocument;

public class JmmContentPropertiesViewCtrl extends Activity{
	/**
	 * Dialog ids for showDialog; PropsStateClickListener picks HIGH when the document's groupId is
	 * 1 and LOW otherwise.
	 */
	static final int LOW_DELETEDIALOG_ID=1;
	static final int HIGH_DELETEDIALOG_ID=2;
	static final int DOWNLOAD_DIALOG_ID=3;
	static final int DELETE_DIALOG_ID=4;
	static final int OPEN_DIALOG_ID=5;
	/**
	 * Request code for the download activity started by PropsDownloadListener, matched in
	 * onActivityResult.
	 */
	static final int GET_DL_RESUlT_CODE=0;

	/**
	 * Set by PropsLoadRunnable and read by the state, download and delete listeners.
	 */
	JmmDocument doc;         
	/**
	 * -1 means no id was supplied; loadDocument skips loading while it is negative.
	 */
	long docId=-1;
	TextView stateView;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);   
	    setContentView(R.layout.properties_content);
	    
	    // The long extra is narrowed to int, matching the int ids that the DocumentStore calls
	    // take.
	    docId =(int)getIntent().getLongExtra("com.alvomex.android.browser.database.jmmdoc.ID", -1);
	    if(docId==-1){
	    	// finish does not return, so the rest of onCreate still runs; loadDocument then
	    	// returns at once because docId is negative.
	    	finish();
	    }
	    stateView=(TextView)findViewById(R.id.btnState);
	    // Loading is posted, so the views are filled after onCreate has returned.
	    loadDocument();
	    findViewById(R.id.btnOpen).setOnClickListener(new PropsDialog5ClickListener(this));
	    stateView.setOnClickListener(new PropsStateClickListener(this));
	    findViewById(R.id.btnDownload).setOnClickListener(new PropsDialog3ClickListener(this));
	    findViewById(R.id.btnDelete).setOnClickListener(new PropsDialog4ClickListener(this));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println(">>> onNewIntent Action="+ intent.getAction());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode){
		
		case GET_DL_RESUlT_CODE:
			switch (resultCode){
			
			case Activity.RESULT_OK:
				System.out.println(">>>JmmContentPropertiesViewCtrl GET_DL_RESUlT_CODE -> RESULT_OK");
				// Reloads after a successful download so the screen shows the stored document as
				// it is now.
				loadDocument();
				return;
			case Activity.RESULT_CANCELED:
				System.out.println(">>>JmmContentPropertiesViewCtrl GET_DL_RESUlT_CODE -> RESULT_CANCELED");
				return;
			default:
				return;
			}
		default:
			return;
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		System.out.println(">>>JmmContentPropertiesViewCtrl resumed");
	}
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println(">>>JmmContentPropertiesViewCtrl paused");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The Activity builds each dialog once per id and reuses it; Yes runs the action listener, No
	 * a listener whose body is empty.
	 */
	@Override
    protected Dialog onCreateDialog(int id) { 
		switch(id) {
		case LOW_DELETEDIALOG_ID:
			return new AlertDialog.Builder(this)
            .setIcon(17301569)
            .setTitle(R.string.state_low_msg)
			.setPositiveButton(R.string.btn_yes_lbl, new PropsSetStateOnListener(this))
			.setNegativeButton(R.string.btn_no_lbl, new PropsDialog1CancelListener(this))
			.create();
		case HIGH_DELETEDIALOG_ID:
			return new AlertDialog.Builder(this)
            .setIcon(17301569)
            .setTitle(R.string.state_high_msg)
			.setPositiveButton(R.string.btn_yes_lbl, new PropsSetStateOffListener(this))
			.setNegativeButton(R.string.btn_no_lbl, new PropsDialog2CancelListener(this))
			.create();
		case DOWNLOAD_DIALOG_ID:
			return new AlertDialog.Builder(this)
            .setIcon(17301569)
            .setTitle(R.string.dowload_docaccept_msg)
			.setPositiveButton(R.string.btn_yes_lbl, new PropsDownloadListener(this))
			.setNegativeButton(R.string.btn_no_lbl, new PropsDialog3CancelListener(this))
			.create();
		case DELETE_DIALOG_ID:
			return new AlertDialog.Builder(this)
            .setIcon(17301569)
            .setTitle(R.string.delete_doc_msg)
			.setPositiveButton(R.string.btn_yes_lbl, new PropsDeleteListener(this))
			.setNegativeButton(R.string.btn_no_lbl, new PropsDialog4CancelListener(this))
			.create();
		case OPEN_DIALOG_ID:
			return new AlertDialog.Builder(this)
            .setIcon(17301569)
            .setTitle(R.string.open_doc_msg)
			.setPositiveButton(R.string.btn_yes_lbl, new PropsOpenListener(this))
			.setNegativeButton(R.string.btn_no_lbl, new PropsDialog5CancelListener(this))
			.create();
		}
		return null;
	}
	
	/**
	 * Uses a new Handler on the calling thread; both callers, onCreate and onActivityResult, run
	 * on the main thread, so the runnable touches views there.
	 */
	private final void loadDocument(){
		if(docId<0) return;
		Handler mRefreshUiHandler=new Handler();
		Runnable mUpdateUiThread=new PropsLoadRunnable(this);
		mRefreshUiHandler.post(mUpdateUiThread);
	}
}
