/*
 * A Vector of BaseItem entries, starting at capacity four, that Element uses for both children and
 * attributes. Key lookups return the first match, and out-of-range reads give null.
 */
package com.alvomex.android.browser.element;

import java.util.Vector;

public final class ElementList extends Vector {

	public ElementList() {
		super(4);
	}

	public final BaseItem getItem(int index) {
		BaseItem element = null;
		try {
			element = (BaseItem) elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return element;
	}

	/**
	 * A matching key is replaced at its old position; otherwise the item is appended.
	 */
	protected final BaseItem addOrReplace(BaseItem item) {
		BaseItem elem = findByKey(item.key);
		if (elem != null) {
			setElementAt(item, indexOf(elem));
		} else {
			this.addElement(item);
		}
		return item;
	}

	protected final BaseItem findByKey(String key) {
		int index = -1;
		for (int i = 0, size = size(); i < size; i++) {
			if (key.equals(((BaseItem) elementAt(i)).key)) {
				index = i;
				break;
			}
		}
		return index == -1 ? null : (BaseItem) elementAt(index);
	}

	public final void releaseAll() {
		for (int i = 0, size = size(); i < size; i++) {
			((BaseItem) elementAt(i)).release();
		}
		this.removeAllElements();
	}

	/**
	 * Removing first leaves obj last and present once.
	 */
	protected final void moveToEnd(BaseItem obj) {
		int index = indexOf(obj);
		if (index != -1) {
			removeElementAt(index);
		}
		addElement(obj);
	}
}
