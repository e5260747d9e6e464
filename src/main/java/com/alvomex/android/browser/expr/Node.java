/*
 * Tree element: getValue gives a number, getStrValue gives text, and getNodeType returns one of
 * the three type codes below.
 */
package com.alvomex.android.browser.expr;

public interface Node {
	
	public static final int BRANCH_NODE  = 0;
	public static final int NUMBER_NODE  = 1;
	public static final int STRING_NODE  = 2;
	
	public int getValue();
	
	public String getStrValue();
	
	public int getNodeType();
}
