/*
 * Contract for a view that holds player items by slide index: attach, remove and look up items,
 * read or change the current index, and expose the Android View.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;

import com.alvomex.android.browser.players.BasePlayer;
import com.alvomex.android.browser.players.GesturePlayer;

public interface DocumentView {
	boolean isEmpty();
	boolean containsItem(BasePlayer p_playerItem);
	void    attachItem(GesturePlayer p_item, int p_indexForSlide);
	void    removeItem(BasePlayer iItem);
	void    selectIndex(int p_itemIndex);
	void    setCurrentIndex(int p_itemIndex);
	int     getCurrentIndex();
	int     getItemCount();
	int[]   getItemIndexes(); 
    View    getView();

}
