/*
 * Android layout that keeps the bookkeeping for a document's players and items. It holds a player
 * list ordered by z-order, a list of active items with a selected index, a focus list whose last
 * element is the most recently enabled focusable, and four optional layers. initLists must run
 * before any other method, since every list starts null, and releaseAll empties and drops them all
 * again. attachItem places players through insertSorted, which reads each player's z-order from
 * index 4 of its style values. The DocumentView index and count methods return fixed values here.
 */
package com.alvomex.android.browser.exedoc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvomex.android.browser.players.BasePlayer;
import com.alvomex.android.browser.players.GesturePlayer;

import java.util.Vector;

public class ExeCanvas extends RelativeLayout implements DocumentView{

	/**
	 * Static, so every canvas instance shares this one lock; only removeItem(BasePlayer) holds it.
	 */
	private static final Object lock=new Object();
	
	/**Attached players, sorted by z-order*/
	private Vector objects;
	
	/**active object*/
	private Vector activeObjects;
	 
	/**Vector containing focused items */
	private Vector focusables;
	
	/**item layers*/
	private Vector layers[];
	
	protected int posX,posY;
	
	private int offsetX;
	
	private int offsetY;
	
	private int selectedIndex;
	
	protected GesturePlayer player;
	
	
	/**
	 * Walks back from index max-1 and inserts the child just after the last player whose z-order
	 * is not above playerZOrder, so equal z-orders keep attach order. For example, z-orders
	 * [1,3,3,5] with a new 3 stop at index 2 and insert at 3. Returns the list index used, which
	 * is 0 when the child is below all others.
	 */
	private int insertSorted(final GesturePlayer child,final int playerZOrder,final int max){
		
		int i=0;
		
		for(i=max-1;i >= 0;i--){
			
			// index 4 holds the z-order
			if(playerZOrder>= ((BasePlayer)objects.elementAt(i)).getContext().getStyle().getValues()[4]){
				objects.insertElementAt(child,i+1);
				return i+1;
			}
		}
		objects.insertElementAt(child, 0);
		return 0;
		
	}
	
	
	/**
	 * After this every list is null, so initLists must run again before the canvas is used.
	 */
	protected final void releaseAll(){
		objects.removeAllElements();
		activeObjects.removeAllElements();
		focusables.removeAllElements();
		focusables=null;
		activeObjects=null;
		objects=null;
		if (layers!=null) {
			for (int i = 0; i < 4; i++) {
				if (layers[i]!=null) {
					layers[i].removeAllElements();
					layers[i] =null;
				}
			}
			layers=null;
		}
		
	}

	/** layerIndex 0 to 3 */
	protected final void addToLayer(int layerIndex, Object obj){
		// Indexes outside 0..3 are ignored, and each layer Vector is created on first use.
		if (layerIndex>=0 && layerIndex < 4) {
			if (layers[layerIndex]==null) {
				layers[layerIndex] = new Vector();
			}
			layers[layerIndex].addElement(obj);
		}
		
		
	}

	
	
	protected final void addItem(BaseItem item){
		activeObjects.addElement(item);
	
	}
	
	protected final void addFocusable(NavigationItem focusable){
 
		if(focusables.contains(focusable) == false){
			focusables.addElement(focusable);
		}
	}
	
	/**set focused */
	protected final void setFocused(NavigationItem focusable,boolean enabled){
		
		// Only a focusable already in the list is touched. Enabling moves it to the end of the
		// list, disabling leaves its position alone, and in both cases it is told of the new
		// state.
		if(focusables.contains(focusable) == true){
			int len=focusables.size();
			if(len> 1){
				if (enabled) {
					if(focusables.elementAt(len-1) != focusable){
						//swap to last position
						focusables.removeElement(focusable);
						focusables.addElement(focusable);
					}					
				}
			}
			focusable.onEnabledChanged(enabled);
		}
		
	}

	protected final void removeFocusable(NavigationItem focusable){
		focusables.removeElement(focusable);
	}
	
	
	/** Inserts the player by z-order and attaches it to this canvas. */
	@Override
	public final void attachItem(final GesturePlayer item,final int pos)
	{
		
		if(item != null)
		{
			int z=0;
			// max is taken before any removal below, while insertSorted gets the size after it.
			final int max=objects.size();
			if (max==0) {
				objects.addElement(item);
			}else{
				
				// A player that is already attached is logged and taken out, then inserted again
				// below at its sorted position.
				if(objects.contains(item) == true){
					try {
						throw new Exception("mapObject a children existing "+item);
					} catch (Exception e) {
						e.printStackTrace();
					}
					objects.removeElement(item);
					
				}
				// z is the list index the player landed at, not its style z-order, and that index
				// is what attach receives; the first player gets 0.
				z=insertSorted(item,item.getContext().getStyle().getValues()[4],objects.size());
			}
			
			
			item.attach(this, pos, z);
			
			
			
		}
	}
	
	/** whether the player is attached to the scene */
	@Override
	public final boolean containsItem(final BasePlayer agent)
	{
		return objects.contains(agent);
	}
	
	/** removes a player from the scene */
	@Override
	public final void removeItem(final BasePlayer agent)
	{
		synchronized (lock) {
			objects.removeElement(agent);
		}
		
		
	}

	protected final void initLists() {
		objects= new Vector(10);
		activeObjects = new Vector(4);
		focusables = new Vector(4);
		layers = new Vector[4];

		// -1 means no item is selected.
		selectedIndex=-1;
		offsetX=0;
		offsetY=0;
		
	}
	
	protected final void removeFromLayer(int layerIndex, Object obj) {
		if (layerIndex>=0 && layerIndex < 4) {
			if (layers[layerIndex]!=null) {
				layers[layerIndex].removeElement(obj);
			}
		}
		
		
	}


	/**
	 * Keeps selectedIndex on the same item: removing an item before it shifts it down, so selected
	 * 3 with index 1 removed gives 2. Removing the selected item itself clears it to -1.
	 */
	protected final void removeItem(BaseItem item) {
		int index=-1;
		if (selectedIndex!=-1) {
			index = activeObjects.indexOf(item);
			if(index==selectedIndex){
				selectedIndex=-1;
			}else if(index!=-1)
				if(index<selectedIndex)selectedIndex--;			
		}
		
		activeObjects.removeElement(item);
		if(activeObjects.isEmpty())
			selectedIndex=-1;	
		
	}


	@Override
	public final int[] getItemIndexes() {
		return null;
	}


	@Override
	public final int getItemCount() {
		return 0;
	}

	@Override
	public final boolean isEmpty() {
		return true;
	}

	
	@Override
	public final void setCurrentIndex(int index) {
	}



	@Override
	public final void selectIndex(int index) {
		
	}

	@Override
	public final View getView() {
		return this;
	}

	@Override
	public final int getCurrentIndex() {
		return 0;
	}



	
	
	public ExeCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setBackgroundColor(Color.WHITE);
	}
    

	 @Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	        super.onLayout(changed, l, t, r, b);
	    }
	
}
