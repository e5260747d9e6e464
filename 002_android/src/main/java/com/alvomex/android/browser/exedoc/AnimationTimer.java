/*
 * Timer task that drives a BaseItem on each tick, and the mode picks how. Mode 1 advances the item
 * every tick. Mode 2 reports elapsed progress until the duration runs out. Any other mode posts a
 * ScheduleRunnable to the item's handler.
 */
package com.alvomex.android.browser.exedoc;

import java.util.TimerTask;

public final class AnimationTimer extends TimerTask {
	
	private BaseItem target = null;
	private byte mode;
	private int duration;
	private long startTime = -1;

    public AnimationTimer(BaseItem Item, byte mode) {
        this.mode = mode;
        this.target = Item;
    }

    // timed animation task
    AnimationTimer(BaseItem item, int duration) {
    	this(item, (byte) 2);
        this.duration = duration;
    }
    

    @Override
    public final void run() {
        switch (this.mode) {
        case 1:
            this.target.advance();
            break;
        case 2:
            // start timer 
            if (startTime==-1)
                this.startTime = System.currentTimeMillis();
            else {
                // Example: with duration 1000, a tick 250 ms after the first one gives
                // setProgress(0.25); from 1000 ms on, every tick calls advance instead.
                int t =  (int)(System.currentTimeMillis() - this.startTime);
                if (t < this.duration)
                   this.target.setProgress((float)t / (float)this.duration);
                else 
                   this.target.advance();
            }
            break;
        default:
            // schedule next run
            this.target.app.handler.post(new ScheduleRunnable(this.target));
            break;
        }
    }
}
