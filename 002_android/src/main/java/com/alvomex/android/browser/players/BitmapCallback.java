/*
 * Receives a downloaded bitmap, or null when ImageDownloader's load failed.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;

interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
