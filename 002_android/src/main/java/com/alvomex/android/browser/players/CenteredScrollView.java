/*
 * A ScrollView whose single child is a RelativeLayout with horizontal centre gravity. Two-argument
 * addView calls are sent into that layout, so children are centred inside the scrolling area.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public final class CenteredScrollView extends ScrollView
{
	private RelativeLayout content;
	
	public CenteredScrollView(Context context) 
	{
		super(context);
		this.content=new RelativeLayout(context);
		this.content.setGravity(Gravity.CENTER_HORIZONTAL);
		// super.addView skips the override, which makes the layout the scroll view's own child.
		super.addView(this.content);
	}

	//Adds children to the horizontally centered inner layout
	@Override
	public final void addView(View element, ViewGroup.LayoutParams params) 
	{
		this.content.addView(element, params);
	}
}
