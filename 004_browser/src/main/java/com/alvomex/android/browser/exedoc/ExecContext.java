/*
 * Gives players access to an actor's owning element, coordinates and drawing target.
 */
package com.alvomex.android.browser.exedoc;

public interface ExecContext {
	public ExecElement getOwner();
	public CoordinateSet getValues();
	public AnimationTarget getTarget();
}
