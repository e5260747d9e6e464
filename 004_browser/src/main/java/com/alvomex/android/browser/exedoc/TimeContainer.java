/*
 * Timing container whose type decides which children in childList run. par runs each child whose
 * window covers the local time, seq runs one child at a time in order, and excl runs a single
 * chosen child. The children vector holds the active ones. A container with a resource table
 * builds its children through host.loadLayout when prepared or started and frees them when it
 * ends.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

/**
 * A timing container ("par", "seq" or "excl") of child elements.
 */
public class TimeContainer extends CanvasChild {
	
	/**
	 * Active subset of childList. It is created once in prepareState and emptied in onEnd.
	 */
	private Vector children;
	/**
	 * Table passed to host.loadLayout; when non-null, children are built on demand and freed at
	 * the end.
	 */
	private String[][] resources=null;
	
	private TimeContainer(final PlaybackHost host, final String id, final int begin, final int dur){
		super(host, id);
		duration=dur;
		beginTime=begin;
	}
	
	/**
	 * params must hold at least begin, duration and repeat count. uid becomes the ID attribute,
	 * which keys this container in persistentState.
	 */
	public TimeContainer(final PlaybackHost host, final String id, final int[] params, final String uid){
		this(host, id, params[0], params[1]);
		setRepeatCount(params[2]);
		setAttribute("ID", uid);
	}
	
	protected final boolean isGroup() {
		return true;
	}
	
	public final void activateFirst(){
		if(isExclusive()){
			CanvasChild first = null;
			if(hasChildren()){
				first = (CanvasChild) childList.itemAt(0);
			}
			activateChild(first);
		}
	}
	
	public void activateNext(){
		if(isExclusive()){
			// Starts at the second child and skips siblings that are not groups.
			CanvasChild next=(CanvasChild) childList.itemAt(1);
			while(next!=null && !next.isGroup()){
				next=(CanvasChild) next.nextSibling();
			}
			activateChild(next);
		}
	}
	
	protected final boolean isExclusive(){
		return this.timingType.equals("excl");
	}
	
	protected final void addChildIfMissing(CanvasChild child) {
		activateChild(child);
	}

	protected final void removeChild(CanvasChild child) {
		// Uses the same phase check as activateChild; for seq the next sibling becomes active from
		// local time 0.
		if(phase==2){
			children.removeElement(child);
			child.deactivate();
			if(!timingType.equals("par"))
				if(timingType.equals("seq")){
					CanvasChild next=(CanvasChild) child.nextSibling();
					if(next!=null){
						children.addElement(next);
						next.setLocalTime(0);
					}
				}
				else isExclusive();
			child.afterRemoval();
		}
	}

	protected void onDestroy(){
		if(childList!=null){
			int size=childList.size();
			CanvasChild aChild;
			for(int i=0;i < size; i++){
				aChild=(CanvasChild) childList.itemAt(i);
				aChild.release();
			}
		}
		super.onDestroy();
	}

	protected final void prepareState(){
		// Resources load first so that childList is filled before the active vector is sized: one
		// slot per child for par, one for seq and excl.
		loadResourcesIntoChildren();
		super.prepareState();
		if(children==null){
			if(timingType.equals("par") && childList!=null){
				children=new Vector(childList.size());
				
			}
			else children=new Vector(1);
		}
	}
	
	protected boolean isLeaf() {
		return false;
	}
	
	protected final void prepare(){
		prepareState();
		if(hasChildren()){
			int size = childList.size();
			CanvasChild child;
			for (int i = 0; i < size; i++) {
				child=(CanvasChild)childList.itemAt(i);
				child.prepare();
			}
		}
	}
	
	protected final void setResources(String[][] theUrls) {
		resources=theUrls;
	}

	private void loadResourcesIntoChildren(){
		if(resources!=null){
			host.loadLayout(resources, this);
			if(hasChildren()){
				int size = childList.size();
				CanvasChild child;
				for (int i = 0; i < size; i++) {
					child=(CanvasChild)childList.itemAt(i);
					child.prepare();
				}
			}
		}
	}
	
	protected final boolean hasResources(){
		return resources!=null;
	}
	
	private void releaseResources(){
		if(resources!=null){
			host.releaseMemory();
			CanvasChild child;
			// childList is nulled so that the next loadLayout rebuilds it.
			for (int i = 0; i < childList.size(); i++) {
				child=(CanvasChild)childList.itemAt(i);
				child.release();
			}
			childList.removeAllElements();
			childList=null;
			System.gc();
		}
	}

	protected final void onStart() {
		loadResourcesIntoChildren();
		super.onStart();
	}
	
