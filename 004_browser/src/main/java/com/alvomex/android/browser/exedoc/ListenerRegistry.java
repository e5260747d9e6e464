/*
 * Holds a vector of items and an owner. clear() empties and drops both.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public final class ListenerRegistry {
	private Vector items;
	private RegistryOwner owner;

	public ListenerRegistry() {
		this.items = new Vector();
	}

	final void clear() {
		if (this.items != null) {
			this.items.removeAllElements();
			this.items = null;
		}
		this.owner = null;
	}
}
