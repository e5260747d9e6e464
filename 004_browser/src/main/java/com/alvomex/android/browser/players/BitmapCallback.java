/*
 * Receives a decoded bitmap for a MediaLayer, stores it as the layer's primary or fallback bitmap
 * and asks the layer to apply it, then marks the layer playing and prepared. It also posts itself
 * to the document controller's handler, so run later invalidates the layer's view on that
 * handler's thread.
 */
package com.alvomex.android.browser.players;

import android.graphics.Bitmap;

final class BitmapCallback implements BitmapReceiver, Runnable {
    private MediaLayer owner;
    private boolean primary;

    private BitmapCallback(MediaLayer layer, boolean flag, byte unused) {
        this.owner = layer;
        this.primary = flag;
    }

    public final void onBitmapLoaded(Bitmap bmp) {
        if(this.primary) {
            this.owner.primaryBitmap = bmp;
            this.owner.updatePrimaryBitmap();
        } else {
            this.owner.fallbackBitmap = bmp;
            this.owner.updateFallbackBitmap();
        }

        this.owner.markPlaying();
        this.owner.markPrepared();
        this.owner.stage.element.docController.handler.post(this);
    }

    public final void run() {
        try {
            // The view may already be gone when the posted task runs; invalidation is skipped in
            // that case.
            if(this.owner.view == null) {
                return;
            }

            this.owner.view.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    BitmapCallback(MediaLayer layer, boolean flag) {
        this(layer, flag, (byte)0);
    }
}
