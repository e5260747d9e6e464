/*
 * Comparison operator that yields 1 or 0. It reuses the inherited pos and typ and changes only how
 * the text is split and how the children are compared.
 */
package com.alvomex.android.browser.expr;

public class OperationCmp extends OperationBasic {
	
	protected OperationCmp( int pos, int p_typ ){
		super( pos, p_typ );
	}
	
	public Node[] devideAndCreate( final String p_expr ){
		Node[] nodes = new Node[2];
		                   
		// Two-character operators skip two characters, so "a<=b" with pos 1 gives "a" and "b".
		int    v_delta = ( typ == Operation.DIF ||
						   typ == Operation.LE  ||
						   typ == Operation.GE ) ? 2 : 1;
		
		// Children are built in logic mode, so quoted text and unparsable words become string
		// leaves.
		nodes[0]       = FactoryNode.newInstance( p_expr.substring( 0, pos ), true );
		nodes[1]       = FactoryNode.newInstance( p_expr.substring( pos + v_delta ), true );
		
		return nodes;
	}
	
	public int link( Node[] nodes ){
		int       v_res = 0;
		boolean   v_optRes = false;
		try {
			// Values are compared as numbers only when neither side is a string leaf; otherwise
			// both sides are compared by their string values.
			if( nodes[ 0 ].getNodeType() != Node.STRING_NODE
			 && nodes[ 1 ].getNodeType() != Node.STRING_NODE ){
				switch( typ ){
					case LT  : 
						v_optRes = ( nodes[ 0 ].getValue() < nodes[ 1 ].getValue() );
						break;
					case GT  : 
						v_optRes = ( nodes[ 0 ].getValue() > nodes[ 1 ].getValue() );
						break;
					case LE  : 
						v_optRes = ( nodes[ 0 ].getValue() <= nodes[ 1 ].getValue() );
						break;
					case GE  : 
						v_optRes = ( nodes[ 0 ].getValue() >= nodes[ 1 ].getValue() );
						break;
					case EQ  : 
						v_optRes = ( nodes[ 0 ].getValue() == nodes[ 1 ].getValue() );
						break;
					case DIF : 
						v_optRes = ( nodes[ 0 ].getValue() != nodes[ 1 ].getValue() );
						break;
					default: throw new RuntimeException( "Unknown type: " + typ );
				}
			}
			else {	
				// Text order comes from String.compareTo, so 10<'9' yields 1 because "10" sorts
				// before "9".
				switch( typ ){
					case LT  : 
						v_optRes = ( nodes[ 0 ].getStrValue().compareTo( nodes[ 1 ].getStrValue() ) < 0 );
						break;
					case GT  : 
						v_optRes = ( nodes[ 0 ].getStrValue().compareTo( nodes[ 1 ].getStrValue() ) > 0 );
						break;
					case LE  : 
						v_optRes = ( nodes[ 0 ].getStrValue().compareTo( nodes[ 1 ].getStrValue() ) <= 0 );
						break;
					case GE  : 
						v_optRes = ( nodes[ 0 ].getStrValue().compareTo( nodes[ 1 ].getStrValue() ) >= 0 );
						break;
					case EQ  : 
						v_optRes = ( nodes[ 0 ].getStrValue().equals( nodes[ 1 ].getStrValue() ) );
						break;
					case DIF : 
						v_optRes = ( !nodes[ 0 ].getStrValue().equals( nodes[ 1 ].getStrValue() ) );
						break;
					default: throw new RuntimeException( "Unknown type: " + typ );
				}
			}
		}
		catch( Exception ex ){
			// Any failure during the comparison is rethrown wrapped in a RuntimeException.
			throw new RuntimeException( ex );
		}
		if( v_optRes ){
			v_res = 1;
		}
		else{
			v_res = 0;
		}
		return v_res;
	}
}
