/*
 * Posted step that adds the owner as a child of its parent, or starts it at time zero when it has
 * none.
 */
package com.alvomex.android.browser.exedoc;

final class ScheduleRunnable implements Runnable {

	private BaseItem owner;
	
	ScheduleRunnable(BaseItem owner) {
	this.owner = owner;
	}

	@Override
	public final void run() {
	    	if(owner.parent != null) {
			// Any non-null parent must be a CompositeItem, or the cast throws ClassCastException.
			CompositeItem root=(CompositeItem) owner.parent;
			root.addChild(owner);
		} else {
			owner.start(0);
		}
	}
}
