/*
 * Finishes a CanvasChild's transition: if the element sits in a TimeContainer, the document
 * prepares a transition from that container to the target, then the element is detached toward the
 * target and the screen is redrawn without rotation.
 */
package com.alvomex.android.browser.exedoc;

final class CompleteRunnable implements Runnable {
	private CanvasChild element;
	private final CanvasChild target;

	CompleteRunnable(CanvasChild element, CanvasChild target) {
		this.element = element;
		this.target = target;
	}

	public final void run() {
		TimeContainer cppParent = element.getContainer();
		if (cppParent != null) {
			this.element.document.prepareTransition(cppParent, this.target);
		}
		CanvasChild.detachChild(this.element, this.target);
		this.element.document.rotateScreen(false, false);
	}
}
