/*
 * Data-set observer holding a HorizontialListView; both callbacks only defer to the
 * DataSetObserver base and leave the list untouched.
 */
package com.alvomex.android.browser.players;

import android.database.DataSetObserver;

final class HorizontalAdapterObserver extends DataSetObserver {

	private HorizontialListView listView;

	HorizontalAdapterObserver(HorizontialListView lv){
		super();
		listView = lv;
	}

	@Override
	public final void onChanged() {
		super.onChanged();
	}

	@Override
	public final void onInvalidated() {
		super.onInvalidated();
	}

}
