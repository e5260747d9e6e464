/*
 * Shows one of two sets of child actors built from the MediaCellPlayer style. load makes the
 * primary set from mediaCells and the secondary set from feedMediaCells. resetOffsets moves each
 * copy to its source's position plus the text offset. setState shows the secondary set in state 0
 * and the primary set otherwise. After startPlayback, a change of set stops the animated players
 * of the old set and attaches those of the new one. recycle releases both sets.
 */
package com.alvomex.android.browser.players;

import android.view.View;
import android.widget.RelativeLayout;

import com.alvomex.android.browser.exedoc.Coordinates;
import com.alvomex.android.browser.exedoc.DocumentView;
import com.alvomex.android.browser.exedoc.ExecActor;
import com.alvomex.android.browser.exedoc.StyleNode;

import org.w3c.dom.Node;

final class LayoutPlayer extends ImageTextItem implements DocumentView
{
	private ExecActor[] primaryItems;
	private ExecActor[] secondaryItems;
	private MediaCellPlayer model;
	private ExecActor[] currentItems;
	private int[] bounds=new int[4];
	private boolean started=false;
	
	protected LayoutPlayer(Node attrNode, DynamicMenuPlayer style) {
		super(attrNode, style);
	}

	private void applyOffsets(ExecActor[] items, ExecActor[] sources)
	{
		if(items!=null)
		{
			// sources must be at least as long as items, which holds when items was built from the
			// same array. For example, a source at x 12 with textOffsetX 4 puts the copy at x 16.
			int len=items.length;
			for(int i=0; i<len; i++)
			{
				int[] ov=items[i].getController().getValues();
				int[] sv=sources[i].getController().getValues();
				ov[0]=textOffsetX+sv[0];
				ov[1]=textOffsetY+sv[1];
			}
		}
	}
	
	//Create a duplicate list of items and their controllers
	private ExecActor[] createItems(ExecActor[] source)
	{
		// Each entry gets a new ExecActor on the model's controller, carrying srca.copy() and the
		// source controller's copy(). Its value attribute is resolved against the model and
		// attrNode. The new player is then unloaded, so it ends in state 6 after loadSource(null).
		ExecActor[] dest=null;
		if(source!=null)
		{
			int len=source.length;
			dest=new ExecActor[len];
			for(int i=0; i<len; i++)
			{
				ExecActor src=source[i];
				//new exe doc wrapper for the copy
				dest[i]=new ExecActor(model.attributes.controller);
				dest[i].markFinished();
				StyleNode srca=src.getAnimator();
				String classname=srca.key.toLowerCase();
				//copy the text/icon value if present, and clone offsets
				String vattr;
				// Class names starting with text or bitmaptext take TextValue, and those starting
				// with image take FileName. Every other class takes no value.
				if(classname.startsWith("text"))
					vattr="TextValue";
				else if(classname.startsWith("bitmaptext"))
					vattr="TextValue";
				else if(classname.startsWith("image"))
					vattr="FileName";
				else if("rectangle|roundrectangle|ellipse".indexOf(classname)>-1)
				{
					vattr=null;
				}
				else if(classname.startsWith("var"))
					vattr=null;
				else
					vattr=null;
				StyleNode item=srca.copy();
				dest[i].setAnimator(item);
				if(vattr!=null)
					item.setValue(vattr,srca.resolveValue(srca.getAttribute(vattr),model,attrNode));
				Coordinates dc=src.getController().copy();
				dest[i].setController(dc);
				dest[i].initPlayer();
				dest[i].getPlayer().unload();
			}
		}
		return dest;
	}
	
	private static void releaseItems(ExecActor[] items)
	{
		if(items!=null)
		{
			for(ExecActor item : items)
				item.release();
		}
	}

	@Override
	protected final void createView() {
		view=new RelativeLayout(style.attributes.controller.getActivity());
	}

	@Override
	protected final void setState(int newState) {
		super.setState(newState);
		ExecActor[] newItems=state==0?this.secondaryItems:this.primaryItems;
		// Before startPlayback, or when the set does not change, only the reference is swapped and
		// no players are stopped or attached.
		if(started && newItems!=currentItems)
		{
			if(currentItems!=null)
			{
				for(int i=0, count=currentItems.length; i<count; i++)
				{
					if(currentItems[i].getPlayer().hasAnimation())
					{
						((GesturePlayer)currentItems[i].getPlayer()).stop();
					}
				}
			}
			currentItems=null;
			currentItems=newItems;
			if(currentItems!=null)
			{
				for(int i=0, count=currentItems.length; i<count; i++)
				{
					if(currentItems[i].getPlayer().hasAnimation())
						((GesturePlayer)currentItems[i].getPlayer()).attach(this, 0, i);
				}
			}
		}
		else
			currentItems=newItems;
	}
	

	@Override
	protected final void resetOffsets(int x, int y) {
		super.resetOffsets(x, y);
		// The primary copies follow mediaCells and the secondary copies follow feedMediaCells, the
		// same pairing that load uses.
		applyOffsets(this.primaryItems,model.mediaCells);	
		applyOffsets(this.secondaryItems,model.feedMediaCells);				
	}

	protected final void startPlayback(long start) {
		// After this, set changes in setState also stop and attach players. Each animated player
		// in the current set is attached with the given start time and its position as index.
		started=true;
		if(currentItems!=null)
		{
			for(int i=0, count=currentItems.length; i<count; i++)
			{
				if(currentItems[i].getPlayer().hasAnimation())
					((GesturePlayer)currentItems[i].getPlayer()).attach(this, start, i);
			}
		}
	}

	@Override
	public final void attachItem(GesturePlayer item, int index) {
		
	}

	@Override
	protected final void setStyle(DynamicMenuPlayer style) {
		super.setStyle(style);
		model=(MediaCellPlayer)style;
	}

	//Methods of DocumentView that are not implemented
	@Override
	public final boolean containsItem(BasePlayer item) {
		return false;
	}

	@Override
	public final int getCurrentIndex() {
		return 0;
	}

	@Override
	public final View getView() {
		return view;
	}

	@Override
	public final boolean isEmpty() {
		return false;
	}

	@Override
	protected final void load() {
		// model must already be set by setStyle, because both source arrays are read from it.
		this.primaryItems=createItems(model.mediaCells);
		this.secondaryItems=createItems(model.feedMediaCells);
		currentItems=state==0?this.secondaryItems:this.primaryItems;
	}

	@Override
	public final void removeItem(BasePlayer item) {
	}

	@Override
	public final void selectIndex(int delta) {
	}

	@Override
	protected final void recycle() {
		super.recycle();
		// Only the copies are released; the model's own cells are left as they are.
		releaseItems(this.secondaryItems);
		releaseItems(this.primaryItems);
		this.secondaryItems=null;
		this.primaryItems=null;
		this.currentItems=null;
		//Release arrays
		this.bounds=null;
		//model reference
		this.model=null;
	}

	@Override
	public final void setCurrentIndex(int delta) {
	}

	@Override
	public final int getItemCount() {
		return 0;
	}

	@Override
	public final int[] getItemIndexes() {
		Double.parseDouble("");
		return null;
	}	
}
