/*
 * Prepares an expression for evaluation. The words mod and div are rewritten to % and / before
 * FactoryNode builds the tree once in the constructor, and calculate then evaluates that tree on
 * each call.
 */
package com.alvomex.android.browser.expr;

public class Function {
	
	private Node   m_root;
	
	public Function ( String  p_expr, boolean p_isLogic ) {
		String  v_expr   = replaceOpt( "mod", '%', p_expr );
		        v_expr   = replaceOpt( "div", '/', v_expr );
		
		m_root = FactoryNode.newInstance( v_expr, p_isLogic );
	}
	
	public long calculate(){ 
		return m_root.getValue();
	}
	
	/**
	 * Replaces every occurrence of p_optNew outside quoted text and longer words with p_optOld.
	 * Returns the input unchanged when there is none.
	 */
	private String replaceOpt( final String p_optNew, char p_optOld, final String p_string ) {	
		int     v_index  = 0;
		int     v_len    = p_optNew.length();
		        
		String  v_src    = p_string;
		
		// Each pass copies the text before the match plus the symbol and then continues after the
		// word, so "7 mod 2 mod 3" becomes "7 % 2 % 3".
		if( ( v_index = FactoryOperation.indexOfWord( v_src, p_optNew ) ) != -1 ){

			StringBuffer v_buff = new StringBuffer();
			
			do{
				v_buff.append( v_src.substring( 0, v_index ) ).append( p_optOld );
				v_src = v_src.substring( v_index + v_len );
			}
			while( ( v_index = FactoryOperation.indexOfWord( v_src, p_optNew ) ) != -1 );
			
			v_buff.append( v_src );
			
			v_src = v_buff.toString();
		}
		return v_src;
	}
}
