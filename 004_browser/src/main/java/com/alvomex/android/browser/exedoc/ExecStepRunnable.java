/*
 * Advances a running CanvasChild by one step. If its end has not been reached, it is deactivated
 * in its container and then either re-activated for another repetition or has its repeat counter
 * reset. Otherwise it is ended and the document redrawn. Errors are logged together with the
 * element state.
 */
package com.alvomex.android.browser.exedoc;

final class ExecStepRunnable implements Runnable {
	private CanvasChild element;

	ExecStepRunnable(CanvasChild element) {
		this.element = element;
	}

	public final void run() {
		if (!this.element.isRunning()) {
			return;
		}
		try {
			if (!this.element.isEndReached()) {
				TimeContainer target;
				// A nested element is managed by its parent's container rather than its own.
				if (this.element.isNested()) {
					target = ((CanvasChild)this.element.parent).getContainer();
				} else {
					target = this.element.getContainer();
				}
				target.deactivateChild(this.element);
				// After a reset to 1, a repeatCount of 3 re-activates at indexes 1 and 2 and stops
				// at 3.
				if (this.element.repeatIndex < this.element.repeatCount) {
					CanvasChild element = this.element;
					element.repeatIndex = element.repeatIndex + 1;
					target.activateChild(this.element);
				} else {
					this.element.repeatIndex = 1;
				}
			} else {
				this.element.end();
				this.element.document.redraw(0);
			}
		}
		catch (Exception e) {
			System.out.println(new StringBuilder("Execption:State ").append(this.element.state).toString());
			e.printStackTrace();
		}
	}
}
