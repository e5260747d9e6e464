/*
 * A lazily started wait loop. The first signal() starts the thread, and later signals wake it.
 * run() waits once per pass while running is true, so running must be set before the first signal
 * or the thread exits at once.
 */
package com.alvomex.android.browser.exedoc;

final class NotifyThread implements Runnable {
	private Thread thread;
	private boolean notified;
	boolean running;

	protected final void signal() {
		this.notified = true;
		if (this.thread != null) {
			synchronized(this) {
				this.notifyAll();
			}
		} else {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	public final void run() {
		while (this.running) {
			this.notified = false;
			if (!this.notified) {
				synchronized(this) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
