/*
 * Shows the about screen from the about_jmm_player_activity layout and logs its create, resume and
 * destroy callbacks to standard output.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alvomex.android.JM_Mobile.R;

public class AboutJmmPlayerViewCtrl extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener
{
  /**
   * Does nothing; views clicked on this screen have no effect through this listener.
   */
  public void onClick(View arg0)
  {
    
  }
  
  /**
   * Also a no-op, and onCreate never registers this activity as an item click listener.
   */
  public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3)
  {      
  }
  
  public void onCreate (Bundle savedInstanceState)
  {      
      super.onCreate(savedInstanceState);             
      System.out.println(">>> --------------------------------- ");
      System.out.println(">>> AboutJmmPlayerViewCtrl onCreate");      
      System.out.println(">>> --------------------------------- ");
      setContentView(R.layout.about_jmm_player_activity); 
  }    
  
  @Override
  protected void onDestroy()
  {      
      super.onDestroy();      
      System.out.println("<<< --------------------------------- ");
      System.out.println("<<< AboutJmmPlayerViewCtrl onDestroy");      
      System.out.println("<<< --------------------------------- ");
  }
  
  @Override
  protected void onResume()
  {      
      super.onResume(); 
      System.out.println("******* --------------------------------- ");
      System.out.println("******* AboutJmmPlayerViewCtrl onResume ");      
      System.out.println("******* --------------------------------- ");      
  }  
  
}
