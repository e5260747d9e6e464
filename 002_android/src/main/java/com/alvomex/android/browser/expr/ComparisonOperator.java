/*
 * Compares two operands and returns 1 or 0. When either operand is string-kind, their texts are
 * compared with String.equals or compareTo; otherwise their integer values are compared. Operands
 * are split around a one- or two-character symbol and parsed with quoted strings allowed.
 */
package com.alvomex.android.browser.expr;

public final class ComparisonOperator extends ArithmeticOperator {

	protected ComparisonOperator(int posList, int tokenList) {
		super(posList, tokenList);
	}

	public final int evaluate(Value[] operands) {
		boolean result = false;
		try {
			// Text comparison is lexicographic, so 10 against '9' compares "10" with "9", and 10 >
			// '9' gives 0.
			if (operands[0].getKind() == Value.KIND_STRING || operands[1].getKind() == Value.KIND_STRING) {
				switch (type) {
					case TYPE_EQUAL:
						result = operands[0].getText().equals(operands[1].getText());
						break;
					case TYPE_GREATER_THAN:
						result = operands[0].getText().compareTo(operands[1].getText()) > 0;
						break;
					case TYPE_LESS_THAN:
						result = operands[0].getText().compareTo(operands[1].getText()) < 0;
						break;
					case TYPE_GREATER_OR_EQUAL_THAN:
						result = operands[0].getText().compareTo(operands[1].getText()) >= 0;
						break;
					case TYPE_LESS_OR_EQUAL_THAN:
						result = operands[0].getText().compareTo(operands[1].getText()) <= 0;
						break;
					case TYPE_NOT_EQUAL:
						result = !operands[0].getText().equals(operands[1].getText());
						break;
					default:
						throw new RuntimeException("Unknown type: " + type);
				}
			} else {
				switch (type) {
					case TYPE_EQUAL:
						result = (operands[0].toInt() == operands[1].toInt());
						break;
					case TYPE_GREATER_THAN:
						result = (operands[0].toInt() > operands[1].toInt());
						break;
					case TYPE_LESS_THAN:
						result = (operands[0].toInt() < operands[1].toInt());
						break;
					case TYPE_GREATER_OR_EQUAL_THAN:
						result = (operands[0].toInt() >= operands[1].toInt());
						break;
					case TYPE_LESS_OR_EQUAL_THAN:
						result = (operands[0].toInt() <= operands[1].toInt());
						break;
					case TYPE_NOT_EQUAL:
						result = (operands[0].toInt() != operands[1].toInt());
						break;
					default:
						throw new RuntimeException("Unknown type: " + type);
				}

			}

		} catch (Exception e) {
			// Any exception makes the result 0 instead of propagating. One example is a null text
			// from an operand whose parse failed without keeping its text.
			e.printStackTrace();
			result = false;
		}

		return result?1:0;
	}

	public final Value[] splitOperands(String exp) {
		Value[] operands = new Value[2];

		// Two-character symbols skip one more character, so "a<=5" with position 1 gives "a" and
		// "5".
		int offset = 1;
		if (type == Operator.TYPE_NOT_EQUAL || type == Operator.TYPE_GREATER_OR_EQUAL_THAN || type == Operator.TYPE_LESS_OR_EQUAL_THAN)
			offset = 2;

		// The true flag trims each operand and lets a quoted or unparseable one become text.
		operands[0] = ValueParser.parseValue(exp.substring(0, position), true);
		operands[1] = ValueParser.parseValue(exp.substring(offset+position), true);

		return operands;
	}

}
