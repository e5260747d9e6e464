/*
 * Declares a wait hook, a modified-variable check and registration into a caller-supplied Vector.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public interface IUserVars
{
	public void waitVariableModified();
    public boolean usedVariableModified();    
    public void registedToUserVarsList(Vector<IUserVars> userVarsList);
}
