/*
 * A navigation group in the scene tree that moves focus among its child items. The constructor
 * parses the target string into key flags, an enabled flag, a reversible flag and an optional
 * alternate view reference. It also restores the selected index saved under its key in the
 * controller's savedIndices. onEnter registers the group with the canvas and focuses the restored
 * item. release writes the current position back so a rebuilt group can restore it.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public final class NavigationItem extends CompositeItem {
	private boolean fixedSelection = false;
	private boolean enabled;
	private boolean reversible;
	private boolean[] keyFlags = new boolean[7];
	private boolean pendingFocus = false;
	private String targetKey;
	private Vector items;
	private int selectedIndex;
	private BaseItem currentItem;
	private ItemRef altRef;
	
	/**
	 * Keys are ';'-separated; after the first '&' come a reference and up to two "&flag" suffixes,
	 * read from the end. "VK_LEFT;VK_RIGHT;&menu&1&0" sets enabled false (ends "&0"), reversible
	 * true, the reference "menu" and the left and right flags.
	 */
	public NavigationItem(ExeDocController ctrl, String style, int[] coords,
			String target, String granular) {
		super(ctrl, style, coords, granular);
		targetKey = granular;
		int lastAmpersand = target.indexOf('&');
		String boundsStr = target.substring(lastAmpersand + 1);
		enabled = true;
		reversible = false;
		String keysStr = target;
		if (lastAmpersand != -1) {
			String remaining = keysStr.substring(lastAmpersand + 1);
			final int ampPos1 = remaining.lastIndexOf('&');
			if (ampPos1 != -1) {
				enabled = remaining.endsWith("&1");
				remaining = remaining.substring(0, ampPos1);
			}
			final int ampPos2 = remaining.lastIndexOf('&');
			if (ampPos2 != -1) {
				reversible = remaining.endsWith("&1");
				remaining = remaining.substring(0, ampPos2);
			}
			altRef = new ItemRef(ctrl, remaining);
			keysStr = target.substring(0, lastAmpersand);
		}
		int keyCount = 0;
		// Each pass tests the text before the next ';' and the whole remainder, so a key after the
		// last ';' is still matched. Only left, right, down and up add to keyCount.
		while (true) {
			final int semiColon = keysStr.indexOf(";");
			if (semiColon == -1) {
				break;
			}
			final String key1 = keysStr.substring(0, semiColon);
			final String key2 = keysStr.substring(semiColon + 1);
			keysStr = keysStr.substring(semiColon + 1);
			if (key1.equals("VK_LEFT") || key2.equals("VK_LEFT")) {
				keyFlags[0] = true;
				keyCount++;
			}
			if (key1.equals("VK_RIGHT") || key2.equals("VK_RIGHT")) {
				keyFlags[1] = true;
				keyCount++;
			}
			if (key1.equals("VK_CTRL-VK_R") || key2.equals("VK_CTRL-VK_R")) {
				keyFlags[2] = true;
			}
			if (key1.equals("VK_CTRL-VK_Q") || key2.equals("VK_CTRL-VK_Q")) {
				keyFlags[3] = true;
			}
			if (key1.equals("VK_ENTER") || key2.equals("VK_ENTER")) {
				keyFlags[4] = true;
			}
			if (key1.equals("VK_DOWN") || key2.equals("VK_DOWN")) {
				keyFlags[5] = true;
				keyCount++;
			}
			if (key1.equals("VK_UP") || key2.equals("VK_UP")) {
				keyFlags[6] = true;
				keyCount++;
			}
		}
		// With four or more direction keys counted, release saves the current item's position even
		// when there is none.
		if (keyCount >= 4) {
			fixedSelection = true;
		}
		final Object saved = ctrl.savedIndices.get(targetKey);
		if (saved != null) {
			selectedIndex = ((Integer) saved).intValue();
		} else {
			selectedIndex = 0;
		}
	}

	@Override
	public final void release() {
		if (this.fixedSelection) {
			// Saves -1 when no items were added. In the other branch, a missing current item
			// removes the saved entry instead.
			context.savedIndices.put(this.targetKey, new Integer((items != null) ? items.indexOf(this.currentItem) : -1));
		} else {
			try {
				if (this.currentItem != null) {
					context.savedIndices.put(this.targetKey, new Integer(items.indexOf(this.currentItem)));
				} else {
					context.savedIndices.remove(this.targetKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.keyFlags = null;
		this.currentItem = null;
		if (this.items != null) {
			this.items.removeAllElements();
			this.items = null;
		}
		super.release();
		if (this.altRef != null) {
			this.altRef.release();
			this.altRef = null;
		}
		this.targetKey = null;
	}

	protected final void addItem(final BaseItem item) {
		if (items == null) {
			items = new Vector(4);
		}
		items.addElement(item);
	}

	protected final void onEnabledChanged(final boolean newValue) {
		enabled = newValue;
		// Acts only when an item is current and state is 2. A fixed selection uses the current
		// item; otherwise it uses the item at selectedIndex.
		if ((currentItem != null) && (state == 2)) {
			final BaseItem targetNode = (fixedSelection) ? currentItem
					: (BaseItem) items.elementAt(selectedIndex);
			if (enabled) {
				targetNode.gainFocus();
			} else {
				targetNode.loseFocus();
			}
		}
	}

	protected final DocumentView getTargetView(final boolean p_AltRef) {
		return ((p_AltRef) && (altRef != null)) ? altRef.target : context.canvas;
	}

	/**
	 * Choosing the item that is already current does nothing; otherwise the old item loses focus
	 * before the new one, which must be non-null, gains it.
	 */
	protected final void setCurrentItem(final BaseItem child) {
		if (this.currentItem != null) {
			if (this.currentItem == child) {
				return;
			}
			this.currentItem.loseFocus();
		}
		this.currentItem = child;
		this.currentItem.gainFocus();
	}

	@Override
	protected final boolean canSelect() {
		return true;
	}

	@Override
	public final boolean acceptsChildren() {
		return true;
	}

	@Override
	public final boolean isSelectable() {
		return reversible;
	}

	@Override
	protected final void onEnter() {
		super.onEnter();
		context.canvas.addFocusable(this);
		// An index that is out of range, such as a saved -1, leaves no current item; the item
		// gains focus only if it can focus and the group is enabled.
		if ((items != null) && ((selectedIndex >= 0) && (selectedIndex < items.size()))) {
			currentItem = (BaseItem) items.elementAt(selectedIndex);
			if ((currentItem.canFocus()) && (enabled)) {
				currentItem.gainFocus();
			}
		}
	}

	@Override
	public final void onExit() {
		super.onExit();
		context.canvas.removeFocusable(this);
	}

	@Override
	protected final void onUpdate() {
		super.onUpdate();
		if (this.altRef != null) {
			((BaseItem) this.parent).attachItem(this.slot, 0).attachItem(this.altRef.target, this.depth);
		}
	}

	@Override
	protected final void onRefresh() {
		super.onRefresh();
		if (this.altRef != null) {
			this.altRef.target.refresh();
		}
	}
}
