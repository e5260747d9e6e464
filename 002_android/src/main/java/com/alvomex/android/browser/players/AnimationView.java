/*
 * Custom view that delegates all drawing to a TextListPlayer and always sizes itself to that
 * player's textSize, overriding whatever the base measure computed.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

final class AnimationView extends View {
    private TextListPlayer page;

    public AnimationView(TextListPlayer page, Context context) {
        super(context);
        this.page = page;
    }

    protected final void onDraw(Canvas canvas) {
        this.page.drawLines(canvas);
    }

    protected final void onMeasure(int n, int n2) {
        super.onMeasure(n, n2);
        this.setMeasuredDimension(this.page.textSize.x, this.page.textSize.y);
    }
}
