/*
 * Starts a CanvasChild: a child with a parent is added to that parent, which must be a
 * TimeContainer, unless already present. A root element begins at time 0.
 */
package com.alvomex.android.browser.exedoc;

final class StartRunnable implements Runnable {
	private CanvasChild element;

	StartRunnable(CanvasChild element) {
		this.element = element;
	}

	public final void run() {
		if (this.element.parent != null) {
			((TimeContainer)this.element.parent).addChildIfMissing(this.element);
		} else {
			this.element.begin(0);
		}
	}
}
