/*
 * Declares the type codes and the two calls every operator makes: splitOperands parses both sides
 * of a string, and evaluate combines them. The codes of the three families do not overlap, so a
 * single int type field selects the case in each switch.
 */
package com.alvomex.android.browser.expr;

public interface Operator {
	public final static int TYPE_MOD = 0;
	public final static int TYPE_LIST = 1;
	public final static int TYPE_MINUS = 2;
	public final static int TYPE_MULT = 3;
	public final static int TYPE_DIV = 4;

	public final static int TYPE_EQUAL = 17;
	public final static int TYPE_GREATER_THAN = 16;
	public final static int TYPE_LESS_THAN = 15;
	public final static int TYPE_GREATER_OR_EQUAL_THAN = 20;
	public final static int TYPE_LESS_OR_EQUAL_THAN = 19;
	public final static int TYPE_NOT_EQUAL = 18;

	public final static int TYPE_AND = 30;
	public final static int TYPE_OR = 31;
	public final static int TYPE_NOT = 32;
	public final static int TYPE_XOR = 33;

	public int evaluate(Value[] operands);

	Value[] splitOperands(String exp);
}
