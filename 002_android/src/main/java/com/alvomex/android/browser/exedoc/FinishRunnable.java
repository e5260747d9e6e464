/*
 * Posted step that ends a child item: it detaches the target from the owner's composite parent,
 * finishes it, then calls doc.animateRotation(false, false).
 */
package com.alvomex.android.browser.exedoc;

final class FinishRunnable implements Runnable {
	private final BaseItem target;
	private BaseItem owner;
	
	FinishRunnable(BaseItem owner,BaseItem target) {
	this.owner = owner;
	this.target = target;
	}

	@Override
	public final void run() {
	    	CompositeItem father=owner.getCompositeParent();

		// Detaching is skipped when the owner has no composite parent, but finishItem still runs.
		if(father != null) owner.doc.removeFromParent(father, target);
		BaseItem.finishItem(owner, target);
		owner.doc.animateRotation(false, false);		
	}
}
