/*
 * View that forwards every draw to ImageTextItem's static access$200 hook, passing the canvas and
 * the layer it was created for.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

final class CanvasView extends View {
    private ImageTextItem layer;

    public CanvasView(ImageTextItem imageTextItem, Context context) {
        super(context);
        this.layer = imageTextItem;
    }

    public final void onDraw(Canvas canvas) {
        ImageTextItem.access$200(this.layer, canvas);
    }
}
