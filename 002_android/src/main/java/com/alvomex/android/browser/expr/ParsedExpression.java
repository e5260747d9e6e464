/*
 * Represents a subexpression. The constructor picks and splits its operator once, and each toInt
 * call evaluates it recursively through the operand values.
 */
package com.alvomex.android.browser.expr;

public final class ParsedExpression implements Value {

	private Operator operator;
	private Value[] operands;
	private String text;

	protected ParsedExpression(String exp, boolean requireParenthesis) {
		operator = null;
		try {
			if (ExpressionParser.containsLogicalOperator(exp)) {
				operator = ExpressionParser.parseLogical(exp);
			} else if (ExpressionParser.containsComparisonOperator(exp)) {
				operator = ExpressionParser.parseComparison(exp);
			}
			if (operator == null) {
				operator = ExpressionParser.parseArithmetic(exp);
			}

			operands = operator.splitOperands(exp);
		} catch (Exception e) {
			// After any parse failure, the text is kept only when requireParenthesis is true. So
			// an unquoted word like abc inside a comparison becomes string-kind with toInt 1;
			// elsewhere it is unknown-kind with toInt 0.
			operator = null;
			if (requireParenthesis) {
				text = exp;
			}
		}
	}

	public final int toInt() {
		if (operator != null) {
			return operator.evaluate(operands);
		}

		return (text != null && !text.equals("")) ? 1 : 0;
	}

	public final String getText() {
		return text;
	}

	public final int getKind() {
		return (text == null) ? Value.KIND_UNKNOWN : Value.KIND_STRING;
	}
}
