/*
 * A timed container node that holds child items and starts them according to its key. 'par' runs
 * every child whose time window covers the current time, 'seq' runs one child at a time in order,
 * and 'excl' keeps one active child, preferring a remembered one. When a scene table is set,
 * children are built from it on prepare and restart and are released again in onEnd.
 * activeChildren records the children this item started, so onEnd and activateChild can stop them.
 * removeChild and activateChild act only when state is 2.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public class CompositeItem extends BaseItem {

	/**
	 * Scene description passed to context.buildScene; while it is null, this class never rebuilds
	 * or releases children.
	 */
	private String[][] table = null;
	/**
	 * Children started by this item and not yet stopped. It is created once in prepare, sized to
	 * the child count for 'par' and to 1 otherwise.
	 */
	private Vector activeChildren;
	
	private CompositeItem(ExeDocController controller, String name, int begin, int duration) {
		super(controller, name);
		this.duration = duration;
		this.begin = begin;
	}
	
	/**
	 * timing holds begin, duration and flags in slots 0, 1 and 2.
	 */
	public CompositeItem(ExeDocController controller, String name, int[] timing, String id) {
		this(controller, name, timing[0], timing[1]);
		setFlags(timing[2]);
		setAttribute("ID", id);
	}


	/**
	 * Rebuilds children from the table through the context, then prepares each child's subtree;
	 * does nothing without a table.
	 */
	private void refreshChildren() {
		if (table != null) {
			context.buildScene(table, this);
			if (hasChildren()) {
				int count = children.size();
				for (int i = 0; i < count; i++) {
					((BaseItem) children.itemAt(i)).prepareTree();
				}
			}
		}
	}

	/**
	 * Undoes refreshChildren: it releases every child and sets children to null until the next
	 * rebuild.
	 */
	private void releaseChildren() {
		if (table != null) {
			context.releaseMemory();
			
			for (int i = 0; i < children.size(); i++) {
				((BaseItem) children.itemAt(i)).release();
			}
			children.removeAllElements();
			children = null;
			
			System.gc();
		}
	}
	
	@Override
	protected final boolean isContainer() {
		return true;
	}
	
	@Override
	protected final void prepare() {
		refreshChildren();
		super.prepare();
		// Allocated only on the first prepare; later prepares and restarts reuse the same vector.
		if (activeChildren == null) {
			if (key.equals("par") && children != null) {
				activeChildren = new Vector(children.size());
			}
			else {
				activeChildren = new Vector(1);
			}
		}
	}
	
	@Override
	protected final void restart() {
		refreshChildren();
		super.restart();
	}
	
	@Override
	public void release() {
		
		super.release();
		
		if (children != null) {
			children.removeAllElements();
			children = null;
		}
	}

	protected final void setTable(String[][] table) {
		this.table = table;
	}
	
	protected final void addChild(BaseItem child) {
		activateChild(child);
	}
	
	@Override
	protected void onBegin() {
		super.onBegin();
		
		if (hasChildren()) {
			int count = children.size();
			
			if (key.equals("par")) {
				for (int i = 0; i < count; i++) {
					BaseItem child = (BaseItem) children.itemAt(i);
					// A child starts if its begin is not Integer.MAX_VALUE and it is unbounded or
					// still running at currentTime. It enters at offset currentTime - begin, so
					// begin 2 at time 5 starts 3 units in.
					if (child.begin != Integer.MAX_VALUE && (child.duration == Integer.MAX_VALUE || child.begin + child.duration > currentTime)) {
						child.startAt(currentTime - child.begin);
						activeChildren.addElement(child);
					}
				}
			}
			else if (key.equals("seq")) {
				// pos sums each child's begin + duration. Children (0,4) and (1,3) at time 6 give
				// pos 4, then 8, so the second child starts at 6 - (4 + 1) = 1. Only one child is
				// started.
				for (int i = 0, pos = 0; i < count; i++) {
					BaseItem child = (BaseItem) children.itemAt(i);
					int start = pos + child.begin;
					pos = start + child.duration;
					if (child.duration == Integer.MAX_VALUE || pos > currentTime) {
						activeChildren.addElement((BaseItem) children.itemAt(i));
						child.startAt(currentTime - start);
						break;
					}
				}
			}
			else if (key.equals("excl")) {
				// Try to locate persisted child
				BaseItem child = null;
				
				// A child listed in context.exclusiveItems takes priority over the index saved by
				// onEnd.
				for (int i = 0, exCount = children.size(); i < exCount; i++) {
					if (context.exclusiveItems.contains(children.itemAt(i))) {
						child = (BaseItem) children.itemAt(i);
						break;
					}
				}
				
				if (child == null) {
					// Falls back to the index that onEnd saved under this item's ID; an index past
					// the current child count is ignored.
					Object obj = context.savedIndices.get(getAttribute("ID"));
					if (obj != null) {
						int lastIndex = ((Integer) obj).intValue();
						if (lastIndex < count)
							child = (BaseItem) children.itemAt(lastIndex);
					}
				}
				
				BaseItem earliest = null;
				// Picks the selectable live child that began most recently, meaning the smallest
				// non-negative currentTime - begin. Begins 1 and 4 at time 5 give 4 and 1, so the
				// second child wins. Children whose begin is still ahead get startAt with a
				// negative offset instead.
				for (int i = 0, min = Integer.MAX_VALUE; i < count; i++) {
					BaseItem item = (BaseItem) children.itemAt(i);
					if (item.isSelectable()
							&& item.begin != Integer.MAX_VALUE
							&& (item.duration == Integer.MAX_VALUE || item.begin + item.duration > currentTime)) 
					{
						if (currentTime - item.begin >= 0) {
							if (currentTime - item.begin < min) {
								min = currentTime - item.begin;
								earliest = item;
							}
						} else {
							item.startAt(currentTime - item.begin);
						}
					}
				}
				
				// A remembered child wins over the one chosen by timing.
				if (child != null) {
					activateChild(child);
				} else if (earliest != null) {
					activateChild(earliest);
				}
			}
		}
	}

	protected final void removeChild(BaseItem item) {
		// only while this item is running
		if (state == 2) {
			activeChildren.removeElement(item);
			item.stop();
			
			// For 'par' the child is only dropped. For 'seq' the following sibling is started from
			// time 0 before notifyEnded runs.
			if (!key.equals("par")) {
				if (key.equals("seq")) {
					BaseItem next = (BaseItem) item.getNext();
					if (next != null) {
						activeChildren.addElement(next);
						next.startAt(0);
					}
				}
				else {
					isExclusive();
				}
			}
			item.notifyEnded();
		}
	}
	
	/**
	 * For 'excl' every active child is stopped first and for 'seq' only the first one; 'par'
	 * leaves the others running. The child is added once and always restarts from time 0, even if
	 * it was already active.
	 */
	protected final void activateChild(BaseItem child) {
		if (this.state == 2 && child != null) {
			int count = activeChildren.size();
			
			if (isExclusive()) {
				for (int i = 0; i < count; i++)
					((BaseItem) activeChildren.elementAt(i)).stop();
				activeChildren.removeAllElements();
			}
			else if (key.equals("seq")) {
				if (count > 0) {
					((BaseItem) activeChildren.elementAt(0)).stop();
					activeChildren.removeAllElements();
				}
			}
			if (!activeChildren.contains(child))
				activeChildren.addElement(child);
			child.startAt(0);
		}
	}

	@Override
	protected void onEnd() {
		super.onEnd();
		
		int count = activeChildren.size();

		if (isExclusive()) {
			// The index is kept only if this item keeps state, the active child was not started by
			// timing, and the parent is missing or not stopping. Otherwise it is forgotten. onBegin reads it
			// back.
			if (count > 0 && keepsState() && ((BaseItem) activeChildren.elementAt(0)).begin == Integer.MAX_VALUE
					&& (parent == null || !((BaseItem) parent).isStopping())) 
			{
				context.savedIndices.put(getAttribute("ID"), new Integer(children.indexOf(activeChildren.elementAt(0))));
			} else {
				context.savedIndices.remove(getAttribute("ID"));
			}
		}
		// All started children are stopped before releaseChildren discards the children built from
		// the table.
		for (int i = 0; i < count; i++) {
			((BaseItem) activeChildren.elementAt(i)).stop();
		}
		activeChildren.removeAllElements();
		
		releaseChildren();
	}

	protected boolean isMedia() {
		return false;
	}

	@Override
	public void activateNext() {
		if (isExclusive()) {
			// The search begins at the second child and walks forward to the first container. If
			// none is found, activateChild receives null and does nothing.
			BaseItem candidate = (BaseItem) children.itemAt(1);
			while (candidate != null && !candidate.isContainer()) {
				candidate = (BaseItem) candidate.getNext();
			}
			activateChild(candidate);
		}
	}
	
	@Override
	protected void dispose() {
		// Releases every child before the base disposal, without clearing the list itself.
		if (children != null) {
			int count = children.size();
			for (int i = 0; i < count; i++) {
				((BaseItem) children.itemAt(i)).release();
			}
		}
		super.dispose();
	}
	
	@Override
	public final void activateFirst() {
		// Only 'excl' items switch to the first child. With no children, activateChild gets null
		// and ignores it.
		if (isExclusive()) {
			BaseItem next = null;
			if (hasChildren()) {
				next = (BaseItem) children.itemAt(0);
			}
			activateChild(next);
		}
	}
	
	@Override
	protected final boolean hasSceneTable() {
		return table != null;
	}
	
	@Override
	protected final boolean isExclusive() {
		return key.equals("excl");
	}
	
	/**
	 * Prepares this item, which may rebuild children from the table, then each child's subtree,
	 * depth first.
	 */
	@Override
	protected final void prepareTree() {
		prepare();
		if (hasChildren()) {
			int count = children.size();
			for (int i = 0; i < count; i++) {
				((BaseItem) children.itemAt(i)).prepareTree();
			}
		}
	}
}
