/*
 * Snapshot of position, size and horizontal scale with a start time. copyTo copies every field
 * while holding only the source's lock, and any start time above zero counts as started.
 */
package com.alvomex.android.browser.exedoc;

final class MotionState {
	
	protected float x=0;
	protected float y=0;
	protected float width=0;
	protected float height=0;
	private float scaleX=0;
	
	private long startTime = 0;
	
	protected final synchronized void copyTo(MotionState to){
		to.x=x;
		to.y=y;
		to.scaleX=scaleX;
		to.width=width;
		to.height=height;
		to.startTime=startTime;
	}
	
	
	protected final boolean isStarted(){
		return startTime>0;
	}

}
