/*
 * Observer of variable changes; returning false from isAlive gets it pruned.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public interface VariableListener {
	public void onValuesChanged(Vector variables);
	public boolean isAlive();
	public void onDetached();
}
