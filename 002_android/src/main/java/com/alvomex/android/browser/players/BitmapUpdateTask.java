/*
 * Runnable that installs a freshly loaded bitmap on an ImagePlayer, clearing its loaded flag
 * before calling updateImage.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;

final class BitmapUpdateTask implements Runnable {
    private final Bitmap bitmap;
    private ImagePlayer target;

    BitmapUpdateTask(ImagePlayer target, Bitmap bitmap) {
        this.target = target;
        this.bitmap = bitmap;
    }

    public final void run() {
        target.loaded = false;
        target.bitmap = bitmap;
        target.updateImage();
    }
}
