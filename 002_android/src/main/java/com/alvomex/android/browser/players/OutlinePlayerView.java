/*
 * Draws a ShapePlayer's shape: it refreshes the geometry, fills the shape when fillPaint is not
 * -1, then strokes it when linePaint is not -1 and LineWidth is positive.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

final class OutlinePlayerView extends View{

    private ShapePlayer owner;

	public OutlinePlayerView(ShapePlayer shapePlayer, Context context) {
		super(context);
		owner = shapePlayer;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		owner.resetGeometry();
		if(owner.fillPaint != -1){
            owner.shapeDrawable.getPaint().setColor((int)owner.fillPaint);
			owner.shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            owner.shapeDrawable.draw(canvas);
		}
        if(owner.linePaint != -1){
            float lw = owner.attributes.getInt("LineWidth");
			// The drawable's single paint is reused, so colour, style and width are set before
			// each draw; the stroke is drawn over the fill.
			if(lw > 0){
                owner.shapeDrawable.getPaint().setColor((int)owner.linePaint);
				owner.shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
				owner.shapeDrawable.getPaint().setStrokeWidth(lw);
                owner.shapeDrawable.draw(canvas);
			}
		}
	}
	
}
