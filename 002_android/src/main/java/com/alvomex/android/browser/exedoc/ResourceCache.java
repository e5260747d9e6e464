/*
 * Process-wide cache of SpriteSheets keyed by name. load replaces the whole cache from a list of
 * descriptors, taking each sheet from a bundled resource if one exists and otherwise from an
 * asset. get returns the named sheet, or some other cached one when that name is missing.
 */
package com.alvomex.android.browser.exedoc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceCache {
    private static ResourceCache singleton = new ResourceCache();
    private final Hashtable entries = new Hashtable(5);

    public static ResourceCache getInstance() {
        return singleton;
    }

    public final SpriteSheet get(String name) {
    	SpriteSheet m = (SpriteSheet)this.entries.get(name);
        // Hashtable order is not defined, so the fallback sheet is arbitrary; null comes back only
        // when the cache is empty.
        if (m==null && this.entries.size() > 0 )
            m = (SpriteSheet)this.entries.elements().nextElement();
        return m;
    }

    public final void load(String[][] descrs, ExeDocController app) {
        // remove cached images
        this.entries.clear();
        for (int i=0; i < descrs.length; i++) {
            // check if in jar
        	int resId = app.findResourceId("Res/"+descrs[i][0]+".jmf");
            if (resId >= 0) {
            	SpriteSheet mobj = new SpriteSheet();
                try {
                    mobj.load(resId);
                    // add to cache
                    this.entries.put(descrs[i][0], mobj);
                }
                catch (IOException e_1) {
                    // A sheet that fails to load is printed and left out of the cache, so later
                    // gets fall back to another entry.
                    e_1.printStackTrace();
                }
            }
            // check asset
            else {
            	InputStream myis = null;
            	try {
                    try {
                        myis = app.openAsset(descrs[i][0]+".jmf");
                        // load ok ?
                        if (myis != null) {
                        	SpriteSheet mobj = new SpriteSheet();
                           try {
                              mobj.readFrom(new DataInputStream(myis));
                              this.entries.put(descrs[i][0], mobj);
                           }
                           catch (IOException e_2) {
                               e_2.printStackTrace();
                           }
                        }
                    }
                    catch (Exception e_3) {
                		e_3.printStackTrace();
                    }
            	}
            	finally {
                    if (myis!=null)
                        try {myis.close();} catch (IOException ex) {ex.printStackTrace();}
            	}
            }
        }

    }

}
