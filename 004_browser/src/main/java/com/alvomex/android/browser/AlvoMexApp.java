/*
 * Main screen that lists stored documents matching a title search, keeps them as all results and
 * favorites (group id 1), and shows one of the two sorted by name or date. A search or suggestion
 * intent, every resume and an OK result from a child screen all call showResults. showResults
 * clears the old lists, reloads from DocumentStore, picks the shown list and rebinds the adapter.
 * The options menu toggles sortMode and viewMode, which only re-sort and rebind what is already
 * loaded, and it opens the add, delete and about screens.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvomex.android.browser.database.DocumentStore;
import com.alvomex.android.browser.database.JmDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

public class AlvoMexApp extends Activity implements OnClickListener,
		OnItemClickListener {	
	private List allResults;
	private List shownResults;
	/**
	 * Filled from allResults with the group 1 documents; shownResults points at this list or at
	 * allResults itself, so sorting shownResults reorders that list in place.
	 */
	private List favoriteResults = new ArrayList();
	private AppListAdapter adapter;	
	private String query;
	/**
	 * Runs SplashTimerTask once, 3000 ms after create; onDestroy cancels it so a still-pending
	 * task never runs.
	 */
	private Timer timer;
	Dialog loadingDialog;
	private int sortMode = 0;// 0:name || 1:install date
	private int viewMode = 0;// 0:view all || 1:just favorite

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);		
		System.out.println(">>> --------------------------------- ");
		System.out.println(">>> AlvoMexApp onCreate");
		System.out.println(">>> --------------------------------- ");

		// A launch by search skips the splash dialog, which ignores the back key because it is not
		// cancelable.
		if (!Intent.ACTION_SEARCH.equals(this.getIntent().getAction())){
			
			//로딩 이미지
			loadingDialog = new Dialog(this, R.style.Theme_Translucent);            
			loadingDialog.setContentView(R.layout.splash);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			timer = new Timer();
			timer.schedule(new SplashTimerTask(AlvoMexApp.this), 3000);			
		}		
		//※ 반드시 AlvoMexApp이 처음 뜰때 initialize를 해 줘야 한다.
		DocumentStore.init(this.getApplicationContext());
		
		setContentView(R.layout.main);
		// An empty query makes the first load list every document, unless started from a search.
		query = "";
		if (Intent.ACTION_SEARCH.equals(this.getIntent().getAction())) {
			query = this.getIntent().getStringExtra(SearchManager.QUERY);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// handles a search query
			query = intent.getStringExtra(SearchManager.QUERY);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// handles a click on a search suggestion
			Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
			// A suggestion click carries a content URI; the text-1 column of the cursor's first
			// row becomes the query, and with a null cursor the previous query is reused.
			if (cursor != null) {
				cursor.moveToFirst();
				query = cursor.getString(cursor
						.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
			}
			showResults(query);
			return;
		}
		showResults(query);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("******* --------------------------------- ");
		System.out.println("******* AlvoMexApp onResume ");
		System.out.println("******* --------------------------------- ");
		
		// Reloading on every resume is how the list picks up changes made by the add and delete
		// screens once they close.
		showResults(query);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("******* --------------------------------- ");
		System.out.println("******* AlvoMexApp onActivityResult ");
		System.out.println("******* --------------------------------- ");
		// Only request code 0 is handled, and a cancel keeps the current list as it is.
		if(requestCode==0){
			if (resultCode == RESULT_CANCELED) {				
				//Nothing to Do;
			} else if (resultCode == RESULT_OK) {
				showResults(query);				
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		System.out.println("<<< --------------------------------- ");
		System.out.println("<<< AlvoMexApp onDestroy");
		System.out.println("<<< --------------------------------- ");
	}	

	/**
	 * *********** 초기에 search name으로 dynamic하게 reset해야 하는 부분 ******************
	 */
	/**
	 * db로부터 가져오고 목록 갱신한다.
	 * 
	 * @param query
	 */
	private void showResults(String query) {
		System.out
				.println("******* --------------------------------- ");
		System.out.println("******* AlvoMexApp showResults query=[" + query
				+ "]");
		System.out
				.println("******* --------------------------------- ");

		// Trims only this local copy; the query field keeps the untrimmed text, which is what the
		// delete screen receives. A lone "*" is treated as the empty query, e.g. " * " becomes "".
		query = query.trim();// trim space
		if(query.trim().equals("*"))query="";		
		
		// Clearing first empties the favorites too; otherwise the loop below would add every
		// favorite again on each reload.
		clearResults(); // 혹시 기존에 있었다면 없앤다.
		allResults = DocumentStore.getInstance().findByTitle(query);
		// A null lookup result leaves the lists cleared and the current adapter in place.
		if (allResults != null) {
			Iterator i = allResults.iterator();
			JmDocument temp;
			while (i.hasNext()) {
				temp = (JmDocument) i.next();
				if(temp.getGroupId()==1)
					favoriteResults.add(temp);
			}
			
			// viewMode 1 shows only favorites; any other value shows the full result.
			if(viewMode==1)
				shownResults = favoriteResults;
			else shownResults = allResults;
			
			sortResults();
			bindAdapter();
		}
	}
	
	private void bindAdapter()
	{
		ListView lView = (ListView) this.findViewById(R.id.file_list);
		// Each call builds a new adapter over shownResults, attaches AppItemClickListener and sets
		// multiple-choice mode; the previous adapter is cleared first.
		if (adapter != null) {
			adapter.clear();
		}
		adapter = new AppListAdapter(AlvoMexApp.this, this
				.getApplicationContext(), shownResults);				
		lView.setAdapter(adapter);
		lView.setOnItemClickListener(new AppItemClickListener(this));
		lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public boolean onSearchRequested() {

		return super.onSearchRequested();
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Toast.makeText(this, "onItemClick item " + position, Toast.LENGTH_SHORT)
				.show();
	}

	public void onClick(View v) {
		if (v instanceof TextView) {
			Toast.makeText(this,
					"onViewClick name " + ((TextView) v).getText(),
					Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater mInflater = getMenuInflater();
		mInflater.inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			if (menu.getItem(0) != null) {
				// Items 1 and 2 show the mode a tap would switch to: while sorting by name (0) the
				// sort item shows the date title, and in all view (0) the view item shows the
				// favorites title.
				if (sortMode == 0) {
					menu.getItem(1).setIcon(
							android.R.drawable.ic_menu_sort_alphabetically);
					menu.getItem(1).setTitle(R.string.str_date);
				} else {
					menu.getItem(1).setIcon(R.drawable.ic_menu_sort_by_date);
					menu.getItem(1).setTitle(R.string.str_name);
				}
			}
			if (menu.getItem(2) != null) {
				if (viewMode == 0) {
					menu.getItem(2).setIcon(R.drawable.ic_menu_favorite_off);
					menu.getItem(2).setTitle(R.string.str_favorites);					
				} else {
					menu.getItem(2).setIcon(R.drawable.ic_menu_favorite_on);
					menu.getItem(2).setTitle(R.string.str_all);					
				}
			}
		}
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_add:
			Intent i = new Intent(this, AddNewContentViewCtrl.class);
			startActivity(i);
			return true;
		case R.id.menu_sort:
			// Toggling sort or view only reorders or swaps the lists already in memory; no new
			// lookup runs until showResults.
			if (sortMode == 0)
				sortMode = 1;
			else
				sortMode = 0;
			sortResults();
			bindAdapter();
			return true;
		case R.id.menu_view:
			if (viewMode == 0)
			{
				viewMode = 1;
				shownResults = favoriteResults;				
			}
			else {
				viewMode = 0;
				shownResults = allResults;
			}
			sortResults();
			bindAdapter();
			return true;
		case R.id.menu_search:			
			onSearchRequested();				
			return true;
		case R.id.menu_delete:
			// Passes the current query, sort and view so the delete screen rebuilds the same list.
			Intent itDelJmmDoc = new Intent(getApplicationContext(),DelJmmContentViewCtrl.class);
			itDelJmmDoc.putExtra("com.alvomex.android.browser.jmmdoc.searchname", query);
			itDelJmmDoc.putExtra("com.alvomex.android.browser.jmmdoc.sortbyvalue", sortMode);
			itDelJmmDoc.putExtra("com.alvomex.android.browser.jmmdoc.viewbyvalue", viewMode);
			startActivity(itDelJmmDoc);			
			return true;
		case R.id.menu_about:
			Intent itAbout = new Intent(getApplicationContext(),AboutJmmPlayerViewCtrl.class);			
			startActivity(itAbout);			
			return true;
		default:
			return false;
		}
	}
	
	private void sortResults() {
		// Any sortMode other than 0 sorts by date.
		if(sortMode==0)			
			Collections.sort(shownResults, new SortByNameComparator());
		else 
			Collections.sort(shownResults, new SortByDateComparator());
	}
	
	private void clearResults() {

		// Returns early when nothing is loaded; favorites come only from allResults, so they are
		// empty as well in that case.
		if (allResults == null || allResults.isEmpty()) {
			return;
		}

		Iterator i = allResults.iterator();
		JmDocument temp;
		while (i.hasNext()) {
			temp = (JmDocument) i.next();
			temp.clear();
		}
		allResults.clear();
		shownResults.clear();
		favoriteResults.clear();
	}

	/**
	 * 로딩 다이얼로그를 닫는다.
	 */
	static void dismissSplash(AlvoMexApp app) {
		// Nulling the field after dismissing makes a second call do nothing.
		if (app.loadingDialog != null) {
			app.loadingDialog.dismiss();
			app.loadingDialog = null;
		}
	}
}
