/*
 * Keeps decoded bitmaps in one static table keyed by path, so each path is decoded at most once
 * while cached. loadBitmap decodes from a file on the calling thread. loadBitmapAsync either hands
 * back a cached bitmap at once or queues the path and its callback on one shared downloader and
 * returns null.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

public final class BitmapCache  {
    /**
     * Shared by every caller and never evicted; only clearCache empties it.
     */
    protected static Hashtable cache = new Hashtable(4);
    private static ImageDownloader loader;

    public static Bitmap loadBitmap(String url) {
        System.out.println("Load Image=" + url);
        Bitmap bmp = null;
        try {
            bmp = (Bitmap) cache.get(url);
            if (bmp == null) {
                // A failed decode returns null and is not cached, so the next call for the same
                // path tries again.
                bmp = BitmapFactory.decodeFile(url);
                if (bmp != null) cache.put(url, bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    protected static final Bitmap loadBitmapAsync(String url, BitmapCallback handle) {
        Bitmap bmp = null;

            bmp = (Bitmap) cache.get(url);
            if (bmp == null) {
                if (loader == null)
                    loader = new ImageDownloader();
                loader.urls.addElement(url);
                loader.handlers.addElement(handle);
                loader.start2();
            } else {
                // On a cache hit the callback runs at once on the calling thread, and the bitmap
                // is also returned.
                handle.onBitmapLoaded(bmp);
            }

        return bmp;
    }


    /**
     * The downloader is stopped but kept, so later async loads reuse the same instance.
     */
    public static void clearCache() {
        cache.clear();
        if (loader != null)
            loader.stop();
    }

}