	protected void onTimeUpdate(){
		super.onTimeUpdate();
		if(hasChildren()){
			int size=childList.size();
			if(timingType.equals("par")){
				CanvasChild aChild;
				for(int i=0;i<size;i++){
					aChild=(CanvasChild)childList.itemAt(i);
					// Integer.MAX_VALUE marks a begin or duration with no set value. Example:
					// begin 1000 and duration 3000 at container time 2500 give child time 1500. At
					// 4000 the child is not added, but one already active is not removed here.
					if(aChild.beginTime!=Integer.MAX_VALUE && (aChild.duration==Integer.MAX_VALUE || aChild.beginTime+aChild.duration>localTime) ){
						aChild.setLocalTime(localTime - aChild.beginTime);
						if(!children.contains(aChild))
							children.addElement(aChild);
					}
				}
			}
			else if(timingType.equals("seq")){
				CanvasChild aChild;
				int beginPos=0;
				for(int i=0;i<size;i++){
					aChild=(CanvasChild)childList.itemAt(i);
					// beginPos sums each child's begin plus duration. Example: children (0, 2000)
					// and (500, 1000) end at 2000 and 3500, so at 2600 the second runs at 2600 -
					// 3500 + 1000 = 100.
					beginPos=beginPos+(aChild.beginTime+aChild.duration);
					if(beginPos>localTime){
						children.addElement((CanvasChild)childList.itemAt(i));
						aChild.setLocalTime(localTime - beginPos + aChild.duration);
						break;
					}
				}
			}
			else if(timingType.equals("excl")){
				CanvasChild current=null;
				Object storedPos;
				CanvasChild persistentChild=null;
				CanvasChild aChild;
				int exclSize=childList.size();
				for(int i=0;i<exclSize;i++){
					// Precedence is a child listed in host.exclusiveGroups, then the stored index
					// if it is in range, then the ready child that began most recently.
					if(host.exclusiveGroups.contains(childList.itemAt(i))){
						current=(CanvasChild)childList.itemAt(i);
						break;
					}
				}
				if(current==null){
					// Fall back to the child index remembered for this container
					storedPos = host.persistentState.get(getAttribute("ID"));
					if(storedPos!=null){
						if(((Integer)storedPos).intValue() < exclSize){
							current=(CanvasChild) childList.itemAt(((Integer)storedPos).intValue());
						}
						else {
							current=null;
						}
					}
				}
				int min=Integer.MAX_VALUE;
				for(int i=0;i<exclSize;i++){
					aChild=(CanvasChild)childList.itemAt(i);
						if(aChild.isReady() && aChild.beginTime!=Integer.MAX_VALUE && (aChild.duration == Integer.MAX_VALUE || aChild.beginTime+aChild.duration>localTime)){
							if(localTime - aChild.beginTime >= 0){
								// Example: children begun at 1000 and 3000, at time 4000, have
								// elapsed 3000 and 1000, so the second wins.
								if(localTime - aChild.beginTime < min){
									persistentChild=aChild;
									min=localTime - aChild.beginTime;
								}
							}
							else {
								aChild.setLocalTime(localTime - aChild.beginTime);
							}
						}
				}
				if(current!=null){
					activateChild(current);
				}
				else if(persistentChild != null){
					activateChild(persistentChild);
				}
			}
		}
	}
	
	protected final void activateChild(CanvasChild child){
		// excl clears all active children and seq replaces its one; par keeps the others. The
		// child restarts at 0 even if it is already active.
		if(phase!=2) return;
		int size=children.size();
		if(isExclusive()){
			for(int i=0;i<size;i++){
				((CanvasChild)children.elementAt(i)).deactivate();
			}
			children.removeAllElements();
		}
		else if(timingType.equals("seq") && size > 0){
			((CanvasChild)children.elementAt(0)).deactivate();
			children.removeAllElements();
		}
		if(!children.contains(child))
			children.addElement(child);
		child.setLocalTime(0);
	}

	protected void onEnd(){
		super.onEnd();
		int size=children.size();
		if(isExclusive()){
			// Remembers the active child's index only if that child has no set begin time and the
			// parent is missing or inactive. Otherwise the stored index is forgotten.
			if(size >0 && canRun() && ((CanvasChild)children.elementAt(0)).beginTime == Integer.MAX_VALUE && (parent == null || !((CanvasChild)parent).isActive())){
				// The index is read before releaseResources nulls childList.
				host.persistentState.put(getAttribute("ID"), new Integer(childList.indexOf(children.elementAt(0))));
			}
			else {
				host.persistentState.remove(getAttribute("ID"));
			}
		}
		for(int i=0;i<size;i++){
			((CanvasChild)children.elementAt(i)).deactivate();
		}
		children.removeAllElements();
		releaseResources();
	}

	public void release(){
		super.release();
		if(childList!=null)
			childList.removeAllElements();
		childList=null;
	}
}
