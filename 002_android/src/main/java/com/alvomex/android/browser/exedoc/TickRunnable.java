/*
 * Ends one pass of an active, unfinished item and either reactivates it or resets its repeat
 * counter. A finished item instead ends its cycle and posts the document's next action.
 */
package com.alvomex.android.browser.exedoc;

final class TickRunnable implements Runnable {
	
	private BaseItem owner;
	
	TickRunnable(BaseItem owner) {
		this.owner = owner;                
	}
			
// RUN ------------------------------------------------------------------------        
@Override
public final void run() {
	if (owner.isActive() == true) { 
		try {
			if(owner.isFinished() == false) {
				CompositeItem father;
				// When the owner's parent is itself an item, the composite used is that parent's
				// composite parent rather than the owner's own.
				if(owner.hasItemParent()) {
					BaseItem cp= (BaseItem) owner.parent;
					father = cp.getCompositeParent();
				} else {
					father = owner.getCompositeParent();
				}							
				father.removeChild(owner);
		
				// With repeatCount 3 and repeatIndex starting at 1, successive ticks raise it to 2
				// and 3. The next tick resets it to 1 without reactivating the item, so there are
				// three passes in all.
				if(owner.repeatIndex < owner.repeatCount) {
					owner.repeatIndex++;			
					father.activateChild(owner);
				} else {
					owner.repeatIndex = 1;	
				}	
			} else {
				owner.endCycle();
				owner.doc.postAction(0);		
			}            
		} catch (Exception e) {
			System.out.println("Execption:State " + owner.state);
			e.printStackTrace();
		}        
	}
}
}
