/*
 * Shows the bitmap named by the FileName attribute in an ImageView and sets its fit from the fit
 * attribute. loadSource(null) loads the bitmap and renders it, and bitmaps delivered later go to a
 * BitmapUpdateTask on the controller's handler. isAlive drops the bitmap and reloads it, and
 * release removes it from BitmapCache.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alvomex.android.browser.exedoc.ExecActor;

public final class ImagePlayer extends GesturePlayer 
{
	Bitmap bitmap;
	/**
	 * The position in this array is the mode: 0 center, 1 repeating tile, 2 stretch, 3 top-left.
	 */
	private static final String[] scaleModes={"center","repeating","rescaling","top-left"};
	private int mode=0;

	public ImagePlayer(ExecActor model)
	{
		super(model);
		this.view=new ImageView(this.attributes.controller.getActivity());
	}
	
	//Renders the image with the current fit mode
	final void updateImage()
	{
		Bitmap bitmap=this.bitmap;
		try
		{
			if(bitmap!=null)
			{
				switch(this.mode)
				{
				// Tiling needs a drawable with REPEAT tile mode, so this case sets that drawable
				// and returns before the setImageBitmap call below.
				case 1:
					((ImageView)this.view).setScaleType(ImageView.ScaleType.FIT_XY);
					BitmapDrawable d=new BitmapDrawable(this.attributes.controller.getActivity().getResources(), this.bitmap);
					d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					((ImageView)this.view).setImageDrawable(d);
					return;
				case 2:
					((ImageView)this.view).setScaleType(ImageView.ScaleType.FIT_XY);
					break;
				case 3:
					((ImageView)this.view).setScaleType(ImageView.ScaleType.FIT_START);
					break;
				default:
					((ImageView)this.view).setScaleType(ImageView.ScaleType.CENTER);
				}
				((ImageView)this.view).setImageBitmap(this.bitmap);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println("updateImage exception state = "+state+" "+(this.view==null)+" this:"+this);
		}
	}
	
	@Override
	public final void onBitmapLoaded(Bitmap newBitmap)
	{
		this.attributes.controller.handler.post(new BitmapUpdateTask(this, newBitmap));
	}
	
	//Loads the image and applies the fit mode
	@Override
	protected final void loadSource(String callback) 
	{
		if(callback==null)
		{
			this.bitmap=loadBitmap(this.attributes.getAttribute("FileName"));
			int mode=0;
			this.lineOffset=10;
			String modes=this.attributes.getString("fit");
			// For example, fit "rescaling" sets mode 2, while a null or unknown fit value leaves
			// mode 0.
			for(int i=0; i<scaleModes.length; i++)
				if(scaleModes[i].equals(modes))
					mode=i;
			this.mode=mode;
			this.updateImage();
		}
		super.loadSource(callback);
	}
	
	@Override
	public final void release()
	{
		BitmapCache.cache.remove(this.attributes.getAttribute("FileName"));
		this.bitmap=null;
		super.release();
	}
	@Override
	public final boolean isAlive()
	{
		this.loaded=false;
		if(this.bitmap!=null)
		{
			this.bitmap=null;
			loadSource(null);
		}
		return true;
	}
}
