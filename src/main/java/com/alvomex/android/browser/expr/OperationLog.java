/*
 * Logical operator that treats a child as true when its value is above zero and returns 1 or 0.
 */
package com.alvomex.android.browser.expr;

public class OperationLog extends OperationBasic {
	
	
	protected OperationLog( int pos, int p_typ ){
		super( pos, p_typ );
	}
	
	public Node[] devideAndCreate( final String p_expr ){
		Node[] nodes = new Node[2];
		
		switch( typ ){
			case _AND :
			case _XOR : 
				nodes[0] = FactoryNode.newInstance( p_expr.substring( 0, pos ), true );
				nodes[1] = FactoryNode.newInstance( p_expr.substring( pos + 3 ), true );
			break;
			case _OR :
				nodes[0] = FactoryNode.newInstance( p_expr.substring( 0, pos ), true );
				nodes[1] = FactoryNode.newInstance( p_expr.substring( pos + 2 ), true );
			break;
			case _NOT : 
				// not takes the text from one character past "not" up to, but not including, the
				// last character, so "not(x)" gives "x"; only the first child is set.
				nodes[0] = FactoryNode.newInstance( p_expr.substring( pos + 4, p_expr.length() - 1 ), true );
				nodes[1] = null;
			break;
		}
		return nodes;
	}
	
	public int link( Node[] nodes){
		switch( typ ){
			case _AND : 
				// The single & and | evaluate both children every time.
				return ( ( nodes[0].getValue() > 0 ) & ( nodes[1].getValue() > 0 ) ) ? 1 : 0;
			case _OR : 
				return ( ( nodes[0].getValue() > 0 ) | ( nodes[1].getValue() > 0 ) ) ? 1 : 0;
			case _NOT : 
				// not yields 1 when the child's value is zero or negative.
				return ( nodes != null && nodes[0].getValue() > 0 ) ? 0 : 1;
			case _XOR : 
				boolean v_a = ( nodes[0].getValue() > 0 );
				boolean v_b = ( nodes[1].getValue() > 0 );
				if( v_a ^ v_b ){
					return 1;
				}
				else{
					return 0;
				}
			default: throw new RuntimeException( "Unknown type: " + typ );
		}
	}
}
