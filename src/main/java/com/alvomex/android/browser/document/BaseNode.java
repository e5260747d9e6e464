package com.alvomex.android.browser.document;

/**
 * This is intended to represent the common operations between AttrNode
 * and Element.
 */
public abstract class BaseNode {

	public String iName;
	
	/**
	 * Returns the empty string unless a subclass overrides it.
	 */
	public String getNodeValue() {
        return "";
    }

	public abstract void Destroy(); 
}
