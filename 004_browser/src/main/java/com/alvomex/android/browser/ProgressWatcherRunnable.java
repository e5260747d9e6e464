package com.alvomex.android.browser;

import com.alvomex.android.browser.database.DocumentImporter;

/**
 * Runs while a download is active. It copies the importer's progress to the bar and stops the
 * import once the thread ends, the url is cleared or the failure marker appears.
 */
final class ProgressWatcherRunnable implements Runnable{
	private DlJmmContentViewCtrl ctrl;	
	ProgressWatcherRunnable(DlJmmContentViewCtrl mainForm){ ctrl=mainForm; }
	
	public final void run(){ 
		while(ctrl.downloading){
	    	int BarprogressValue=DocumentImporter.getInstance().getProgress();
	    	
			// 999999 marks a failed download
			if(ctrl.progressBar!=null && (ctrl.downloadThread!=null && ctrl.downloadThread.isAlive())  && 
					(ctrl.url!=null && BarprogressValue!=999999))
					ctrl.progressBar.setProgress(BarprogressValue);
	    	
	    	System.out.println("-> mThreadWatcher BarprogressValue="+BarprogressValue);
	    	// Ends the watch on any of three conditions: the download thread is gone, the url is
	    	// null, or the progress holds the failure marker.
	    	if(ctrl.downloadThread==null || !ctrl.downloadThread.isAlive() || 
	    			  ( (ctrl.url == null)|| (BarprogressValue==999999))){
	    		ctrl.stopImportDocument();
	    		break;
	    	}
	    	
	    	 // Wait...
	    	try{ 
	    		// Blocks until something notifies DocumentImporter.lock, or until the wait times out,
	    		// so the loop re-checks its conditions even if a notify was missed.
	    		synchronized(DocumentImporter.lock){
	    			System.out.println("->  Waiting mThreadWatcher BarprogressValue="+BarprogressValue);
	    			DocumentImporter.lock.wait(500);
	    		}
	    	}catch(InterruptedException rtEx){
	    		rtEx.printStackTrace();
	    	} 	
		}
		System.out.println("->  End mThreadWatcher BarprogressValue="+DocumentImporter.getInstance().getProgress());
	} 
}
