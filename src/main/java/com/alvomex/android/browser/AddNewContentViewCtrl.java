/*
 * Takes a document URL through the search dialog and hands it to the download screen. onCreate
 * opens the search dialog at once, and the entered text arrives in onNewIntent. There it is
 * checked with java.net.URI and passed to DlJmmContentViewCtrl, started for a result with request
 * code 0. An OK result saves the URL as a recent suggestion and closes this screen. A canceled
 * result, text that URI rejects, or a view action reopens search with the same text.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;

import com.alvomex.android.JM_Mobile.R;

import java.net.URI;

public class AddNewContentViewCtrl extends Activity
{      
  /**
   * Last text received from the search dialog, kept so onActivityResult can save it or show it
   * again.
   */
  private String query;
  private String action;

  
  protected void onActivityResult (int requestCode, int resultCode, Intent data)
  {      
    if (requestCode == 0){                 
      switch(resultCode){
        // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; any other result code does nothing.
        case -1: // OK
          SearchRecentSuggestions	suggestions = new SearchRecentSuggestions(this, 
              "com.alvomex.android.browser.RecentJmmContentUrlProvider", 1);
          suggestions.saveRecentQuery(query, null);           
          finish();
          break;
        case 0: // FAIL
          startSearch(query, false, null, false);
      }     
    } 
  }  
  
  public void onCreate (Bundle savedInstanceState)
  {      
      super.onCreate(savedInstanceState); 
      setContentView(R.layout.add_new_content_screen);
      this.onSearchRequested();            
      action = Intent.ACTION_VIEW;   
  }
  
  @Override
  protected Dialog onCreateDialog(int id) 
  {     
     Dialog dialog;
     
     switch(id) {
     case 0:
         dialog = new AlertDialog.Builder(AddNewContentViewCtrl.this)
             .setIcon(R.drawable.alert_dialog_icon)
             .setTitle("Error")
             .setMessage("message")
             .setPositiveButton(R.string.alert_dialog_ok, 
                 new AddNewContentDialogListener(this))
             .create();
         break;
     default:
         dialog = null;
     }
     
     return dialog;
  }   

  @Override
  protected void onDestroy()
  {      
      super.onDestroy();   
      query = null;
  }  
  
  @Override
  protected void onNewIntent(Intent intent)
  {      
      System.out.println(">>> onNewIntent Action=" + intent.getAction());
      query = intent.getStringExtra("query");
      action = intent.getAction();
      if (Intent.ACTION_SEARCH.equals(action)){                 
          try{
            // URI.create throws IllegalArgumentException for malformed text and
            // NullPointerException for a null query, and both cases end in the catch that reopens
            // search.
            query = URI.create(query).toString();                
            // No gotten-type extra is added, so the download screen reads its default of 0.
            Intent dlIntent = new Intent(this, DlJmmContentViewCtrl.class);
            dlIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", 
                query);
            startActivityForResult(dlIntent,0);
          }
          catch(Exception e){
            e.printStackTrace();        
            startSearch(query, false, null, false);             
          }
      }
      else if(Intent.ACTION_VIEW.equals(action)){
          startSearch(query, false, null, false);          
      }  
  }  
  
  @Override
  protected void onPause()
  {      
      super.onPause();
      System.out.println(">>>AddNewContentViewCtrl paused");    
  }
  
  @Override
  protected void onResume()
  {      
      super.onResume(); 
      System.out.println(">>>AddNewContentViewCtrl resumed");
  }
}
