/*
 * Leaf time container bound to a player target. It places and attaches the target when attached,
 * and begins the target when the group ends.
 */
package com.alvomex.android.browser.exedoc;

public final class ParallelGroup extends TimeContainer {
	
	protected PlayerBinding behavior;

	public ParallelGroup(final PlaybackHost host, final String id, final int[] params, final String uri, final String uid){
		super(host, id, params, uid);
		behavior=new PlayerBinding(host, uri);
	}
	
	protected final boolean isLeaf() {
		return true;
	}
	
	protected final void onAttach() {
		super.onAttach();
		((CanvasChild)parent).findChild(index, 0).setChildAt(behavior.target,  localTime);
		behavior.target.attach(this);
	}

	protected final void onEnd() {
		super.onEnd();
		behavior.target.begin();
	}
	
	protected final boolean canRun(){
		// Returns false only for an exclusive group with four bounds inside a vertical parent.
		// TimeContainer.onEnd also consults this check.
		if(isExclusive() && bounds != null && bounds.length == 4 && parent.isVertical()) return false; 
		else return true;
	}

	public final void activateNext() {
		super.activateNext();
		if(behavior!=null){
			if(canRun()){
				// Requires the parent to be a NavKeyGroup.
				if(((CanvasChild)parent).isActive()) ((NavKeyGroup)parent).setCurrent(this);
			}
			else behavior.target.update();
		}
	}
	
	protected final void onDestroy() {
		super.onDestroy();
		behavior.release();
	}
	
	protected final void setReverse(boolean value){
		super.setReverse(value);
		if(canRun()) behavior.target.setMode(3);
		else behavior.target.setMode(7);
	}
}
