/*
 * Lets the user pick stored documents to delete, with the same search, sort order and favorite
 * filter the main list had. onCreate reads those three settings from intent extras and connects
 * the delete and cancel buttons to listener classes, and every onResume rebuilds the list through
 * showResults. Item clicks go to DelContentItemClickListener, and setItemSelected keeps
 * selectedIds free of duplicate ids. onCreateDialog builds the delete confirmation (id 0) and a
 * notice with only an OK button (id 1). onDestroy frees the elements and drops the selection and
 * the adapter.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.MyContentElem;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DelJmmContentViewCtrl extends Activity 
  implements View.OnClickListener , AdapterView.OnItemClickListener{ 

  /**
   * 0 shows all documents and 1 only favorites; read from the viewbyvalue extra, defaulting to 0.
   */
  private int viewBy;
  /**
   * Compared with AppConstants.SORTED_BY_DATE; any other value sorts by title.
   */
  private int sortBy;    
  private DelContentAdapter adapter;
  private List results; 
  /**
   * Holds the Long ids of checked rows in the order they were checked; setItemSelected stores each
   * id at most once.
   */
  List selectedIds = new ArrayList();
  /**
   * Is null when the extra is missing; it goes to getJmmDocList unchanged, without the trim and
   * '*' mapping the main list applies.
   */
  String searchName;  
  
  /**
   * Each MyContentElem is cleared before the list itself is emptied.
   */
  private void clearResults(){
      if (results != null && !results.isEmpty()){
      for(Iterator iter = results.iterator();iter.hasNext();){
        ((MyContentElem)iter.next()).dealloc();
      }
      results.clear();     
     }
  }
  
  /* Adds or removes a document id from the selection */
  static void setItemSelected(DelJmmContentViewCtrl ctrl, long id, boolean selected){
      if (selected){
          // contains boxes id to a Long, so it matches stored entries by value; checking id 7
          // twice stores it only once.
          if (!ctrl.selectedIds.contains(id)){
              ctrl.selectedIds.add(Long.valueOf(id));
          }
      }
      else{
          // Removing an id that isn't in the list leaves the list unchanged.
          ctrl.selectedIds.remove(Long.valueOf(id));
      }
  }
  
  final void showResults(String query){
    
    System.out.println("******* --------------------------------- ");
    System.out.println("******* DelJmmContentViewCtrl showResults query=[" + query + "]");      
    System.out.println("******* --------------------------------- ");
    
    // Frees the previous elements before the new lookup replaces the list.
    clearResults();  
    // The store gives null when nothing matches; the list then shows no document.
    results = JmmDocDatabaseMgr.sharedMgr().getJmmDocList(query);    
    if (results == null){
      results = new ArrayList();
    }
    if (results != null){
      MyContentElem doc;
      if (viewBy == 1){ // Favorites     
        // Walks backwards so remove(i) never shifts entries not yet visited. In view mode 1 only
        // documents with group id 1 stay.
        for(int i=results.size()-1;i >= 0;i--){
          if ((doc = (MyContentElem)results.get(i)).getGroupID() != MyContentElem.FAVORITE_CONTENT_GROUP_ID){                        
            doc.dealloc();             
            results.remove(i);
          }
        }                                            
      }
      // Sorting runs after filtering, so only the documents that were kept get ordered.
      if (sortBy == AppConstants.SORTED_BY_DATE){
        Collections.sort(results, new ContentDateComparator());        
      }
      else{
        Collections.sort(results, new ContentTitleComparator());  
      }
      
      ListView lv = (ListView)this.findViewById(R.id.del_contentListView);        
      // The old adapter is emptied before a new one replaces it on the ListView.
      if (adapter!= null){
          adapter.clear();
      }
      adapter =  new DelContentAdapter(this, getApplicationContext(), results);      
      lv.setAdapter(adapter);    
      lv.setOnItemClickListener(new DelContentItemClickListener(this));
      lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);         
    }
  } 
 
  public void onClick(View arg0)
  {
    
  }     

  public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3)
  { 
  }      
  
  public void onCreate (Bundle savedInstanceState)
  {      
      super.onCreate(savedInstanceState);              
      System.out.println(">>> --------------------------------- ");
      System.out.println(">>> DelJmmContentViewCtrl onCreate");      
      System.out.println(">>> --------------------------------- ");
      setContentView(R.layout.del_content_activity); 
      searchName = getIntent().getStringExtra(
          "com.alvomex.android.browser.jmmdoc.searchname"); 
      sortBy = getIntent().getIntExtra(
          "com.alvomex.android.browser.jmmdoc.sortbyvalue",0);      
      viewBy = getIntent().getIntExtra(
          "com.alvomex.android.browser.jmmdoc.viewbyvalue",0);
      // These buttons come from this screen's layout, so the lookups must follow setContentView.
      findViewById(R.id.delete_tlbar_item).setOnClickListener(new DelContentShowDialogListener(this));      
      findViewById(R.id.cancel_tlbar_item).setOnClickListener(new DelContentCloseListener(this));              
  }
  
  @Override
  protected Dialog onCreateDialog(int id) 
  {     
     Dialog dialog;
     
     switch(id) {
     case 0:
         dialog = new AlertDialog.Builder(this).
         setIcon(android.R.drawable.ic_menu_info_details).
         setTitle(R.string.alert_dialog_del_cnt_list_title). 
         setPositiveButton(R.string.alert_dialog_ok, new DelContentConfirmListener(this)).
         setNegativeButton(R.string.alert_dialog_cancel, new DelContentCancelListener(this)).         
         create();        
         break;  
     case 1:
         dialog = new AlertDialog.Builder(this).
         setIcon(android.R.drawable.ic_menu_info_details).
         setTitle(R.string.alert_dialog_del_cnt_list_null_title). 
         setPositiveButton(R.string.alert_dialog_ok, null).         
         create();        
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
      System.out.println("<<< --------------------------------- ");
      System.out.println("<<< DelJmmContentViewCtrl onDestroy");      
      System.out.println("<<< --------------------------------- ");      
      // adapter is non-null only after showResults has run from onResume.
      selectedIds.clear(); 
      clearResults();
      adapter.clear();
      selectedIds = null;
      adapter = null;
      results = null;
  }  
  
  @Override
  protected void onNewIntent(Intent intent)
  {      
      System.out.println("******* onNewIntent " + intent);
      // Both branches are empty, so a new intent is only logged and the list isn't rebuilt.
      if (Intent.ACTION_SEARCH.equals(intent.getAction())){                                 
      }
      else if(Intent.ACTION_VIEW.equals(intent.getAction())){
      }
  }  
  
  @Override
  protected void onResume()
  {      
      super.onResume(); 
      System.out.println("******* --------------------------------- ");
      System.out.println("******* DelJmmContentViewCtrl onResume ");      
      System.out.println("******* --------------------------------- ");
      // The list is rebuilt each time the screen returns to the foreground, so it reflects changes
      // made to the store in the meantime.
      showResults(searchName);      
  }  
  
}
