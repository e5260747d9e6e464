/*
 * Downloads and stores one document on a background thread through DocumentImporter.storeDocument,
 * while a Handler runs ProgressWatcherRunnable starting 500 ms after create. When storing ends,
 * run clears the downloading flag and wakes every waiter on DocumentImporter.lock. For gottenType
 * 1 it then opens the stored record, or sets a result from the importer status, and finishes. For
 * gottenType 0 it posts ShowResultRunnable to the handler. onCreateDialog builds an info or error
 * dialog for status ids 1 to 5.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ProgressBar;

import com.alvomex.android.browser.database.DocumentImporter;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.exedoc.JmmContenActivity;

public class DlJmmContentViewCtrl extends Activity implements Runnable { 

	ProgressBar progressBar;
	String url;
	private int gottenType;
	Thread downloadThread;
	/**
	 * Starts true and is set false by run when storing ends, or by stopDownloading.
	 */
	boolean downloading = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.dl);
		
		url = getIntent().getStringExtra(
				"com.alvomex.android.browser.database.jmmdoc.URL");		
		// Defaults to 0 when the extra is absent, as it is from AddNewContentViewCtrl, which
		// selects the ShowResultRunnable path in run.
		gottenType = getIntent().getIntExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type" ,0);
		
		System.out.println(">>>DlJmmContentViewCtrl onCreate" + " _strURL="
				+ url + " _jmmDocGottenType="+gottenType);
		
		//다운을 시작한다.
		downloadThread = new Thread(this);
		// The ticker post below works because handler and progressTicker are field initializers,
		// set at construction before onCreate even though they are declared at the end.
		downloadThread.start();		
		
		//프로그레스바 watcher도 시작한다.
		handler.postDelayed(progressTicker, 500);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// notify must hold the monitor or it throws IllegalMonitorStateException; it wakes at most
		// one thread waiting on the thread object.
		synchronized (downloadThread) {			
			downloadThread.notify();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (downloadThread) {
			downloadThread.notify();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		url = null;
		progressBar = null;		
		synchronized (downloadThread) {
			downloadThread.notify();
		}
		System.out.println("<<<DlJmmContentViewCtrl onDestroy _dlThread.isAlive="
				+ downloadThread.isAlive());
		downloadThread = null;
	}

	/**
	 * 다운로드 백그라운드 작업용 run
	 */
	@Override
	public void run() {
        boolean finish = false;
        // A thrown exception leaves finish false, but the steps below still run so waiters are
        // released.
        try {
        	finish = DocumentImporter.getInstance().storeDocument(url,gottenType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
	    //  다운로드를 종료한다.
        downloading = false;
       
        // notifyAll wakes every thread waiting on the shared lock and also requires holding it.
        synchronized (DocumentImporter.lock) { //다운로드 완료를 알린다.
			DocumentImporter.lock.notifyAll();			
		}
        System.out.println("<<< DlJmmContentViewCtrl run finish ="+finish);
        
        if(this.gottenType==1){
        	int colse_de = Activity.RESULT_OK;
	        String msg = null;
	        // Statuses 1 and 2 give RESULT_OK, 3 to 5 give RESULT_CANCELED, and any other status
	        // keeps RESULT_OK with a null message.
	        switch(DocumentImporter.getInstance().getStatus()){
	        case 1:                
	        	msg = "OK_PR0CESS_RESULT_CODE";
				colse_de = Activity.RESULT_OK;	        
	        	break;
	        case 2:	        		        	
	        	msg = "UPDATED_PR0CESS_RESULT_CODE";
				colse_de = Activity.RESULT_OK;	  
	        	break;
			case 3:	        	
	        	msg = "URL_FAIL_PR0CESS_RESULT_CODE";
				colse_de = Activity.RESULT_CANCELED;		        	
	        	break;
			case 4:		        	
	        	msg = "COM_FAIL_PR0CESS_RESULT_CODE";
				colse_de = Activity.RESULT_CANCELED;			        	
	        	break;
	        case 5:		        	
	        	msg = "FAIL_PR0CESS_RESULT_CODE";
				colse_de = Activity.RESULT_CANCELED;			        	
	        	break;
	        default : 
	        	break;
	        }
	        
	        long id = DocumentImporter.getInstance().getRecordId();
	        // A stored record opens in JmmContenActivity through the provider URI with the id
	        // appended, e.g. id 12 gives contentUri/12; no result is set on this path.
	        if(id!=-1)
	        {
	        	Uri doc = Uri.withAppendedPath(JmmContentProvider.contentUri, String.valueOf(id));
	        	Intent i = new Intent(this.getApplicationContext(), JmmContenActivity.class);
	        	i.setData(doc);
	        	i.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", id);
	        	startActivity(i);
	        }
	        else{
		        Intent it = new Intent();         
				// Reached only when the id is -1, so this result always carries -1 along with the
				// status message.
				it.putExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", id);
				it.putExtra("com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.msg", msg);				
				super.setResult(colse_de, it);
	        }
	        DlJmmContentViewCtrl.this.finish();
        }else if(this.gottenType==0)
        {
        	// Posting hands ShowResultRunnable to the main thread, which created handler, instead
        	// of running it on this background thread.
        	handler.post(new ShowResultRunnable(this));
        }        
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {		
		
        String msg = null;
        String title=null;
        int colse_de = Activity.RESULT_OK;
		switch(id){
        case 1:                
        	msg = "OK_PR0CESS_RESULT_CODE";
        	title="Info";
			colse_de = Activity.RESULT_OK;	        
        	break;
        case 2:	        		        	
        	msg = "UPDATED_PR0CESS_RESULT_CODE";
        	title="Info";
			colse_de = Activity.RESULT_OK;	  
        	break;
		case 3:	        	
        	msg = "URL_FAIL_PR0CESS_RESULT_CODE";
        	title="Error";
			colse_de = Activity.RESULT_CANCELED;		        	
        	break;
		case 4:		        	
        	msg = "COM_FAIL_PR0CESS_RESULT_CODE";
        	title="Error";
			colse_de = Activity.RESULT_CANCELED;			        	
        	break;
        case 5:		        	
        	msg = "FAIL_PR0CESS_RESULT_CODE";
        	title="Error";
			colse_de = Activity.RESULT_CANCELED;			        	
        	break;
        default : 
        	break;
        }
		
		// An id outside 1 to 5 gives a dialog with no title or message whose listener carries
		// RESULT_OK.
		return new AlertDialog.Builder(DlJmmContentViewCtrl.this)
		.setIcon(R.drawable.alert_dialog_icon)
		.setTitle(title)
		.setMessage(msg)                
		.setPositiveButton(R.string.alert_dialog_ok, new ResultFinishListener(DlJmmContentViewCtrl.this,colse_de))
		.create();
	}

	/**
	 * 다운로드 중 플래그를 끈다.
	 */
	static void stopDownloading(DlJmmContentViewCtrl ctrl) {
		ctrl.downloading = false;
	}
	
	/**
	 * Progress Bar for download
	 */	
	private final Handler handler = new Handler();
	private Runnable progressTicker = new ProgressWatcherRunnable(DlJmmContentViewCtrl.this);

}
