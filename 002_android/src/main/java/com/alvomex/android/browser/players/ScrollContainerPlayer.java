/*
 * Container player that puts its children's views in a scrolling view chosen by the scroll
 * argument, and keeps the children sorted by position along the scroll axis. selectIndex and
 * setCurrentIndex move the owner's scroll offsets through a ScrollHelper. onAttached uses the
 * saved bounds to bring the page back into view. Taps and presses are passed on to the parent
 * item.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alvomex.android.browser.exedoc.ActorHost;
import com.alvomex.android.browser.exedoc.DocumentView;
import com.alvomex.android.browser.exedoc.ExeDocController;

import java.util.Vector;

/*
 * Provides a template player that
 * performs scrolling and loading of items
 * using a HorizontalScrollView/ScrollView
 */
public final class ScrollContainerPlayer extends GesturePlayer implements DocumentView
{
	private int orientation; //0=free scrolling, 1=vertical, 2=horizontal
	private Vector children=new Vector(5);
	private Bitmap background;
	private int[] bounds;
	private ViewGroup content;
	private int kind;
	
	public ScrollContainerPlayer(ExeDocController controller, ActorHost context, int scroll, int kind, String visibility, String image)
	{
		super(context);
		lineOffset=20;
		this.orientation=scroll;
		this.kind=kind;
		// With visibility INACTIVATED no view, content or scroller is built, so setMode does
		// nothing and getView returns null.
		if(visibility==null || !visibility.equals("INACTIVATED"))
		{
			//setup scrollable holders depending on orientation
			switch(this.orientation)
			{
			case 0: //free scrolling
				// Free scrolling gets a TwoDScrollView and a helper only when a visibility value
				// is given. With null visibility it is a plain RelativeLayout and has no scroller.
				if(visibility!=null)
				{
					this.scroller=new ScrollHelper(this);
					scroller.verticalScroll=true;
					scroller.horizontalScroll=true;
					this.view=new TwoDScrollView(controller.getActivity());
					this.content=new RelativeLayout(controller.getActivity());
				}
				else
				{	
					this.view=new RelativeLayout(controller.getActivity());
					this.content=new RelativeLayout(controller.getActivity());
				}
				break;
			case 1: //up and down
				this.scroller=new ScrollHelper(this);
				scroller.verticalScroll=true;
				this.view=new ScrollView(controller.getActivity());
				this.content=new LinearLayout(controller.getActivity());
				((LinearLayout)content).setOrientation(LinearLayout.VERTICAL);
				break;
			case 2: //left and right
				this.scroller=new ScrollHelper(this);
				scroller.horizontalScroll=true;
				this.view=new HorizontalScrollView(controller.getActivity());
				this.content=new LinearLayout(controller.getActivity());
				((LinearLayout)content).setOrientation(LinearLayout.HORIZONTAL);
				break;
			default:
				this.view=new RelativeLayout(controller.getActivity());
				this.content=new RelativeLayout(controller.getActivity());
			}
			if(scroller!=null)
				scroller.applyVisibility(visibility);
		}
		if(image!=null)
			background=loadBitmap(image);
		else
			background=null;
		// Content is the outer view's only child, and getView returns content, so children end up
		// inside the scrolling view.
		if(this.view!=null)
			((ViewGroup)this.view).addView(content);
	}
	
	//Passes the visibility state on to the scroll helper
	@Override
	public final void onVisibility(boolean active)
	{
		if(scroller!=null)
			scroller.setEnabled(active);
	}
	
	@Override
	public final void setMode(int mask)
	{
		if(view!=null)
		{
			// Flags build up across calls. Bits 1 and 4 register this player as the touch
			// listener, and bit 2 does that and also creates a gesture detector, so mask 3 does
			// both.
			this.touchFlags|=mask;
			if((mask&1)>0 || (mask&4)>0)
				this.view.setOnTouchListener(this);
			if((mask&2)>0)
			{
				this.view.setOnTouchListener(this);
				this.gestureDetector=new GestureDetector(this.view.getContext(),this);
			}
		}
	}	
	
	@Override
	public final void setContext(ActorHost parent)
	{
		// Unlike the base version this does not set attributes. It only stores the host and
		// allocates a fresh bounds array.
		this.context=parent;
		this.bounds=new int[5];
	}
	
	//Called to add children
    @Override
    public final void attachItem(GesturePlayer item, int delay)
    {
    	if(item!=null)
    	{
	    	if(this.scroller!=null)
	    		item.onVisibility(this.scroller.isEnabled());
	    	//Items are added with regard to their offset on the view
	    	int insertion=0;
	    	int ndx;
	    	int count=this.children.size();
	    	if(count==0)
	    		children.addElement(item);
	    	else
	    	{
	    		//compute the insertion index and insert
	    		int prop;
	    		switch(this.orientation)
	    		{
	    		case 1:
	    			prop=1;
	    			break;
	    		case 2:
	    			prop=0;
	    			break;
	    		default:
	    			prop=4;
	    		}
	    		int index=item.getContext().getController().getValues()[prop];
	    		for(insertion=count-1; insertion>=0; insertion--)
	    		{
	    			BasePlayer child=(BasePlayer)children.elementAt(insertion);
	    			int[] cr=child.getContext().getController().getValues();
	    			if(index<cr[prop])
	    				continue;
	    			break;
	    		}
	    		insertion++;
	    		children.insertElementAt(item, insertion);
	    	}
	    	ndx=insertion;
	    	item.attach(this, delay, ndx);
    	}
    }
    
