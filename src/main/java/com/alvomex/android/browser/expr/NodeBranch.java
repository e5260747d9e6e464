/*
 * Inner tree node, built from text that is neither a plain number nor a quoted string.
 */
package com.alvomex.android.browser.expr;

public class NodeBranch implements Node {

	private   Node[]     m_nodes;
	private   Operation  m_operation;
	private   String     m_expr;
	
	
	/**
	 * Logical keywords are tried first, then comparison symbols, then arithmetic, so the loosest
	 * operator becomes the split point.
	 */
	protected NodeBranch( final String p_expr, boolean p_isLogic ){
		try{
			if( FactoryOperation.isLogExpr( p_expr ) ){
				m_operation = FactoryOperation.getNextLogOperation( p_expr );
			}
			else if( FactoryOperation.isCmpExpr( p_expr ) ){
				m_operation = FactoryOperation.getNextCmpOperation( p_expr );
			}
			else {
				m_operation = null;
			}
			if( m_operation == null ){
				m_operation = FactoryOperation.getNextOperation( p_expr );
			}
			m_nodes     = m_operation.devideAndCreate( p_expr );
		}
		catch( Exception ex ){
			// Any failure, including an IllegalArgumentException from a child, turns logic text
			// into a string leaf. For unquoted abc, getValue is 1 and getNodeType is STRING_NODE;
			// arithmetic text is rethrown instead.
			m_operation = null;
			m_nodes     = null;
			if( p_isLogic ){
				m_expr =  p_expr;
			}
			else {
				throw new IllegalArgumentException( p_expr, ex );
			}
		}
	}
	
	public int getValue(){
		if( m_operation != null ){
			return m_operation.link( m_nodes );
		}
		else {
			return ( m_expr == null || m_expr.equals( "" ) ) ? 0 : 1;
		}
	}
	
	public String getStrValue(){
		return m_expr;
	}
	
	public int getNodeType(){
		return ( m_expr == null ) ? BRANCH_NODE : STRING_NODE;
	}
}
