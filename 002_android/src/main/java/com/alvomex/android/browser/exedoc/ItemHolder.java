/*
 * Holds a list of items and an owner; release empties the list and drops both references.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public final class ItemHolder {
	
	private Vector items;
	private ItemOwner owner;
	
	public ItemHolder() {
		this.items = new Vector();
	}
	
	final void release() {
		if (items != null) {
			items.removeAllElements();
			items = null;
		}
		owner = null;
	}
}
