package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

public final class ImageCache{
	 /* images in the cache */
	 protected static Hashtable bitmapCache = new Hashtable(4);
	 private static ImageDownloader loader;

	/*
	 * 加载本地图片
	 */
	public static Bitmap loadBitmap(final String uri) {
		Bitmap image = null;

		System.out.println("Load Image="+uri);
		try {
			if( (image = (Bitmap)bitmapCache.get(uri)) == null ) {
				image = BitmapFactory.decodeFile(uri);
				if(image != null)
					bitmapCache.put(uri, image);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// return image
		return image; 
	}

	 /*
	 * 异步加载图片
	 */
	protected final static Bitmap loadBitmapAsync(final String uri, final BitmapReceiver receiver) {
		 Bitmap image = null;
		 // Hit: the receiver is called at once and the bitmap returned. Miss: uri and receiver are
		 // queued at matching indexes and null is returned. The receiver goes in first, so the
		 // worker never finds a url without its receiver.
		 if( (image = (Bitmap)bitmapCache.get(uri)) == null ) {
			 if(loader == null){
				 loader = new ImageDownloader();
			 }
			 loader.tasks.addElement(receiver);
			 loader.urls.addElement(uri);
			 loader.start2();
		 } else {
			 receiver.onBitmapLoaded(image);
		 }
			
		 return image;
	}
	public static void clearCache()	{
		bitmapCache.clear();
		// Stops the loader but keeps the instance for later requests.
		if( loader != null )
			loader.stop();
	}
}
