/*
 * A View whose drawing is handed entirely to its MediaLayer owner's draw method.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

final class ScrollDrawView extends View
{
	private MediaLayer owner;
	
	public ScrollDrawView(MediaLayer owner, Context c)
	{
		super(c);
		this.owner = owner;
	}
	
	public final void onDraw(Canvas canvas)
	{
		owner.draw(canvas);
	}
}
