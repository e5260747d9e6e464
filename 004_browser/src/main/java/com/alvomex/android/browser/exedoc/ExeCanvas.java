/*
 * Hosts a document's players in a white, focusable RelativeLayout that also acts as an animation
 * target. It keeps four collections: child players ordered by depth, pending items with a selected
 * index, four layer lists and a list of focusables. init must run first because it creates every
 * collection, and release empties and drops them again. setChildAt reads each player's depth from
 * its frame bounds, inserts the player in order and then attaches it with its layer and position.
 * The timing queries return fixed values (always active, frames zero, no key times), and the frame
 * setters do nothing.
 */
package com.alvomex.android.browser.exedoc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvomex.android.browser.players.AbstractPlayer;
import com.alvomex.android.browser.players.BasePlayer;

import java.util.Vector;

public class ExeCanvas extends RelativeLayout implements AnimationTarget {

	protected int originX;
	protected int originY;
	protected BasePlayer rootPlayer;
    /**
     * Players kept in ascending order of the depth value at index 4 of their frame bounds; equal
     * depths keep their insertion order.
     */
    private Vector children;
    private Vector pendingItems;
    private Vector[] layers;
    private Vector focusables;
    /**
     * Static, so every canvas shares this one monitor.
     */
    private static final Object lock = new Object();

    /**
     * Position in pendingItems of the selected item, or -1 when nothing is selected.
     */
    private int selectedIndex ;
    private int pendingCount;

	public ExeCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        setBackgroundColor(Color.WHITE);
    }


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public final View getView() {
		return this;
	}

	/**
	 * Expects init to have run, because the vectors are dereferenced without null checks;
	 * afterwards every collection is null until init is called again.
	 */
	final protected void release() {
       children.removeAllElements();
       pendingItems.removeAllElements();
       focusables.removeAllElements();
       focusables =null;
       pendingItems = null;
       children = null;
       if (layers != null) {
          // The layer array always has four slots, but a slot stays null until addToLayer first
          // uses it.
          for (int i = 0 ; i < 4 ; i++) {
              if (layers[i] != null) {
                 layers[i].removeAllElements();
                 layers[i] = null;
              }
          }
          layers = null;
       }
	}

	/**
	 * Must be called before any child, layer or focusable method, since each of them uses these
	 * collections.
	 */
	final protected void init() {
       this.children = new Vector(10);
       this.pendingItems = new Vector(4);
       this.focusables = new Vector(4);
       this.layers = new Vector[4];
       selectedIndex = -1;
       pendingCount = 0 ;
       activeCount = 0 ;
	}

	final protected void addPendingChild(CanvasChild child) {
		pendingItems.addElement(child);
	}

	final protected void removePendingChild(CanvasChild child){
        // Keeps selectedIndex on the same item after removal. Example: with selectedIndex 2,
        // removing the item at index 0 gives 1, and removing the item at index 2 clears the
        // selection to -1.
        if (selectedIndex != -1) {
           int index = pendingItems.indexOf(child);
           if (index == selectedIndex) {
        	   selectedIndex = -1;
           }
           else if (index != -1 && index < selectedIndex) {
              --selectedIndex;
           }
        }
        pendingItems.removeElement(child);
        // Emptying the list always clears the selection.
        if (pendingItems.isEmpty()) {
           selectedIndex = -1;
        }
	}

	// Keeps children ordered by depth: inserts after the last child whose depth is not greater
	private int insertSorted(BasePlayer item, int precedence, int len) {
		// Scans from the end, so equal depths go after their peers. Example: depths [1,3,3,5] and
		// a new depth of 3 fail against 5 at i=3, match at i=2 and insert at 3.
		for (int i= len-1 ; i >=0 ; i--) {
            int type = ((AbstractPlayer) children.elementAt(i)).getScreen().getFrame().getBounds()[4];
            if (precedence >= type) {
               children.insertElementAt(item, i+1);
               return i+1;
            }
       }
       children.insertElementAt(item, 0);
       return 0;
	}

    @Override
    public final void setChildAt(BasePlayer child, int layer) {
       // A null child is ignored.
       if (child != null) {
           int len = children.size();
           int i;
           if (len == 0) {
              children.addElement(child);
              i = 0;
           }
           else {
               // A player that is already present is reported with a printed stack trace and is
               // neither reinserted nor attached again.
               if ( children.contains(child)) {
                   
                   try {
                       throw new Exception("mapObject a children existing "+child);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   return;
               }
              int value = child.getScreen().getFrame().getBounds()[4];
               
              i = insertSorted(child,value,len);
           }

           // The child receives its sorted position, which later insertions before it can shift.
           child.attachTo(this, layer, i);
       }
    }

	@Override
	public final void setStartFrame(int frame) {}

	@Override
	public final void setEndFrame(int frame) {}

	// Removes the player from the children
	@Override
	public final void addChild(AbstractPlayer player) {
		synchronized (lock) {
			children.removeElement(player);
		}
	}

	@Override
	public final boolean hasChild(AbstractPlayer player) { return children.contains(player);}

	@Override
	public final boolean isActive() { return true;}

	@Override
	public final int[] getKeyTimes() { return null; }

	@Override
	public final int getStartFrame() { return 0; }

	@Override
	public final int getEndFrame() { return 0;}
	
    private int activeCount;

	/**
	 * Does nothing for media that was never registered through addFocusable.
	 */
	protected final void updateFocus(NavKeyGroup media, boolean hasFocus) {
       if (this.focusables.contains(media)) {
           int last=0;
           if ((last =  focusables.size())>1) {
               if (hasFocus) {
                   // When there are several focusables, gaining focus moves the media to the end,
                   // so the most recently focused group is last.
                   if (focusables.elementAt(last-1) != media) {
                      focusables.removeElement(media);
                      focusables.addElement(media);
                   }
               }
           }
           media.setFocused(hasFocus);
       }
	}

	/**
	 * Indices outside 0..3 are ignored silently; a layer's vector is created on first use.
	 */
	protected final void addToLayer(int index, Object obj) {
        if (index < 0 || index >= 4) {
           return;
        }
        if (layers[index] == null) {
           layers[index] = new Vector();
        }
        layers[index].addElement(obj);
	}

	/**
	 * A no-op when the index is out of range or the layer has not been created yet.
	 */
	protected final void removeFromLayer(int index, Object obj) {
       if (index < 0 || index >= 4) {
          return;
       }
       if (layers[index] != null) {
          layers[index].removeElement(obj);
       }
	}

	/**
	 * Keeps focusables free of duplicates, so updateFocus moves a single entry.
	 */
	protected final void addFocusable(NavKeyGroup action) {
       if (!focusables.contains(action))
           focusables.addElement(action);
	}

	protected final void removeFocusable(NavKeyGroup action) {
	     focusables.removeElement(action);
	}

}
