/*
 * Timer task that acts on a CanvasChild according to its action code. It can finish the child,
 * report the child's progress across a timed delay, or post a StartRunnable to the host's handler
 * for any other code.
 */
package com.alvomex.android.browser.exedoc;

import java.util.TimerTask;

public final class AnimationTask extends TimerTask {
	private static final byte FINISH=0x01;
	private static final byte DELAY=0x02;
	private byte action;
	private CanvasChild target=null;
	private long startMillis=-1;
	private int duration;
	
	public AnimationTask(CanvasChild aTarget, byte theAction){
		super();
		action=theAction;
		target=aTarget;
	}

	/**
	 * An int argument selects this delay constructor; the byte constructor only matches an
	 * argument typed as byte.
	 */
	AnimationTask(CanvasChild target2, int timeMillis) {
		this(target2, DELAY);
		duration=timeMillis;
	}

	public final void run() {
		switch(action){
		case FINISH:
			target.complete();
			break;
		case DELAY:
			// The first tick only records the start time
			if(startMillis == -1) {
				startMillis=System.currentTimeMillis();
			}
			else{
				int deltaTime=(int)(System.currentTimeMillis() - startMillis);
				if(deltaTime < duration){
					// Example: with a duration of 2000, a tick 500 ms after the first one gives
					// progress 0.25.
					target.setProgress(((float)deltaTime)/((float)duration));
				}
				else{
					target.complete();
				}
			}
			break;
		default:
			target.host.handler.post(new StartRunnable(target));
			break;
		}
	}
}
