/*
 * Moves the target item out of the owner's composite parent and activates it inside the given
 * transition composite. Afterwards it calls doc.animateRotation(false, false).
 */
package com.alvomex.android.browser.exedoc;

final class TransitionRunnable implements Runnable {
	private final BaseItem target;
	private final CompositeItem transition;
	private BaseItem owner;
	
	TransitionRunnable(BaseItem owner,BaseItem target,
			CompositeItem transition) {
		this.owner = owner;
		this.target = target;
		this.transition = transition;
	}

	@Override
	public final void run() {

	    	CompositeItem father=owner.getCompositeParent();

		// The removal is skipped when the owner has no composite parent, but the target is
		// activated in the transition either way.
		if(father != null) owner.doc.removeFromParent(father, target);
		transition.activateChild(target);
                owner.doc.animateRotation(false, false);
	}
}
