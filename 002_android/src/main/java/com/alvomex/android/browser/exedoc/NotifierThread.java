/*
 * Starts a worker thread on the first wake call and notifies it on later ones. The pending flag
 * records each wake, so one arriving before the thread waits is not lost. The loop runs only while
 * running is true.
 */
package com.alvomex.android.browser.exedoc;

final class NotifierThread implements Runnable {
	
	boolean running;
	private Thread  thread;
	private boolean pending;
	
	protected final synchronized void wake() {
		pending = true;
		if (thread != null) {
			synchronized (this) {
				this.notifyAll();
			}
		} else {
			thread = new Thread(this);
			thread.start();
		}
	}
	
	@Override
	public final void run() {
		while (running) {
			synchronized (this) {
				if (!pending) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				pending = false;
			}
		}
	}
}
