/*
 * Cache of bitmap fonts keyed by name and shared through a static instance. loadResources fills it
 * from app resources or, when no resource matches, from assets.
 */
package com.alvomex.android.browser.exedoc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceCache {

	private final Hashtable resources;

	private static ResourceCache instance = new ResourceCache();

	public ResourceCache() {
		resources = new Hashtable(5);
	}

	public static ResourceCache getInstance() {
		return instance;
	}

	public final void loadResources(String[][] urls, PlaybackHost host) {
		// Earlier fonts are dropped first, so a name whose load fails is simply absent.
		resources.clear();
		for (int i = 0; i < urls.length; i++) {
			// Only the first column of each row is used, and a resource id of 0 or above takes
			// priority over the asset file.
			int resName = host.findResId("Res/"+urls[i][0]+".jmf");
			if(resName>=0){
				BitmapFont font=new BitmapFont();
				try {
					font.load(resName);
					resources.put(urls[i][0], font);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else{
				InputStream stream = null;
				try {
					stream = host.openAsset(urls[i][0]+".jmf");
					if(stream!=null){
						BitmapFont font=new BitmapFont();
						try {
							font.readFrom(new DataInputStream(stream));
							resources.put(urls[i][0], font);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					if(stream!=null){
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public final BitmapFont getResource(String url) {
		Object font = resources.get(url);
		// A missing name falls back to whichever loaded font the table enumerates first, which
		// need not follow insertion order. The result is null only when nothing is loaded.
		if (font == null && resources.size() > 0)
			font = resources.elements().nextElement();
		BitmapFont bFont = (BitmapFont) font;
		return bFont;
	}
}
