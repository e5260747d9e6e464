/*
 * A runnable that reposts itself to scroll a TextPlayer's TwoDScrollView by one pixel every 50 ms
 * while the player is loading or playing.
 */
package com.alvomex.android.browser.players;

import android.graphics.Rect;
import android.os.Handler;

//Runnable for handling text scrolling
final class TextScrollTask implements Runnable 
{
	private final Handler handler;
	private TextPlayer owner;
	private final int offset;
	
	TextScrollTask(TextPlayer owner, int clientHeight, Handler handler)
	{
		this.owner=owner;
		this.offset=clientHeight;
		this.handler=handler;
	}
	
	@Override
	public final void run() 
	{
		try
		{
			//only while loading or playing
			if(owner.state==2 || owner.state==1)
			{
				int delay=50;
				// The first run only measures the content. Wrapped text uses line count times line
				// height, unwrapped text uses the widest line, and the next run waits 1500 ms.
				if(owner.contentHeight==0)
				{
					if(owner.wrap)
						this.owner.contentHeight=this.owner.textView.getLineCount() * this.owner.textView.getLineHeight();
					else
					{
						Rect rect=new Rect();
						//Measure the widest line to determine total scroll offset
						for (int i = 0; i < this.owner.textView.getLineCount(); i++) 
						{
							owner.textView.getLineBounds(i, rect);
							this.owner.contentHeight =Math.max(this.owner.contentHeight, rect.width());
						}
					}
					//default to delay before scroll
					delay=1500;
				}
				else
				{
					// The offset goes up until it passes the content size minus the visible size,
					// then resets to 0 and waits 1500 ms. For example, with content 300 and
					// visible 100 it reaches 201 before the reset.
					if(this.owner.scrollOffset<=this.owner.contentHeight-this.offset)
					{
						this.owner.scrollOffset++;
					}
					else
					{
						this.owner.scrollOffset=0;
						delay=1500;
					}
					if(this.owner.wrap)
						//scroll view by one pixel
						((TwoDScrollView)this.owner.view).scrollTo(0,this.owner.scrollOffset);
					else
						((TwoDScrollView)this.owner.view).scrollTo(this.owner.scrollOffset,0);					
				}
				// Reposts while the content is unmeasured or larger than the visible size, so text
				// that fits stops after it is measured.
				if(this.owner.contentHeight==0 || (this.owner.contentHeight>0 && this.offset<this.owner.contentHeight))
					this.handler.postDelayed(this, delay);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
