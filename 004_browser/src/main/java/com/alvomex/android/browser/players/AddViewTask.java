/*
 * Runnable that adds one view, with its layout parameters, to the stage's current view cast to
 * CenteredScrollView; the add happens whenever a thread or handler runs the task.
 */
package com.alvomex.android.browser.players;

import android.view.View;
import android.widget.RelativeLayout.LayoutParams;

final class AddViewTask implements Runnable {
	private Stage owner;
	private final View view;
    private final LayoutParams layoutParams;
    AddViewTask (final Stage owner, final View view, final LayoutParams layoutParams) {
        this.owner = owner;
    	this.view = view;
        this.layoutParams = layoutParams;
    }

    @Override
    public final void run() {
    	try{
            // The stage view can be cleared before the task runs, and in that case the add is
            // skipped.
            if(owner.view == null) { return; }
            ((CenteredScrollView)owner.view).addView(view, layoutParams);
        } catch (final Exception e) { e.printStackTrace(); }
    }
}
