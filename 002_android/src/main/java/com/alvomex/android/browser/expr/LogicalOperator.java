/*
 * Treats each operand as a boolean that is true only when its toInt() is positive, and returns 1
 * or 0. It splits around the keywords and, or and xor, or takes the single operand of not.
 */
package com.alvomex.android.browser.expr;

public final class LogicalOperator extends ArithmeticOperator {

	protected LogicalOperator(int posList, int tokenList) {
		super(posList, tokenList);
	}

	public final int evaluate(Value[] operands) {
		int result;
		switch (type) {
			case TYPE_AND:
				// The non-short-circuit & and | call toInt on both sides, so both subexpressions
				// are always evaluated; -1 counts as false.
				result = ((operands[0].toInt() > 0) & (operands[1].toInt() > 0))?1:0;
				break;
			case TYPE_OR:
				result = ((operands[0].toInt() > 0) | (operands[1].toInt() > 0))?1:0;
				break;
			case TYPE_NOT:
				result = (operands != null && operands[0].toInt() > 0)?0:1;
				break;
			case TYPE_XOR:
				result = ((operands[0].toInt() > 0) ^ (operands[1].toInt() > 0))?1:0;
				break;
			default:
				throw new RuntimeException("Unknown type: " + type);
		}

		return result;
	}

	public final Value[] splitOperands(String exp) {
		Value[] operands = new Value[2];

		switch (type) {
			case Operator.TYPE_AND:
			case Operator.TYPE_XOR:
				operands[0] = ValueParser.parseValue(exp.substring(0, position), true);
				operands[1] = ValueParser.parseValue(exp.substring(position+3), true);
				break;
			case Operator.TYPE_OR:
				operands[0] = ValueParser.parseValue(exp.substring(0, position), true);
				operands[1] = ValueParser.parseValue(exp.substring(position+2), true);
				break;
			case Operator.TYPE_NOT:
				// Skips "not" plus one more character and drops the last character, so "not(0)"
				// yields "0" and evaluates to 1.
				operands[0] = ValueParser.parseValue(exp.substring(position+4, exp.length()-1), true);
				operands[1] = null;
				break;
			default:
				break;
		}

		return operands;
	}
}
