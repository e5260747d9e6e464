package com.alvomex.android.browser.element;

import java.util.Vector;

public final class ElemList
extends Vector
{
	public ElemList() {
		super(4);
	}

	/**
	 * Replaces the element with the same name, or appends it if there is none.
	 */
	protected final Element putElement(final Element elem)
	{
		// Keeps at most one entry per name, so a replaced element keeps its position.
		Element existing = null;
		if ((existing = this.getByKey(elem.name)) != null) {
			this.setElementAt(elem, indexOf(existing));
		}
		else {
			addElement(elem);
		}
		return elem;
	}
	
	/**
	 * Removes the element if present and appends it at the end.
	 */
	protected final void moveToEnd(final Element key) {
		// Re-adding an element already in the list moves it to the end instead of duplicating it.
		final int where = indexOf(key);
		if (where != -1) {
			this.removeElementAt(where);
		}
		this.addElement(key);
	}
	
	/**
	 * Returns the element with the given name, or null.
	 */
	protected final Element getByKey(final String key) {
		final int size = size();
		int where = -1;
		for (int i = 0; i < size; ++i) {
			if (key.equals(((Element)elementAt(i)).name)) {
				where = i;
				break;
			}
		}
		return (where == -1) ? null : (Element)elementAt(where);
	}

	/**
	 * Returns null for any index outside the list instead of throwing.
	 */
	public final Element getAt(final int position)
	{
		try {
			return (Element)elementAt(position);
		} catch (final ArrayIndexOutOfBoundsException ex) {
		} 
		
		return null;
	}

	public final void clearAll()
	{
		final int size = this.size();
		for (int i = 0; i < size; ++i) {
			((Element)this.elementAt(i)).release();
		}
		removeAllElements();
	}
}
