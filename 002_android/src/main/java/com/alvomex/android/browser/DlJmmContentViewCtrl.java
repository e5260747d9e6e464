/*
 * Stores one document from a URL on a background thread while the window shows an indeterminate
 * progress indicator, then reports the outcome. onCreate reads the URL and gotten-type extras,
 * starts a thread whose run() calls DocumentStore.storeDocument, and schedules the progress
 * watcher task. When storing ends, run() sets downloadFinished to false and wakes every thread
 * waiting on DocumentStore.lock. For gotten type 1 it turns the store's status into a message and
 * result code, then either opens the stored document or returns a result; for gotten type 0 it
 * posts a DownloadDialogPoster to the UI thread.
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

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.DocumentStore;
import com.alvomex.android.browser.database.JmmContentProvider;
import com.alvomex.android.browser.exedoc.JmmContenActivity;

public class DlJmmContentViewCtrl extends Activity implements Runnable  
{
  ProgressBar progressBar;    
  String url;
  /**
   * Starts true; run() sets it to false when storing ends, and clearDownloadFlag sets the same
   * value from outside.
   */
  boolean downloadFinished = true;
  Thread downloadThread; 
  private final Handler handler = new Handler();
  /**
   * Is 0 when the intent has no gotten-type extra; run() acts only on 1 and 0, and for any other
   * value ends without closing the screen or showing a dialog.
   */
  private int gottenType;
  
  /*
   * Task posted to the UI thread 500 ms after the download thread starts.
   */
  private Runnable updateProgressTask = new DownloadWatcher(this);  

  /**
   * Static helper that takes the activity as an argument and sets its downloadFinished to false,
   * the value run() also sets once storing ends.
   */
  static void clearDownloadFlag(DlJmmContentViewCtrl ctrl)
  {
      ctrl.downloadFinished = false;
  }

  public void onCreate (Bundle savedInstanceState)
  {      
      super.onCreate(savedInstanceState);
      // Must come before setContentView, since a window feature has to be requested before content
      // is added.
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);            
      setContentView(R.layout.dl_new_content_screen);
          
      url = this.getIntent().getStringExtra(
                "com.alvomex.android.browser.database.jmmdoc.URL");
      
      gottenType = this.getIntent().
          getIntExtra("com.alvomex.android.browser.database.jmmdoc.gotten.type", 0);      
      
      System.out.println(">>>DlJmmContentViewCtrl onCreate _strURL=" + url + 
          " _jmmDocGottenType=" + gottenType);
      
      // This activity's run() executes on the new thread, so storing the document doesn't block
      // the UI thread.
      downloadThread = new Thread(this);
      downloadThread.start();
      handler.postDelayed(updateProgressTask, 500);         
  }   
  
  @Override
  protected Dialog onCreateDialog(int id) 
  {     
     // Ids 1 and 2 are informational and keep autoFinishMode at -1, while error ids 3 to 5 pass 0
     // to ResultCloseListener. Any other id leaves title and message null.
     String Message = null;
     String Title = null;     
     int autoFinishMode = -1;     
     
     switch(id) {
     case 1:
         Message = "OK_PR0CESS_RESULT_CODE";
         Title = "Info";         
         break;
     case 2:
         Message = "UPDATED_PR0CESS_RESULT_CODE";
         Title = "Info";         
         break;         
     case 3:
         Message = "URL_FAIL_PR0CESS_RESULT_CODE";
         Title = "Error";         
         autoFinishMode = 0;         
         break;
     case 4:
         Message = "COM_FAIL_PR0CESS_RESULT_CODE";
         Title = "Error";         
         autoFinishMode = 0; 
         break;
     case 5:
         Message = "FAIL_PR0CESS_RESULT_CODE";
         Title = "Error";         
         autoFinishMode = 0; 
         break;          
     }     
     
     return new AlertDialog.Builder(DlJmmContentViewCtrl.this)
         .setIcon(R.drawable.alert_dialog_icon)
         .setTitle(Title)
         .setMessage(Message)
         .setPositiveButton(R.string.alert_dialog_ok, 
             new ResultCloseListener(this, autoFinishMode))
         .create(); 
  }   
  
  @Override
  protected void onDestroy()
  {
      super.onDestroy();
      url = null;
      progressBar = null;
      // Wakes one thread, if any, waiting on the download thread object; the synchronized block is
      // required because notify() throws IllegalMonitorStateException when the caller doesn't hold
      // the monitor.
      synchronized(downloadThread){
          downloadThread.notify();
      }
      System.out.println("<<<DlJmmContentViewCtrl onDestroy _dlThread.isAlive=" + 
          downloadThread.isAlive());      
      downloadThread = null;
  }

  @Override
  protected void onPause()
  {      
      super.onPause();
      synchronized(downloadThread){
          downloadThread.notify();
      }
  }
  
  @Override
  protected void onResume()
  {      
      super.onResume();           
      synchronized(downloadThread){
          downloadThread.notify();
      }
  }  
  
  @Override
  protected void onStart()
  {          
      super.onStart();
  }

  @Override
  protected void onStop()
  {      
      super.onStop();  
  }
  
  /*
   * This method runs on a background thread. The document is stored here. 
   */   
  public void run() 
  {    
      boolean finish = false;    
      // A thrown exception is printed and leaves finish false; the status and record id below are
      // still read from the store.
      try{
        finish =  DocumentStore.getInstance().storeDocument(url, gottenType);       
      }
      catch(Exception e){
          e.printStackTrace();
      }
      // The flag is written before the lock is notified, so a waiter that reacquires
      // DocumentStore.lock sees the new value.
      downloadFinished = false;      
      synchronized (DocumentStore.lock) {
          DocumentStore.lock.notifyAll();          
      }
      
      System.out.println("<<< DlJmmContentViewCtrl run finish =" + finish);
      
      if (gottenType == 1){  
      String message = null;      
      int resultCode = Activity.RESULT_OK;
      // Statuses 1 and 2 keep RESULT_OK and 3 to 5 switch to RESULT_CANCELED; any other status
      // leaves message null with RESULT_OK.
      switch(DocumentStore.getInstance().getStatus()){
          case 1:
              message = "OK_PR0CESS_RESULT_CODE";
              break;
              
          case 2:
              message = "UPDATED_PR0CESS_RESULT_CODE";
              break;
              
          case 3:
              message = "URL_FAIL_PR0CESS_RESULT_CODE";
              resultCode = Activity.RESULT_CANCELED;
              break;
              
          case 4:
              message = "COM_FAIL_PR0CESS_RESULT_CODE";
              resultCode = Activity.RESULT_CANCELED;
              break;
              
          case 5:
              message = "FAIL_PR0CESS_RESULT_CODE";
              resultCode = Activity.RESULT_CANCELED;
      }
      
      long jmmdocId = DocumentStore.getInstance().getRecordId();
      // -1 means no stored record. For example, id 42 opens JmmContenActivity on CONTENT_URI/42,
      // while -1 returns the id and message to the caller through setResult.
      if (jmmdocId != -1){
          Uri mContenttUri = Uri.withAppendedPath(JmmContentProvider.CONTENT_URI,
              String.valueOf(jmmdocId));
          Intent intent = new Intent(getApplicationContext(),JmmContenActivity.class);
          intent.setData(mContenttUri);
          intent.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", jmmdocId);          
          startActivity(intent);      
      }
      else{
          Intent intent = new Intent();
          intent.putExtra("com.alvomex.android.browser.player" +
                  ".jmmdoc.downloadjmmdoc.id", jmmdocId);              
          intent.putExtra("com.alvomex.android.browser.player"+
                  ".jmmdoc.downloadjmmdoc.msg", message);          
          setResult(resultCode, intent);
      }      
      // Both branches close the screen; in the -1 branch the result set above goes back to the
      // activity that started this one for a result.
      finish();
    }
    else if (gottenType == 0){       
        // The dialog is posted through the handler because run() is on the background thread, not
        // the UI thread.
        handler.post(new DownloadDialogPoster(this));        
    }
  }    

}
