/*
 * Completes a transition by activating the target inside a given scene instead of detaching the
 * element. If the element has a container, the transition is prepared from it first, then the
 * screen is refreshed without rotation.
 */
package com.alvomex.android.browser.exedoc;

final class CompleteWithRunnable implements Runnable {
	private CanvasChild element;
	private final CanvasChild target;
	private final TimeContainer scene;

	CompleteWithRunnable(CanvasChild element, CanvasChild target, TimeContainer scene) {
		this.element = element;
		this.target = target;
		this.scene = scene;
	}

	public final void run() {
		TimeContainer parent = element.getContainer();
		if (parent != null) {
			this.element.document.prepareTransition(parent, this.target);
		}
		this.scene.activateChild(this.target);
		this.element.document.rotateScreen(false, false);
	}
}
