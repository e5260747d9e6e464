/*
 * Arithmetic operator on int values that splits the text at pos, the index of a one-character
 * operator.
 */
package com.alvomex.android.browser.expr;

public class OperationBasic implements Operation {
	
	protected int   pos;
	protected int   typ;
	
	protected OperationBasic( int pos, int p_typ ){
		this.typ = p_typ;
		this.pos = pos;
	}
	
	/**
	 * Both sides are built in arithmetic mode; "7%3" with pos 1 gives "7" and "3".
	 */
	public Node[] devideAndCreate( final String p_expr ){
		Node[] nodes = new Node[2];
		nodes[0]     = FactoryNode.newInstance( p_expr.substring( 0, pos ), false );
		nodes[1]     = FactoryNode.newInstance( p_expr.substring( pos + 1 ), false );
		return nodes;
	}
	
	/**
	 * Java int arithmetic: results wrap on overflow, division truncates toward zero, and dividing
	 * by zero throws ArithmeticException.
	 */
	public int link( Node[] nodes ){
		switch( typ ){
			case PLUS : 
				return nodes[0].getValue() + nodes[1].getValue();
			case SUB : 
				return nodes[0].getValue() - nodes[1].getValue();
			case MULT : 
				return nodes[0].getValue() * nodes[1].getValue();
			case DIV : 
				return nodes[0].getValue() / nodes[1].getValue();
			case MOD : 
				return nodes[0].getValue() % nodes[1].getValue();
			default: throw new RuntimeException( "Unknown type: " + typ );
		}
	}
}
