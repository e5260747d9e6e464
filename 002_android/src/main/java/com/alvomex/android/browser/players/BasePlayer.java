/*
 * Base player that links a document item to its view. It keeps the host context and that host's
 * style node, and it holds a numeric lifecycle state. The state is 5 after construction and
 * release, 2 after load, beginLoad and markLoading, 1 after play, 3 after pause, 0 after stop, 4
 * after complete, and 6 after unload and dispose. Subclasses fill in the empty hooks such as
 * loadSource and onBitmapLoaded. Every vector the player is registered in through onValuesChanged
 * is recorded, so release can take the player out of each one.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;

import com.alvomex.android.browser.exedoc.ActorHost;
import com.alvomex.android.browser.exedoc.BaseItem;
import com.alvomex.android.browser.exedoc.StyleNode;
import com.alvomex.android.browser.exedoc.VariableListener;

import java.util.Vector;

//Defines the bridge between a representation and the client
//The default implementation of the class is a null player
public abstract class BasePlayer implements VariableListener, BitmapCallback
{
	protected BaseItem parent;
	protected int state;
	/**
	 * Holds each owner Vector passed to onValuesChanged. It is created on the first registration
	 * and stays null until then.
	 */
	private Vector listeners;
	protected StyleNode attributes;
	protected ActorHost context;
	protected boolean loaded=false;	
	private static String loadingText="Loading...";
	public static boolean enabled=true;
	
	public BasePlayer(ActorHost context)
	{
		// setContext can be overridden, and an override runs here before the subclass's own field
		// initialisers.
		setContext(context);
		this.state=5; //waiting for load
	}
	
	public abstract void setMode(int mode);
	
	public void advance(int delta, long time)
	{
		// delta is ignored, so every advance call puts the state back to 2 with time as the load
		// offset.
		this.beginLoad(time);
	}
	public void setContext(ActorHost context) 
	{
		this.context=context;
		this.attributes=context.getAnimator();
	}
	protected void loadSource(String text) 
	{
	}
	@Override
	public void onBitmapLoaded(Bitmap bitmap) 
	{		
	}
	protected void applyProperty(String key, String string, float variable) 
	{
	}
	protected void applyValues(float[] values)
	{
	}
	public final void setParent(BaseItem item) 
	{
		this.parent=item;
	}
	
	public boolean isVisible() {
		return false;
	}
	//Releases the player's references and listener registrations
	public void release() 
	{
		// Detaching from every recorded vector stops the owners from holding this player. A second
		// call does nothing more, because listeners is null after the first.
		this.attributes=null;
		this.context=null;
		state=5;
		this.parent=null;
		if(this.listeners!=null)
		{
			for(int i=0;i<this.listeners.size(); i++)
				((Vector)this.listeners.elementAt(i)).removeElement(this);
			this.listeners.removeAllElements();
			this.listeners=null;
		}
	}
	//default methods for message listener interface
	@Override
	public final void onValuesChanged(Vector owner) 
	{
		if(this.listeners==null)
			listeners=new Vector();
		this.listeners.addElement(owner);
	}	
	//UI specific methods available in lifecycle stack to be used as needed
	public void stop() 
	{
		this.state=0;
	}
	public void beginLoad(long offset) 
	{
		this.state=2;
	}
	public void play() 
	{
		this.state=1;
	}
	public void pause() 
	{
		this.state=3;
	} 
	public void handleEvent(String event) 
	{
	}
	public void load () 
	{
		this.state=2;
	}
	public void complete() 
	{
		this.state=4;
	}
	@Override
	public boolean isAlive()
	{
		return true;
	}
	public void onAttached() 
	{
		
	}		
	public void onDetached2()
	{
		
	}
	public boolean needsRedraw()
	{
		return false;
	}
	@Override
	public final void onDetached() 
	{
		this.loaded=true;
	}
	
	public final ActorHost getContext()
	{
		return this.context;
	}
	public final StyleNode getAttributes()
	{
		return this.attributes;
	}

	public boolean isPlaying2()
	{
		return(this.state==1);
	}
	//Defines whether player supports a True/False animation property
	public boolean hasAnimation()
	{
		return false;
	}
	public final void unload()
	{
		// Passing null is the reload signal that subclasses test for; ImagePlayer, for one,
		// reloads its bitmap on null.
		loadSource(null);
		this.state=6;
	}
	protected final boolean isBusy()
	{
		return(this.state==1 || this.state==2);
	}
	public final void dispose()
	{
		loadSource(null);
		this.state=6;
	}
	protected final void markLoading()
	{
		this.state=2;
	}
}
