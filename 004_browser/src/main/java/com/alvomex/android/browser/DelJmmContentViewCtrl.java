/*
 * Deletion screen that rebuilds the main screen's list from the search name, sort and view passed
 * in as extras. It shows the list with checkable rows and keeps the checked document ids in
 * selectedIds. onResume reloads the list through showResults, which keeps only favorites when
 * viewBy is 1 and then sorts. Dialog 0 asks for confirmation using DeleteConfirmListener and
 * DeleteCancelListener, and dialog 1 reports completion.
 */
package com.alvomex.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alvomex.android.browser.database.DocumentStore;
import com.alvomex.android.browser.database.JmDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DelJmmContentViewCtrl extends Activity implements
		OnItemClickListener, OnClickListener {

	private List results;
	private int viewBy;
	private int sortBy;
	/**
	 * Holds boxed Long ids with no duplicates; it changes only through updateSelection and
	 * onDestroy.
	 */
	List selectedIds = new ArrayList();
	private CheckableAppListAdapter adapter;
	String searchName;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		System.out.println(">>> --------------------------------- ");
		System.out.println(">>> DelJmmContentViewCtrl onCreate");
		System.out.println(">>> --------------------------------- ");
		setContentView(R.layout.del);
		
		//삭제 리스트를 만들 때는 search name을 그대로 이어받는다.
		searchName = getIntent().getStringExtra("com.alvomex.android.browser.jmmdoc.searchname");
		// Missing extras fall back to 0, meaning sort by name and show all documents.
		sortBy = getIntent().getIntExtra("com.alvomex.android.browser.jmmdoc.sortbyvalue", 0);
		viewBy = getIntent().getIntExtra("com.alvomex.android.browser.jmmdoc.viewbyvalue", 0);
		
		this.findViewById(R.id.Button_del_confirm).setOnClickListener(
				new DeleteButtonListener(this));

		this.findViewById(R.id.Button_del_close).setOnClickListener(
				new CloseButtonListener(this));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("******* onNewIntent " + intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("******* --------------------------------- ");
		System.out.println("******* DelJmmContentViewCtrl onResume ");
		System.out.println("******* --------------------------------- ");
		showResults(searchName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("<<< --------------------------------- ");
		System.out.println("<<< DelJmmContentViewCtrl onDestroy");
		System.out.println("<<< --------------------------------- ");
		
		selectedIds.clear();
		this.clearResults();
		if (adapter != null) {
			adapter.clear();
		}

		// selectedIds is null from here on, so updateSelection must not be called for this
		// instance after destroy.
		selectedIds = null;
		adapter = null;
		results = null;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {		
		
		switch (id) {
		case 0:
			return new AlertDialog.Builder(DelJmmContentViewCtrl.this)
				.setIcon(17301569)
				.setTitle(R.string.str_dialog_del_title)				
				.setPositiveButton(R.string.alert_dialog_ok, new DeleteConfirmListener(DelJmmContentViewCtrl.this))
				.setNegativeButton(R.string.alert_dialog_cancel, new DeleteCancelListener(DelJmmContentViewCtrl.this))
				.create();
		case 1:
			// The completion dialog passes a null listener, so tapping OK just closes it.
			return new AlertDialog.Builder(DelJmmContentViewCtrl.this)
				.setIcon(17301569)
				.setTitle(R.string.str_dialog_del_ok_title)				
				.setPositiveButton(R.string.alert_dialog_ok, null)				
				.create();
		default:
			break;
		}
		return null;
	}

	/**
	 * *********** 초기에 search name으로 dynamic하게 reset해야 하는 부분
	 * ******************
	 */

	/**
	 * db로부터 가져오고 adapter에 값을 설정한다.
	 * 
	 * @param query
	 */
	final void showResults(String query) {
		System.out
				.println("******* --------------------------------- ");
		System.out
				.println("******* DelJmmContentViewCtrl showResults query=["
						+ query + "]");
		System.out
				.println("******* --------------------------------- ");

		clearResults(); // 혹시 기존에 있었다면 없앤다.

		results = DocumentStore.getInstance()
				.findByTitle(query);

		if (results != null) {
			if(viewBy==1)
			{
				// Walks backward so removing an index never shifts an element not yet visited;
				// e.g. with three results where only index 1 is outside group 1, i=2 stays, i=1 is
				// removed, i=0 stays. Because i is an int, remove(int) deletes by position.
				for(int i=(results.size()-1);i>=0;i--)
				{
					if(((JmDocument)results.get(i)).getGroupId()!=1)
					{
						((JmDocument)results.get(i)).clear();
						results.remove(i);
					}
				}
			}
			
			//소트 모드에 따라 Sort한다.
			if(sortBy==0)
			Collections.sort(results, new SortByNameComparator());
			else Collections.sort(results, new SortByDateComparator());
			
			ListView lView = (ListView) this.findViewById(R.id.del_file_list);

			// The old adapter is cleared before a new CheckableAppListAdapter replaces it, wired
			// to DelItemClickListener.
			if (adapter != null) {
				adapter.clear();				
			}
			adapter = new CheckableAppListAdapter(DelJmmContentViewCtrl.this, this
					.getApplicationContext(), results);
			lView.setAdapter(adapter);
			lView.setOnItemClickListener(new DelItemClickListener(this));
			lView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	private void clearResults() {
		
		// Nothing to release when no list is loaded yet.
		if (results == null || results.isEmpty()) {
			return;
		}
		
		Iterator i = results.iterator();
		while (i.hasNext()) {
			JmDocument doc = (JmDocument) i.next();
			doc.clear();
		}

		results.clear();
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
	}

	public void onClick(View v) {
	}

	/**
	 * 선택된 id 목록에 추가하거나 목록에서 뺀다.
	 */
	static void updateSelection(DelJmmContentViewCtrl ctrl, long id, boolean checked) {
		if (checked) {
			// contains boxes id to a Long, which equals a stored Long of the same value, so a
			// repeated check adds nothing.
			if (!ctrl.selectedIds.contains(id)) {
				ctrl.selectedIds.add(Long.valueOf(id));
			}
		} else {
			// Boxing to Long makes this call remove(Object), matching by value; e.g. unchecking id
			// 3 removes the stored 3, not the element at index 3.
			ctrl.selectedIds.remove(Long.valueOf(id));
		}
	}

}
