/*
 * A named menu element that registers itself as a document variable and keeps a list of
 * ContentCallback children. It hands that list to each child and, on refresh, records the selected
 * index and pings every child through isLoaded().
 */
package com.alvomex.android.browser.exedoc;

import java.util.Hashtable;
import java.util.Vector;

public final class DynamicMenu extends ExecElement {
	private Vector children;

	public DynamicMenu(ExeDocController canvas) {
		super(canvas, "DynamicMenu");
	}

	protected final void urlEncode(String urlString) {
		super.urlEncode(urlString);
		// The variables table is created lazily. This element is stored under its "name"
		// attribute, so a later menu with the same name replaces it.
		if (this.document.variables == null) {
			this.document.variables = new Hashtable(1);
		}
		this.document.variables.put(this.getAttribute("name"), this);
	}

	public final void prepare(ContentCallback child) {
		if (this.children == null) {
			this.children = new Vector(2);
		}
		// Each child is added once and receives the shared vector, so it can later remove itself
		// from this menu's list.
		if (!this.children.contains(child)) {
			this.children.addElement(child);
			child.setItems(this.children);
		}
	}

	public final void refresh(int selectedIndex) {
		this.setAttribute("index", String.valueOf(selectedIndex));
		if (this.children != null) {
			int childCount = this.children.size();
			// The isLoaded() return values are ignored here, and children stay registered.
			for (int i = 0; i < childCount; ++i) {
				((ContentCallback)this.children.elementAt(i)).isLoaded();
			}
		}
	}

	@Override
	public final void release() {
		if (this.children != null) {
			this.children.removeAllElements();
			this.children = null;
		}
	}
}
