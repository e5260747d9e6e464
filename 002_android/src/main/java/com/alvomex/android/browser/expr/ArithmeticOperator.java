/*
 * Applies a binary integer operation to two operands cut out of an expression string at a stored
 * character index. The comparison and logical operators extend this class and reuse its position
 * and type fields.
 */
package com.alvomex.android.browser.expr;

public class ArithmeticOperator implements Operator {

	protected int position;
	protected int type;

	protected ArithmeticOperator(int position, int type) {
		this.type = type;
		this.position = position;
	}

	/**
	 * Uses Java int arithmetic: division truncates toward zero, a zero divisor throws
	 * ArithmeticException, and overflow wraps.
	 */
	public int evaluate(Value[] operands) {
		int result = 0;

		switch (type) {
			case TYPE_LIST:
				result = operands[0].toInt() + operands[1].toInt();
				break;
			case TYPE_DIV:
				result = operands[0].toInt() / operands[1].toInt();
				break;
			case TYPE_MOD:
				result = operands[0].toInt() % operands[1].toInt();
				break;
			case TYPE_MINUS:
				result = operands[0].toInt() - operands[1].toInt();
				break;
			case TYPE_MULT:
				result = operands[0].toInt() * operands[1].toInt();
				break;
			default:
				throw new RuntimeException("Unknown type: " + type);
		}

		return result;
	}

	public Value[] splitOperands(String exp) {
		Value[] operands = new Value[2];
		// These operators are one character wide, so the right operand starts at position+1. The
		// false flag makes the parser drop every space and tab and read no quoted strings.
		operands[0] = ValueParser.parseValue(exp.substring(0, position), false);
		operands[1] = ValueParser.parseValue(exp.substring(position+1), false);
		return operands;
	}

}
