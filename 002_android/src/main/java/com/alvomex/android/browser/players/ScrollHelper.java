/*
 * Keeps the per-axis scroll settings for a GesturePlayer and clamps the owner's offsets.
 * scrollHorizontal changes scrollOffsetY and scrollVertical changes scrollOffsetX, each only when
 * its axis is enabled and its extent is positive.
 */
package com.alvomex.android.browser.players;

public final class ScrollHelper implements Runnable
{
	private int verticalExtent;
	private int horizontalExtent;
	private int horizontalRange;
	private int verticalRange;
	private boolean isActive=false;
	private boolean isDragging = false;
	private boolean isMoving = false;
	private boolean isAnimating = false;
	boolean verticalScroll=false;
	boolean horizontalScroll=false;
	private int verticalPos=0;
	private int horizontalPos=0;
	private boolean paused=false;
	private boolean visible=true;
	private GesturePlayer owner;
	private boolean enabled;
	
	public ScrollHelper(GesturePlayer owner)
	{
		this.owner=owner;
		this.enabled=true;
	}
	
	protected final void scrollHorizontal(int index)
	{
		if(this.horizontalScroll)
		{
			if(this.horizontalExtent>0)
			{
				owner.scrollOffsetY+=index;
				//Check if edges have been reached and constrain bounds to fit visible area
				int pos=this.horizontalPos*(this.horizontalRange+owner.savedBounds[2])/owner.savedBounds[2];
				if(owner.scrollOffsetY+pos<0)
					owner.scrollOffsetY=-pos;
				else if(owner.scrollOffsetY+pos>this.horizontalRange)
					owner.scrollOffsetY=this.horizontalRange-pos;
			}
		}
	}	
	
	//Marks the helper as invisible for the INVISIBLE setting
	protected final void applyVisibility(String isVisible) 
	{
		if(isVisible!=null)
		{
			if(isVisible.equals("INVISIBLE"))
				this.visible=false;
		}
	}
	protected final void setEnabled(boolean value)
	{
		this.enabled=value;
	}

	protected final boolean isEnabled()
	{
		return this.enabled;
	}
	
	final void detach()
	{
		this.owner=null;
	}
	
	protected final void scrollVertical(int index)
	{
		if(this.verticalScroll)
		{
			if(verticalExtent>0)
			{
				// Applies the same clamp as scrollHorizontal, using verticalPos, verticalRange and
				// the saved height in savedBounds[3].
				owner.scrollOffsetX+=index;
				//Check if edges have been reached and constrain bounds to fit visible area
				int pos=this.verticalPos*(this.verticalRange+owner.savedBounds[3])/owner.savedBounds[3];
				if(owner.scrollOffsetX+pos<0)
					owner.scrollOffsetX=-pos;
				else if(owner.scrollOffsetX+pos>this.verticalRange)
					owner.scrollOffsetX=this.verticalRange-pos;
			}
		}
	}
	
	@Override
	public final void run()
	{
		
	}	
}
