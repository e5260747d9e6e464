/*
 * Turns expression text into a tree of Node objects. newInstance cleans the text, then returns a
 * number leaf, a quoted-string leaf or a NodeBranch. The NodeBranch constructor picks an operator
 * and calls back into newInstance for each side, so the tree is built by mutual recursion until
 * every piece is a leaf. p_isLogic is passed down that recursion and sets both whitespace handling
 * and whether quoted strings are recognised.
 */
package com.alvomex.android.browser.expr;

public class FactoryNode {
	
	private FactoryNode(){
		// as static factory...
	}
	
	protected static final Node newInstance(final String  p_expr, boolean p_isLogic){
		String   v_expr    = p_expr;
		String   v_expRepl = "";
		
		// Arithmetic text loses every space and tab; logic text is only trimmed at its ends, so
		// spaces inside quoted strings survive.
		if (!p_isLogic) {
			v_expRepl = trim( v_expr );
		} else {
			v_expRepl = v_expr.trim();
		}
		v_expRepl = deleteSenselessParentheses( v_expRepl );
		
		try{
			if( p_isLogic ){
				int v_len = v_expRepl.length(); 
				if( v_len == 0 ){
					return new NodeString( "" );
				}
				// A string leaf must be a single quoted run: "'ab'" gives ab, but "'a'='b'" has an
				// inner quote at index 2 and goes on to be split.
				if( v_expRepl.charAt(0) == '\'' && v_expRepl.charAt( v_len-1 ) == '\'' ){
					int v_index = v_expRepl.indexOf( "'", 1 );
					if( v_index == v_len-1 ){
						return new NodeString( v_expRepl.substring(1, v_len-1) );
					}
				}
			}
			// Plain integers such as "42" or "-5" become number leaves; anything else throws here
			// and is split by NodeBranch.
			int v_numValue = Integer.valueOf(v_expRepl).intValue();
			return new NodeNumber( v_numValue );
		}
		catch( NumberFormatException ex ){
			// "-(2+3)" becomes "-1*(2+3)", so the leading sign is multiplied in rather than left
			// as a '-' with nothing before it.
			v_expRepl = repairPreStandingMinus( v_expRepl );
			return new NodeBranch(v_expRepl, p_isLogic);
		}
	}
	
	private static String repairPreStandingMinus(String p_str) {
		if( p_str.length() < 2 ){
			return p_str;
		}
		if (p_str.charAt( 0 )=='-' && !Character.isDigit( p_str.charAt( 1 ))){
			return "-1*"+p_str.substring(1);
		}
		return p_str;
	}
	
	/**
	 * One outer pair is removed only when no operator sits at depth zero: "(-5)" becomes "-5",
	 * while "(1)+(2)" is kept because '+' is reached at depth zero.
	 */
	private static String deleteSenselessParentheses(String buff) {
		if( buff.length() == 0 ){
			return buff;
		}
  
		int     depth    = 0;
		boolean opFound  = false;
		
		for( int i = 0; i < buff.length(); i++ ){
			
			if( buff.charAt(i) == '(' ){
				depth++;
			}
			else if( buff.charAt(i) == ')' ){
				depth--;
			}
  
			// Depth is updated before this test, so an operator counts only when it lies outside
			// every bracket.
			if( depth == 0 ){
				if( buff.charAt( i ) == '+' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '-' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '*' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '/' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '^' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '%' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '=' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '>' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '<' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '>' && buff.charAt(i+1) == '=' ){
					opFound = true;
					break;
				}
				else if( buff.charAt( i ) == '<' && buff.charAt(i+1) == '=' ){
					opFound = true;
					break;
				}
				else if( buff.startsWith( "!=", i ) ){
					opFound = true;
					break;
				}
				else if( buff.startsWith( "and", i ) ){
					opFound = true;
					break;
				}
				else if( buff.startsWith( "xor", i ) ){
					  opFound = true;
					break;
				}
				else if( buff.startsWith( "or", i ) ){
					opFound = true;
					break;
				}
			}
		}
  
		if( opFound ){
			return buff;
		}
  
		int openBracketCount  = 0;
		int closeBracketCount = 0;
	
		if (buff.charAt( 0 )=='('){
			openBracketCount++;
		}
		if (buff.charAt( buff.length()-1 )==')'){
			closeBracketCount++;
		}
		int bracketPairsToDelete = Math.min( openBracketCount, closeBracketCount );
		if ( bracketPairsToDelete > 0 ){
			buff = buff.substring( 0, buff.length()-bracketPairsToDelete );
			buff = buff.substring( bracketPairsToDelete );
		}
		return buff;
	}
	
	/**
	 * Removes every space and tab, and returns the input itself when there is none.
	 */
	private static String trim( final String p_string ){
		if( p_string.indexOf( ' ' ) == -1 
		 && p_string.indexOf( '\t' ) == -1 ){
			return p_string;
		}
		StringBuffer buff = new StringBuffer( p_string.length() );
		char c;
		for (int i = 0; i < p_string.length(); i++) {
			c = p_string.charAt( i );
			if( c != ' ' && c != '\t' ){
				buff.append( c );
			}
		}
		return buff.toString();
	}

}
