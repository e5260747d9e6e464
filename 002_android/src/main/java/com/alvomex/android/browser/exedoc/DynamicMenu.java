/*
 * A named style node that keeps a list of variable listeners and calls isAlive on each of them
 * after storing a new 'index' attribute. urlEncode reads attributes from the href and registers
 * the menu in context.namedObjects under its 'name' attribute. prepare subscribes each listener
 * once and hands it the shared list.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Hashtable;
import java.util.Vector;

public final class DynamicMenu extends StyleNode {
	
	private Vector items;
	
	public DynamicMenu(ExeDocController controller) {
		super(controller, "DynamicMenu");
	}
	
	@Override
	public final void release() {
		if (items != null) {
			items.removeAllElements();
			items = null;
		}
	}
	
	public final void notifyItems(int index) {
		setAttribute("index", String.valueOf(index));
		if (items != null) {
			for (int i = 0, count = items.size(); i < count; i++) {
				VariableListener l = (VariableListener) items.elementAt(i);
				l.isAlive();
			}
		}
	}
	
	@Override
	protected final void urlEncode(String href) {
		super.urlEncode(href);
		
		if (context.namedObjects == null) {
			context.namedObjects = new Hashtable(1);
		}
		context.namedObjects.put(getAttribute("name"), this);
	}
	
	@Override
	public final void prepare(VariableListener listener) {
		if (items == null)
			items = new Vector(2);
		if (!items.contains(listener)) {
			items.addElement(listener);
			// The listener receives the list it joined, so it can detach from it later.
			listener.onValuesChanged(items);
		}
	}
}
