/*
 * Integer leaf whose string value is its decimal text, which comparisons use when the other side
 * is a string.
 */
package com.alvomex.android.browser.expr;

public class NodeNumber implements Node {
	
	private int  m_value;
	
	protected NodeNumber( int value ){
		m_value = value;
	}
	
	public int getValue(){
		return m_value;
	}
	
	public String getStrValue(){
		return String.valueOf( m_value );
	}
	
	public int getNodeType(){
		return NUMBER_NODE;
	}
}
