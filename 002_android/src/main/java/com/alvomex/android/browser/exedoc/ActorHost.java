package com.alvomex.android.browser.exedoc;

/**
 * Implemented by ExecActor. Gives players access to the animator, the controller and the document
 * view.
 */
public interface ActorHost {
	/**
	 * Identify a class that hosts Animators for an object
	 */
	public Coordinates getController();
	public StyleNode getAnimator();
	public DocumentView getDescriptor();
}