    @Override
    public final boolean containsItem(BasePlayer item)
    {
    	return this.children.contains(item);
    }
    
    //Removes an item which is no longer part of the scroll tray
    @Override
    public final void removeItem(BasePlayer item)
    {
    	this.children.removeElement(item);
    }
    
    //Size controller methods
    @Override
    public final int getItemCount()
    {
    	// Adds scrollOffsetY, the offset that ScrollHelper.scrollHorizontal changes, to the page
    	// count.
    	return this.page.getItemCount()+scrollOffsetY;
    }
	@Override
	public final int getCurrentIndex()
	{
		return this.page.getCurrentIndex()+scrollOffsetX;
	}
	
	//Scroll by the given amount
	@Override
	public final void selectIndex(int index)
	{
		if(this.scroller!=null)
			this.scroller.scrollHorizontal(index);
	}
	@Override
	public final void setCurrentIndex(int index)
	{
		if(this.scroller!=null)
			this.scroller.scrollVertical(index);
	}
	
	@Override
	public final int[] getItemIndexes()
	{
		return this.context.getController().getValues();
	}
	
    //Add in resetting the scroll to the centre 
	@Override
	public final void onAttached()
	{
		// Compares the saved bounds with the page's bounds, axis by axis. If the saved area starts
		// before the page, it scrolls to the centred offset but no lower than minus the count. If
		// the saved area runs past the page's end, it scrolls by that overflow. Otherwise it
		// scrolls only when the centred offset is negative. For example, saved x 0 width 100 and
		// page x 20 width 60 give offsetX -20 and centred 0.
		if(this.page!=null)
		{
			int[] bounds=this.page.getItemIndexes();
			int[] savedBounds=this.savedBounds;
			int offsetX=(savedBounds[0]-bounds[0]);
			int minX=-this.page.getItemCount();
			int centeredOffsetX=offsetX+(savedBounds[2]-bounds[2])/2;
			int pX;
			//determine which trigger position to set
			if(offsetX<0)
			{
				pX=minX<centeredOffsetX?centeredOffsetX:minX;
				this.page.selectIndex(pX);
			}
			else if(offsetX-bounds[2]>0 || savedBounds[2]+offsetX-bounds[2]>0)
			{
				this.page.selectIndex(offsetX-bounds[2]+savedBounds[2]);
			}
			else if(centeredOffsetX<0)
			{
				if(minX<centeredOffsetX)
					this.page.selectIndex(centeredOffsetX);
				else
					this.page.selectIndex(minX);
			}
			
			//Vertical check
			int offsetY=(savedBounds[1]-bounds[1]);
			// The vertical pass follows the same rule, using y and height, a floor of minus
			// getCurrentIndex, and setCurrentIndex.
			int minY=-this.page.getCurrentIndex();
			int centeredOffsetY=offsetY+(savedBounds[3]-bounds[3])/2;
			int pY;
			//determine which trigger position to set
			if(offsetY<0)
			{
				pY=minY<centeredOffsetY?centeredOffsetY:minY;
				this.page.setCurrentIndex(pY);
			}
			else if(offsetY-bounds[3]>0 || savedBounds[3]+offsetY-bounds[3]>0)
			{
				this.page.setCurrentIndex(offsetY-bounds[3]+savedBounds[3]);
			}
			else if(centeredOffsetY<0)
			{
				if(minY<centeredOffsetY)
					this.page.setCurrentIndex(centeredOffsetY);
				else
					this.page.setCurrentIndex(minY);
			}
			this.active=true;
		}
	}
	
	//Gets for defining the view
	@Override
	public final boolean isEmpty()
	{
		return false;
	}
	@Override
	public final void release()
	{
		((ViewGroup)this.view).removeAllViews();
		this.content=null;
		super.release();
		this.children.removeAllElements();
		this.children=null;
		this.savedBounds2=null;
		this.bounds=null;
	}
	@Override
	public final View getView()
	{
		return content;
	}
	//Capture click events for the children and pass them on to the parent
	@Override
	protected final void onSingleTap() 
	{
		// A tap refreshes the parent only when the parent is ready and this player is active,
		// whereas a press below needs this player to be inactive.
		if(this.parent!=null)
		{
			if(this.parent.isReady() && this.isActive())
				this.parent.refresh();
		}
	}
    @Override
    protected final void doTap2() {
    	if(this.parent!=null)
		{
			if(this.parent.isReady())
				this.parent.setMode(0);
		}
	}
	@Override
	protected final void onPress() {
		if(this.parent!=null)
		{
			if(this.parent.isReady() && !isActive())
				this.parent.press();
		}
	}
}
