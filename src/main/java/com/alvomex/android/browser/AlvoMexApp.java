/*
 * Shows the documents held by JmmDocDatabaseMgr in a ListView and rebuilds that list when the
 * screen resumes, when a new intent arrives, or when an OK result comes back for request 0.
 * showResults fetches the matching documents and copies the favorites into a separate list. It
 * points results at one of the two lists, then sorts and displays it. The sort and view menu items
 * change sortMode or viewMode and rerun only the sort and display steps. The current query, sort
 * and view go as extras to the delete screen, and a splash dialog shows at start unless a search
 * launched the activity.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvomex.android.JM_Mobile.R;
import com.alvomex.android.browser.database.MyContentElem;
import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Main list of stored documents. viewMode 1 shows only favorites (group id 1), and sortMode picks
 * date (0) or title order. Menu items open the add, delete and about screens.
 */
public class AlvoMexApp extends Activity 
  implements View.OnClickListener , AdapterView.OnItemClickListener{
  
  /**
   * Filled by showResults from allResults; in favorite view results refers to this same list, so
   * sorting results reorders it.
   */
  private List favorites = new ArrayList();
  private ContentListAdapter adapter;
  /**
   * After showResults it refers to favorites or allResults itself, not a copy, so sorting or
   * clearing it acts on that list.
   */
  private List results;
  private List allResults;
  /**
   * showResults trims it, so it must be non-null there; onCreate starts it as an empty string,
   * which lists every document.
   */
  private String query;
  private int sortMode = AppConstants.SORTED_BY_DATE;
  private int viewMode = 0;
  
  private Timer splashTimer;

  /* Splashscreen dialog */
  Dialog splashDialog;  

  /**
   * Builds a new adapter over results on each call, emptying the previous adapter first.
   */
  private void setupListView(){
      ListView lv = (ListView)this.findViewById(R.id.contentListView);
      if (adapter!= null){
          adapter.clear();
      }
      adapter =  new ContentListAdapter(this, getApplicationContext(), results);      
      lv.setAdapter(adapter);
      // Item clicks go to ContentItemClickListener, not to this class's onItemClick.
      lv.setOnItemClickListener(new ContentItemClickListener(this));
      lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);      
  }

  /**
   * Clearing the field after dismissing makes later calls, such as the one in onDestroy, do
   * nothing.
   */
  static void dismissSplash(AlvoMexApp app){
      if (app.splashDialog != null){
          app.splashDialog.dismiss();
          app.splashDialog = null;
      }
  }

  private void showResults(String query){
      
      System.out.println("******* --------------------------------- ");
      System.out.println("******* AlvoMexApp showResults query=[" + query + "]");      
      System.out.println("******* --------------------------------- ");
      
      // A '*' query stands for every document and becomes the empty string before the lookup; for
      // example ' * ' also maps to ''.
      String str = new String(query.trim()); 
      
      if (str.trim().equals("*")){
          str = "";          
      }

      // Frees the previous elements and empties favorites, so favorites from the last call aren't
      // added a second time.
      clearResults();                 
      allResults = JmmDocDatabaseMgr.sharedMgr().getJmmDocList(str);    
      // The store gives null when nothing matches; the list then shows no document.
      if (allResults == null){
          allResults = new ArrayList();
      }
      if (allResults != null){            
          MyContentElem doc;          
          for(Iterator iter = allResults.iterator();iter.hasNext();){
              // The labeled block only adds the document; every document in that group is
              // collected whatever viewMode is.
              if ((doc = (MyContentElem)iter.next()).getGroupID() == MyContentElem.FAVORITE_CONTENT_GROUP_ID){            
                final_do_it:{ 
                  favorites.add(doc);
                  break final_do_it;
                };
              }
          }
          // Chooses the list to show by reference, so a later toggle in the menu needs no new
          // lookup.
          if (viewMode == 1){
              results = favorites;             
          }
          else{
              results = allResults;
          }          
          sortResults();        
          setupListView();
      }  
  }
  
  private void sortResults(){
      // Any sortMode other than date order sorts by title.
      if (sortMode == AppConstants.SORTED_BY_DATE){
          Collections.sort(results, new ContentDateComparator());
          
      }
      else{
          Collections.sort(results, new ContentTitleComparator());  
      }        
  }

  
  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data)
  {
      System.out.println("******* --------------------------------- ");
      System.out.println("******* AlvoMexApp onActivityResult ");      
      System.out.println("******* --------------------------------- ");

      // Only an OK result (-1) for request code 0 refreshes the list; canceled and other codes are
      // ignored.
      if (requestCode == 0){                 
              if(resultCode != Activity.RESULT_CANCELED){
                  switch(resultCode){
                      case -1: // OK                  
                          showResults(query);                          
                          break;                          
                  }
              }     
      }     
  }
 
  private void clearResults(){      
      // Nothing is cleared when allResults is null or empty. Otherwise every element's dealloc
      // runs before the lists are emptied, and results is cleared as well even though it refers to
      // one of the other two lists.
      if (allResults != null && !allResults.isEmpty()){        
          for(Iterator iter = allResults.iterator();iter.hasNext();){
              ((MyContentElem)iter.next()).dealloc();
          }               
          allResults.clear();
          results.clear();
          favorites.clear();
      }
  }  
  
  public void onClick(View arg0)
  {
    if (arg0 instanceof TextView){
        Toast.makeText(this, "onViewClick name " + 
            ((TextView)arg0).getText(), Toast.LENGTH_SHORT).show();
    }   
    
  }
  
  public void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    System.out.println(">>> --------------------------------- ");
    System.out.println(">>> AlvoMexApp onCreate");      
    System.out.println(">>> --------------------------------- ");

    // When a search launched the activity there is no splash. Otherwise the splash can't be
    // cancelled with back, and RefreshTask is scheduled 3000 ms later on the timer's own thread.
    if (!Intent.ACTION_SEARCH.equals((getIntent().getAction()))){

         splashDialog = new Dialog(this, R.style.SplashScreen);
         splashDialog.setContentView(R.layout.splashscreen);
         splashDialog.setCancelable(false);
         splashDialog.show();
         
         splashTimer = new Timer();
         splashTimer.schedule(new RefreshTask(this), 3000);
    }    
    
    // The database manager is set up here, before onResume first calls showResults.
    JmmDocDatabaseMgr.init(getApplicationContext());
    setContentView(R.layout.main);
 
    query = "";  
    // The query stays empty, listing every document, unless a search launch supplies non-null
    // text.
    if (Intent.ACTION_SEARCH.equals(getIntent().getAction())
        && getIntent().getStringExtra(SearchManager.QUERY) != null){
        query = getIntent().getStringExtra(SearchManager.QUERY);
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.options_menu,menu); 
      return true;
  }  
  
  @Override
  protected void onDestroy()
  {      
      // Dismisses the splash and cancels the timer, which discards the scheduled task if it hasn't
      // run yet.
      dismissSplash(this);
      if (splashTimer != null){
          splashTimer.cancel();
      }
      super.onDestroy();      
      System.out.println("<<< --------------------------------- ");
      System.out.println("<<< AlvoMexApp onDestroy");      
      System.out.println("<<< --------------------------------- ");
  }
    
  public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3)
  {
     Toast.makeText(this, "onItemClick item " + arg2, Toast.LENGTH_SHORT).show();
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {      
     // A search intent only replaces the query; the refresh happens at the end of the method.
     if (Intent.ACTION_SEARCH.equals(intent.getAction())){                                 
          query = intent.getStringExtra(SearchManager.QUERY);             
      }
      else if(Intent.ACTION_VIEW.equals(intent.getAction())){
          // A view intent carries a suggestion URI, and the text-1 column of its first row becomes
          // the query; a null cursor keeps the previous query.
          Cursor cursor = managedQuery(intent.getData(), null, null, null, null);          
          if (cursor != null){
              cursor.moveToFirst();
              query = cursor.getString(cursor.getColumnIndexOrThrow(
              SearchManager.SUGGEST_COLUMN_TEXT_1));            
          }
          showResults(query); 
          return;
      }
     
     showResults(query);
      
  }  

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = false;
   
      switch(item.getItemId()){
      
        case R.id.dl_tlbar_item: 
          startActivity(new Intent(this,  AddNewContentViewCtrl.class));          
          result = true;
          break;    
        case R.id.sort_tlbar_item:
          // Toggles between date and name order and re-sorts the current list without a new
          // lookup.
          if (sortMode == AppConstants.SORTED_BY_DATE){
            sortMode = AppConstants.SORTED_BY_NAME;
          }
          else{
            sortMode = AppConstants.SORTED_BY_DATE;
          }
          
          sortResults();        
          setupListView();          
          result = true;
          break;
        case R.id.mgr_tlbar_item: 
          // Switches which list results refers to; showResults already filled both lists.
          if (viewMode == 0){
            viewMode = 1;
            results = favorites;
          }
          else{
            viewMode = 0;
            results = allResults;
          }
          
          sortResults();        
          setupListView();                 
          result = true;
          break;
        case R.id.search_tlbar_item: 
          this.onSearchRequested();          
          result = true;
          break;
        case R.id.del_tlbar_item:
          // These extra keys must match the ones DelJmmContentViewCtrl reads in onCreate.
          Intent delPlayer = new Intent(getApplicationContext(),  DelJmmContentViewCtrl.class);
          delPlayer.putExtra("com.alvomex.android.browser" +
              ".jmmdoc.searchname", query);
          delPlayer.putExtra("com.alvomex.android.browser" +
              ".jmmdoc.sortbyvalue", sortMode);          
          delPlayer.putExtra("com.alvomex.android.browser" +
              ".jmmdoc.viewbyvalue", viewMode);          
          startActivity(delPlayer);
          result = true;
          break;
        case R.id.about_tlbar_item:
          startActivity(new Intent(getApplicationContext(), AboutJmmPlayerViewCtrl.class));
          result = true;
          break;
      }
      return result;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
      if (menu != null){
          // Items are found by position, so in options_menu the sort item must stay at index 1 and
          // the view item at index 2. Each label shows the mode a tap switches to: in date order,
          // item 1 gets the sort-by-name icon and title.
          if (menu.getItem(0) != null){
              if (sortMode == AppConstants.SORTED_BY_DATE){              
                  menu.getItem(1).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
                  menu.getItem(1).setTitle(R.string.sort_by_name_menu_item_lb);                  
              }
              else{
                  menu.getItem(1).setIcon(R.drawable.sort_by_number);
                  menu.getItem(1).setTitle(R.string.sort_by_date_menu_item_lb);                                 
              }
          }
          
          if (menu.getItem(2) != null){
              if (viewMode == 0){              
                  menu.getItem(2).setIcon(R.drawable.ic_menu_star);
                  menu.getItem(2).setTitle(R.string.favorite_view_menu_item_lb);                  
              }
              else{
                  menu.getItem(2).setIcon(R.drawable.ic_menu_view_all);
                  menu.getItem(2).setTitle(R.string.all_view_menu_item_lb);                                 
              }
          }          
      }
      return true;
  }  
  
  @Override
  protected void onResume()
  {      
      super.onResume(); 
      System.out.println("******* --------------------------------- ");
      System.out.println("******* AlvoMexApp onResume ");      
      System.out.println("******* --------------------------------- ");
      // The list is rebuilt on every resume, so changes made in the add or delete screens appear
      // when the user returns.
      showResults(query); 
  }  
  
  @Override
  public boolean onSearchRequested() {   
    return super.onSearchRequested();
  }
    
}
