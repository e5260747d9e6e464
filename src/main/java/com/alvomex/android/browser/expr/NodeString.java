/*
 * Text leaf that counts as 0 when null or empty and as 1 otherwise, and it always makes
 * comparisons textual.
 */
package com.alvomex.android.browser.expr;

public class NodeString implements Node {
	
	private String  m_value;
	
	protected NodeString( String value ){
		m_value = value;
	}
	
	public int getValue(){
		return ( m_value == null || m_value.equals( "" ) ) ? 0 : 1;
	}
	
	public String getStrValue(){
		return m_value;
	}
	
	public int getNodeType(){
		return STRING_NODE;
	}
}
