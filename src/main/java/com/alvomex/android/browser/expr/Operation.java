/*
 * Operator contract: devideAndCreate runs once while a branch is built and splits the text into
 * child nodes at the operator, and link runs on each evaluation to combine their values.
 */
package com.alvomex.android.browser.expr;

public interface Operation {
	/**
	 * Codes are grouped by kind: arithmetic 0 to 4, comparison 15 to 20, logic 30 to 33.
	 */
	public static final int MOD 		 = 0; // %
	public static final int PLUS         = 1; // +
	public static final int SUB         = 2; // -	
	public static final int MULT         = 3; // *
	public static final int DIV          = 4; // /
	
	public static final int LT           = 15; // <
	public static final int GT           = 16; // >
	public static final int EQ           = 17; // =
	public static final int DIF          = 18; // !=
	public static final int LE           = 19; // <=
	public static final int GE           = 20; // >=
	
	public static final int _AND         = 30; // and
	public static final int _OR          = 31; // or
	public static final int _NOT         = 32; // not
	public static final int _XOR         = 33; // xor
	
	
	public Node[] devideAndCreate( final String p_expr );
	
	public int link( Node[] p_nodes );
	
}
