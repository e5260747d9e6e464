/*
 * A View that takes its measured size from the owning ListTextPlayer's contentSize and paints by
 * calling its drawLines, so all layout decisions stay in the player.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

final class TextLinesView extends View
{
	private ListTextPlayer owner;
	
	public TextLinesView(ListTextPlayer owner, Context c)
	{
		super(c);
		this.owner = owner;
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.setMeasuredDimension(owner.contentSize.x, owner.contentSize.y);
	}
	
	protected final void onDraw(Canvas canvas)
	{
		owner.drawLines(canvas);
	}
}
