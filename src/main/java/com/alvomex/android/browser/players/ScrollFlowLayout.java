/*
 * Vertical ScrollView whose single direct child is a RelativeLayout; views added with layout
 * params go into that inner layout, so they all scroll together, and showLoading places a grey
 * placeholder text there while it is empty.
 */
package com.alvomex.android.browser.players;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ScrollFlowLayout extends ScrollView {

	RelativeLayout	m_contentView;

	public ScrollFlowLayout(Context context) {
		super(context);
		m_contentView = new RelativeLayout(context);
		m_contentView.setGravity(1);
		// super.addView installs the inner layout as the ScrollView's own child, because the
		// overridden addView below forwards into that layout.
		super.addView(m_contentView);
		this.setSmoothScrollingEnabled(true);
	}
	/**
	 * Only this overload is redirected; other addView forms still reach ScrollView itself.
	 */
	public void addView(View child, ViewGroup.LayoutParams params) {
		m_contentView.addView(child, params);
	}

	protected void showLoading(final int w, final int h) {
		// The placeholder is added only when the layout is empty, so repeated calls do not stack
		// copies and loaded content is never covered.
		if (m_contentView.getChildCount() == 0) {
			TextView v_loadTV = new TextView(getContext());
			v_loadTV.setTextColor(0xff888888);
			v_loadTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			v_loadTV.setText("LOADING...");
			RelativeLayout.LayoutParams v_hiParams = new RelativeLayout.LayoutParams(w,h);
			v_hiParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			v_hiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			m_contentView.addView(v_loadTV, v_hiParams);
		}
	}
}
