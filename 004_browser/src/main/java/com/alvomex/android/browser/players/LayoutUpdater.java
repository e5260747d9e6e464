/*
 * A Runnable that copies the target player's screen coordinates onto its view. When the view has
 * RelativeLayout params it sets width, height and margins, then lays the view out explicitly and
 * invalidates it. The coordinate array holds x, y, width and height at indexes 0 to 3.
 */
package com.alvomex.android.browser.players;

import android.widget.RelativeLayout.LayoutParams;

final class LayoutUpdater implements Runnable {
    private BasePlayer target;

    LayoutUpdater(BasePlayer target) {
        this.target = target;
    }

    public final void run() {
        try {
            // The view may have been released before this task runs; nothing is done then.
            if(this.target.view == null) {
                return;
            }

            int[] rect = this.target.screen.getCoordinates().getValues();
            if(this.target.view.getLayoutParams() instanceof LayoutParams) {
                android.widget.RelativeLayout.LayoutParams params = (LayoutParams)this.target.view.getLayoutParams();
                params.width = rect[2];
                params.height = rect[3];
                // Negative positions are clamped to 0 only in the margins; for example x -20 gives
                // leftMargin 0, while the layout call below still uses -20.
                params.leftMargin = rect[0] >= 0?rect[0]:0;
                params.topMargin = rect[1] >= 0?rect[1]:0;
            }

            if(rect != null) {
                this.target.view.layout(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
            }

            this.target.view.invalidate();
        } catch (Exception e) {
            System.out.println(new StringBuilder("Execption:State ").append(this.target.state).append(" m_playerView=NULL? ").append(this.target.view == null).toString());
            e.printStackTrace();
        }

    }
}
