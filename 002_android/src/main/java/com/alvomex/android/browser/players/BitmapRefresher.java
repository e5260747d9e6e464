/*
 * Receives a loaded bitmap for an ImageTextItem and stores it as either the focused image or the
 * normal one. It then re-lays out and realigns the text, and posts itself to the controller's
 * handler so that run invalidates the view there.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;

final class BitmapRefresher implements BitmapCallback, Runnable 
{
		private boolean focused;
		private ImageTextItem owner;
		
		BitmapRefresher(ImageTextItem owner, boolean focused)
		{
			super();
			this.focused=focused;
			this.owner=owner;
		}
		@Override
		public final void onBitmapLoaded(Bitmap newBitmap) 
		{
			if(focused)
			{
				this.owner.focusedImage=newBitmap;
				this.owner.updateStateImage();
			}
			else
			{
				this.owner.image=newBitmap;
				this.owner.updateImage();
			}
			this.owner.layoutText();
			this.owner.alignLines();
			// Posting this task puts the invalidate on the handler's thread instead of running it
			// inside the load callback.
			this.owner.style.attributes.controller.handler.post(this);		
		}
		//Updates the view to reflect the newly loaded bitmap
		@Override
		public final void run() 
		{
			try
			{
				if(this.owner.view!=null)
					this.owner.view.invalidate();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
}
