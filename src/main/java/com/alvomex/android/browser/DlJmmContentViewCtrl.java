/*
 * Shows a download screen that fetches a document or resource from a URL on a background thread
 * while a second watcher thread reports progress. onCreate reads the URL and the download kind
 * from the launching intent, resets the shared JmmDocReadUpdateMgr, then starts the download
 * thread and the watcher thread. The two threads share the flag _isThreadWatcherRunning and the
 * lock JmmDocReadUpdateMgr.m_processValueObjSync. The watcher waits on that lock between progress
 * readings, and the download task clears the flag and wakes it when done. Depending on the
 * download kind, the screen then opens the stored document, returns a result to its caller, or
 * shows a result dialog whose OK button finishes it.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;
import com.alvomex.android.browser.database.JmmDocReadUpdateMgr;
import com.alvomex.android.browser.exedoc.JmmContenActivity;

import java.io.Serializable;

public class DlJmmContentViewCtrl extends Activity  {
	
	    
	    private static final String TAG = "DlJmmContentViewCtrl";
	  
	   
	    /**
	     * Connection kinds returned by getNetWorkCnxType are 0, 1 and 2; the download task only
	     * tells UNKNOW apart from the other two.
	     */
	    private static final int UNKNOW_NETWORK_CNX_TYPE    	= 0;
	    private static final int MOBILE_NETWORK_CNX_TYPE        = UNKNOW_NETWORK_CNX_TYPE+1;
		private static final int WIFI_NETWORK_CNX_TYPE      	= UNKNOW_NETWORK_CNX_TYPE+2;
		
		
		 //key
	    private static final String DL_WATCHER_TASK_KEY		    = "dl.watcher.task.key";
	    /**
	     * These keys are read from the saved state bundle in onCreate; when a task is found there,
	     * no new threads are started for it.
	     */
	    private static final String DL_CONTENT_TASK_KEY		    = "dl.content.task.key";
	    private static final String DL_THREAD_WATCHER_RUNNING_KEY = "dl.thread.running.key";
	   
	    
	    /**
	     * Source URL, read by both background threads; the watcher stops looping when it is null.
	     */
	    private String _strURL;
	  
	    
	    /**
	     * Created during construction on the main thread, so runnables posted to it from the
	     * background threads run where views and dialogs may be touched.
	     */
	    private final Handler _Handler = new Handler();
	    
	    private ProgressBar mProgress;
	    /**
	     * Download kind as a JmmDocDatabaseMgr constant; it picks the store call and what happens
	     * once the download ends.
	     */
	    private int _jmmDocGottenType;   
	    
	    private DlWatcherTask	mThreadWatcher;
	    private DlContentTask	mDlContentTask;
	    /**
	     * Loop flag of the watcher thread; it is cleared by stopThreadWatcher from the download
	     * thread, or by the watcher itself.
	     */
	    private boolean _isThreadWatcherRunning = true;
	    private boolean _isPurchaseDl = false;
	    
	    
	        @Override
	        public void onCreate(Bundle savedInstanceState) {

	            super.onCreate( savedInstanceState );

	            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	            setContentView(R.layout.dl_new_content_screen);

	            JmmDocDatabaseMgr.init( getApplicationContext() );
	            
	            Thread v_dlThread = null; 
	           
	            _strURL = getIntent().getStringExtra( "com.alvomex.android.browser.database.jmmdoc.URL" );
	            _isPurchaseDl = getIntent().getBooleanExtra( "com.alvomex.android.browser.is.resource.purchased.id", false );
	            
	            
	          
	            // When the URL extra is present, the caller also supplies the download kind,
	            // defaulting to 0. Otherwise the URL comes from the intent data and the kind is a
	            // hyperlink document.
	            if ( _strURL != null ) {
	     	        _jmmDocGottenType =  getIntent().getIntExtra( "com.alvomex.android.browser.database.jmmdoc.gotten.type", 0 );
					//  case of containing intent extras
	            }
	            else {
					// case of a URL opened from the browser
					_strURL = getIntent().getDataString();
					_jmmDocGottenType = JmmDocDatabaseMgr.HYPERLINK_JMM_DOC_DLD;
	            }

	           
	            if( savedInstanceState != null ) {
					mDlContentTask = (DlContentTask) savedInstanceState.getSerializable( DL_CONTENT_TASK_KEY );
					
					mThreadWatcher = (DlWatcherTask) savedInstanceState.getSerializable( DL_WATCHER_TASK_KEY );
					
					_isThreadWatcherRunning = savedInstanceState.getBoolean( DL_THREAD_WATCHER_RUNNING_KEY, true );
	            }
	                 
	            
	            // The manager is reset and both threads are started only when neither task was
	            // restored. The download thread starts first so the watcher can hold a reference
	            // to it and test isAlive.
	            if ( mDlContentTask == null && mThreadWatcher == null ) {
	                	
					JmmDocReadUpdateMgr.sharedMgr().reset();
					
					mDlContentTask =  new DlContentTask();
					v_dlThread = new Thread( mDlContentTask );
					v_dlThread.start();
					
					mThreadWatcher = new DlWatcherTask();
					mThreadWatcher._dlThread = v_dlThread;
					Thread v_threadWatcher = new Thread( mThreadWatcher );
					v_threadWatcher.start();		
	                	
	            }

	            
	         
	            // The watcher touches this view only inside runnables posted to the main handler.
	            mThreadWatcher._progressTV = (TextView) findViewById(R.id.progress_msg_id);
	        }
	     
	     
	       
	        @Override
	        protected void onStart() {
	            super.onStart();
	            
	        }
	        
	        
	        @Override
	        protected void onResume() {
	            super.onResume();
	            // notify requires holding the monitor of the same object, hence the synchronized
	            // block. It wakes a thread waiting on the download thread object; the watcher
	            // itself waits on m_processValueObjSync.
	            synchronized ( mThreadWatcher._dlThread ) {
	            	mThreadWatcher._dlThread.notify();
				}
	        }
	        
	        @Override
	        protected void onPause() {
	            super.onPause();
	            synchronized ( mThreadWatcher._dlThread ) {
	            	mThreadWatcher._dlThread.notify();
				}
	        }
	        
	        @Override
	        protected void onStop() {
	            super.onStop();
	        }
	        
	        
	        @Override 
	        protected void onDestroy() {
	        	super.onDestroy();
	        	
	        	
	        	// The watcher tests mProgress for null before calling setProgress.
	        	mProgress = null;
	            synchronized ( mThreadWatcher._dlThread ) {
		            mThreadWatcher._dlThread.notify();
		        }
	        	
	        	
	        }
	        
	       
	        
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    
	    }  
	    
	    private void stopThreadWatcher() {
			
			// The flag is cleared before notifyAll so that a woken watcher sees false. Inside the
			// same lock, the watcher also skips wait when the flag is already cleared.
			_isThreadWatcherRunning = false;
			 
			 // wake up the watcher so that it leaves its loop
			 synchronized (JmmDocReadUpdateMgr.m_processValueObjSync) {
				 JmmDocReadUpdateMgr.m_processValueObjSync.notifyAll();
			 }
		}
	   
	  
	    /**
	     * The dialog id is the manager's process result code. Success codes give a checked icon,
	     * no message and result -1 (Activity.RESULT_OK). Every other code gives an error title, a
	     * message and result 0 (RESULT_CANCELED); for example, COM_FAIL gives "COMMUNICATION
	     * FAIL!".
	     */
	    protected Dialog onCreateDialog(int id) {
	        String v_message = null;
	        String v_title    = null; 
	        
	        int v_code = -1; 
	        int v_icon = R.drawable.alert_dialog_icon;
	        
	    	String v_strURL = "";
				
				switch(id) {
				
				case JmmDocReadUpdateMgr.OK_PR0CESS_RESULT_CODE:
					v_message = null;
					v_title = "DOWNLOAD SUCCESSFUL";
					v_code = -1;
					v_icon = R.drawable.checked_dialog_icon;
					break;
					
				case JmmDocReadUpdateMgr.UPDATED_PR0CESS_RESULT_CODE:
				   v_message = null;
				   v_title = "UPDATE SUCCESSFUL";
				   v_code = -1;
				   v_icon = R.drawable.checked_dialog_icon;
					break;
					
				case JmmDocReadUpdateMgr.URL_FAIL_PR0CESS_RESULT_CODE:
					v_message = new StringBuilder( v_strURL ).append( "URL FAIL PR0CESS!" ).toString();
					v_title = "Error";
					v_code = 0;
					break;
					
				case JmmDocReadUpdateMgr.COM_FAIL_PR0CESS_RESULT_CODE:
					v_message = new StringBuilder( v_strURL ).append( "COMMUNICATION FAIL!" ).toString();
					v_title = "Error";
					v_code = 0;
					break;
				
				case JmmDocReadUpdateMgr.FAIL_PR0CESS_RESULT_CODE:
					v_message = new StringBuilder( v_strURL ).append( "FAIL PR0CESS!" ).toString();
					v_title = "Error";
					v_code = 0;
					break;
					
				case JmmDocReadUpdateMgr.DOC_ENCODED_FAIL_PR0CESS_RESULT_CODE:
					 v_message = new StringBuilder( v_strURL ).append( "BAD ENCODED DOCUMENT!" ).toString();
					 v_title = "Error";
					 v_code = 0;
					break;	
				
				default: 
					 v_message = new StringBuilder( v_strURL ).append( "PROCESS CANCELED or UNKNOWN ERROR!" ).toString();
					 v_title = "Error";
					 v_code = 0;
					break;
					
				}
			 
	        // Copied to a final local so that the anonymous click listener can capture it.
	        final int v_finalCode = v_code;
	        
	         return new AlertDialog.Builder(DlJmmContentViewCtrl.this)
	        	     .setIcon(v_icon)
		             .setTitle( v_title )
		             .setMessage( v_message )
		             .setPositiveButton(R.string.alert_dialog_ok, 
		                                new DialogInterface.OnClickListener() {
		            	 					// OK returns the code chosen in the switch to the
		            	 					// caller and closes the screen.
		            	 					public void onClick(DialogInterface dialog, int whichButton) {
		            	 						/* User clicked OK */
		            	 						setResult( v_finalCode );
		            	 						finish();
		                                     }
		                                }
		                               )
		             .create();
	     }

	    
	    
	  // ----------------------------------------------------------------------	
	
	    
	    private boolean haveInternet( Context ctx ) {
	    	
	    	 // info stays null if the system call throws, and the method then reports no
	    	 // connection.
	    	 NetworkInfo info = null;
	    	
			 try {
				 ConnectivityManager connectivity =  (ConnectivityManager) ctx.getSystemService( android.content.Context.CONNECTIVITY_SERVICE );
			
			     info = connectivity.getActiveNetworkInfo();
			 }
			 
	         catch (Exception e) {
				e.printStackTrace();
			 }
			 
	        if (info == null || !info.isConnected()) {
	            return false;
	        }
	        // no download while roaming
	        if (info.isRoaming()) {
	            return false;
	        }
	       
	        return true;
	    }


		
	    
	    
	    /**
	     * Runs on the download thread. It checks connectivity, stores the document or resource
	     * through the shared manager, stops the watcher, then acts on the result according to the
	     * download kind.
	     */
	    class DlContentTask implements Runnable, Serializable {
			private static final long serialVersionUID = 2157835200625381794L;
		
			@Override
			public void run() {
				
				boolean v_res = false;
				
		   	    try {
		   	    	
		   	    	int v_cnxCode = getNetWorkCnxType( DlJmmContentViewCtrl.this );
		   	    	// When haveInternet is true but neither mobile nor wifi is connected or
		   	    	// connecting, the type is still UNKNOW and the network error path is taken.
		   	    	if( v_cnxCode != UNKNOW_NETWORK_CNX_TYPE ) {
		   	    	
		   	    	  if ( _jmmDocGottenType == JmmDocDatabaseMgr.HYPERLINK_JMM_RES_EXT_DLD ) {
		   	    				// Resource downloads pass the resource id extra (-1 when absent)
		   	    				// and the purchase flag.
		   	    				v_res = JmmDocReadUpdateMgr.sharedMgr().storeJMResGottenBy( _strURL, 
		   	    																		getIntent().getIntExtra("com.alvomex.android.browser.database.jmmdoc.dl.res.id", -1),
		   	    																		_jmmDocGottenType,
		   	    																		_isPurchaseDl );
		   	    			}
		   	    			else {    
		   	    				v_res = JmmDocReadUpdateMgr.sharedMgr().storeDocumentGottenBy( _strURL, null, _jmmDocGottenType );
		   	    			}
		   	    	}
		   	    	else { // no network cnx
		   	    		// No store call is made here; the manager is told of the network error
		   	    		// instead.
		   	    		JmmDocReadUpdateMgr.sharedMgr().networkConnectionError();
		   	    	}
				 }
		   	    
		         catch (Exception e) {
					e.printStackTrace();
				 }
				 
		         // Also reached after any caught exception, so the watcher is told to leave its
		         // loop once the download attempt ends.
		         stopThreadWatcher();
		                 
				
		         // Hyperlink downloads show no dialog. The screen finishes at once, after either
		         // opening the stored document or setting a result.
		         if ( _jmmDocGottenType == JmmDocDatabaseMgr.HYPERLINK_JMM_DOC_DLD ) {
		        	 			 		 
		        	 int v_code = 0;
		        	 String v_message = null;
		        	 
		        	 // A code outside 1 to 5 leaves v_code at 0 and v_message null.
		        	 switch( JmmDocReadUpdateMgr.sharedMgr().getProcessResultatCode() ) {
		        	 
			        	 case JmmDocReadUpdateMgr.OK_PR0CESS_RESULT_CODE :
			        		    v_message = "OK_PR0CESS_RESULT_CODE";
			        		    v_code = -1;
			        		    break;
			        		    
			        	 case JmmDocReadUpdateMgr.UPDATED_PR0CESS_RESULT_CODE :
			        		    v_message = "UPDATED_PR0CESS_RESULT_CODE" ;
			        		    v_code = -1;
			        		    break;
			        		    
			        	 case JmmDocReadUpdateMgr.URL_FAIL_PR0CESS_RESULT_CODE :
			        		    v_message = "URL_FAIL_PR0CESS_RESULT_CODE";
			        		    v_code = 0;
			        		    break; 
			        		    
			        	 case JmmDocReadUpdateMgr.COM_FAIL_PR0CESS_RESULT_CODE :
			        		    v_message = "COM_FAIL_PR0CESS_RESULT_CODE";
			        		    v_code = 0;
			        		    break;
			        		    
			        	 case JmmDocReadUpdateMgr.FAIL_PR0CESS_RESULT_CODE :
			        		    v_message = "FAIL_PR0CESS_RESULT_CODE" ;
			        		    v_code = 0;
			        		    break;		
		        	 
		        	 }
		        	 
		        	 // -1 means there is no stored document to open.
		        	 long v_dlDocId = JmmDocReadUpdateMgr.sharedMgr().getDlJmmDocId();
		        	 
		        	 //GO to contentViewer to read the document
		        	 if ( v_dlDocId != -1 ) {
		        		 
		        		// For id 42, the data URI is CONTENT_URI with the path segment "42"
		        		// appended, and the id also travels as a long extra.
		        		Uri v_urlData = Uri.withAppendedPath(JmmContentProvider.CONTENT_URI, String.valueOf( v_dlDocId ) );
		        		Intent wordIntent = new Intent( getApplicationContext() , JmmContenActivity.class );
						wordIntent.setData( v_urlData );
						wordIntent.putExtra( "com.alvomex.android.browser.database.jmmdoc.ID", v_dlDocId );
					   startActivity( wordIntent );
		        	 }
		        	 
		        	 else {
		             
			        	 // The result intent carries the id and the message name chosen above;
			        	 // setResult is called from this background thread before finish.
			        	 Intent v_dlRltIntent = new Intent();
			        	 v_dlRltIntent.putExtra( "com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.id", v_dlDocId );
			        	 v_dlRltIntent.putExtra( "com.alvomex.android.browser.player.jmmdoc.downloadjmmdoc.msg", v_message  );
			        	 
			        	 setResult( v_code, v_dlRltIntent );
		        	 }
		        	 
		        	 finish();
		        	 
		         }
		         
		         else if ( _jmmDocGottenType == JmmDocDatabaseMgr.USER_JMM_DOC_DLD || 
		        		   _jmmDocGottenType == JmmDocDatabaseMgr.HYPERLINK_JMM_RES_EXT_DLD ) {
		        	 
		        	 // User and external resource downloads report through a dialog instead.
		        	 // showDialog is posted to the main handler because this code runs on the
		        	 // download thread. Any other kind ends here without finishing the activity.
		        	 _Handler.post( new Runnable() {
		        		
		 	        		@Override
		 					public void run() {
								
		 	        			 try {	 	        				 
		 	        				 // The result code becomes the dialog id, which onCreateDialog
		 	        				 // maps to a title, icon and message.
		 	        				 showDialog( JmmDocReadUpdateMgr.sharedMgr().getProcessResultatCode() );
		 	        			 }
		 	        			 
		 	        			 catch( Exception e ) {
		 	        				 e.printStackTrace();
		 	        			 }
		 	        			
		 					}
		        		});
		         }
			}
			
			
		}
		
		
		
		
	  /**
	   * Runs on the watcher thread. Each pass reads the manager's progress value, shows it when it
	   * has grown, then waits on the shared lock until woken. It ends when the flag is cleared,
	   * the download thread has died, the URL is null or progress reaches PROGRESS_END_VALUE.
	   */
	  class DlWatcherTask implements Runnable, Serializable {
			private static final long serialVersionUID = 8466829056257386486L;
			//
			private int _progressValue;
			/**
			 * Download thread, tested with isAlive on every pass; the lifecycle methods also
			 * notify on its monitor.
			 */
			private Thread _dlThread;
			private TextView _progressTV;
			
			@Override
			public void run() {
				
				// Highest progress already handled, starting at 0.
				_progressValue = 0;
		          	
				 while ( _isThreadWatcherRunning ) {     
			         
		    	    int progress = JmmDocReadUpdateMgr.sharedMgr().getBarprogressValue();
		    	    
		    	    
		    	    if ( mProgress != null && _dlThread != null && _dlThread.isAlive() &&
		    	    	 _strURL != null && progress != JmmDocReadUpdateMgr.PROGRESS_END_VALUE ) {
			    	   mProgress.setProgress( progress );
		    	    }
		    	    
		            
		    	    // The loop keeps waiting only while the download thread is alive and progress
		    	    // is not PROGRESS_END_VALUE. Otherwise it clears the flag and stops.
		    	    if( _dlThread != null && _dlThread.isAlive() &&
			    		_strURL != null &&  progress != JmmDocReadUpdateMgr.PROGRESS_END_VALUE ) {
		    	    	
		    	    	 
	                try {
	                	  synchronized( JmmDocReadUpdateMgr.m_processValueObjSync ) {
						  					
	        					Log.i( TAG, new StringBuilder( "mThreadWatcher ->  Waiting mThreadWatcher BarprogressValue=" )
	        							.append( progress ).toString() );
	        					
	        					// Text is posted only for a rise. After 40, a reading of 55 posts
	        					// an update, a second 55 does not, and 100 is never posted.
	        					if ( progress != JmmDocReadUpdateMgr.PROGRESS_END_VALUE  && progress != 100 &&
	        						 _progressValue < progress ) {
		                       
	        						_Handler.post( new Runnable() {
		        		
    	           		        		@Override
    		 							public void run() {
		        				  				// The format string gets two arguments; the second
		        				  				// is the progress value.
		        				  				_progressTV.setText( String.format( getResources().getString( R.string.jmm_dym_content_downloading_msg ),
		        				  						_isPurchaseDl ? "" : "", progress ) );
		        					       	  }
				        		   		   } );
	        					}
	        					 
	        					// Stored even when nothing was posted, so the next rise is
	        					// measured from this reading.
	        					_progressValue = progress;
	        		             //wait for the next progress update
	        					
	        					if ( _isThreadWatcherRunning ) {
	        						// Skipped when the flag is already cleared, so a stop that
	        						// happened before this point does not leave the thread
	        						// waiting.
	        						JmmDocReadUpdateMgr.m_processValueObjSync.wait();
	        					}
	        					
						  }
	        		   }
	                
	                catch (InterruptedException e) {
						// An interrupt is only logged; the loop then rechecks its conditions.
						e.printStackTrace();
					}
	                
				  } //  end if ( ... 
				
				else  {
				     // Ends the loop once the download is over or can no longer be watched.
				     _isThreadWatcherRunning =  false;
				}
			   }  // end while
			}
			
	  }  //   end    " class DlWatcherTask implements Runnable "
		
		
		
		/**
		 * Returns UNKNOW when haveInternet fails. Otherwise mobile wins over wifi when both are
		 * connected or connecting, and a connection of any other type also gives UNKNOW. The
		 * connectivity service is taken from this activity, not from ctx.
		 */
		private int getNetWorkCnxType( Context ctx ) {
			
			int v_res = UNKNOW_NETWORK_CNX_TYPE;
			
			if ( haveInternet( ctx ) ) {
	            ConnectivityManager conMan = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE ) ;
			 
		        // devices without a mobile or wifi radio return no network info
		        NetworkInfo mobileInfo = conMan.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
		        NetworkInfo wifiInfo = conMan.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		        // A null state compares unequal to every state tested below, so a missing radio
		        // never selects its type.
		        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
			
		        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
		        	v_res = MOBILE_NETWORK_CNX_TYPE;
		        }
				
		        else if ( wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING ) {
		        	v_res = WIFI_NETWORK_CNX_TYPE;
		        }
		        
			}
			
			
			return v_res;
			
		}

	    
	    
	   
}
