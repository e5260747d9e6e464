/*
 * Turns an operand string into a Value. It normalises whitespace and peels one enclosing pair of
 * parentheses, then tries an empty or quoted string, then an integer literal. Otherwise it builds
 * a ParsedExpression, which calls back here for each operand. requireParenthesis chooses between
 * removing all spaces and tabs with no strings allowed, and trimming with string literals allowed.
 */
package com.alvomex.android.browser.expr;

public final class ValueParser {

	private ValueParser() {
	}

	protected final static Value parseValue(String exp_orig, boolean requireParenthesis) {
		Value value;
		String exp;
		String expression;

		if (!requireParenthesis) {
			if (exp_orig.indexOf(' ') != -1 || exp_orig.indexOf('\t') != -1) {
				StringBuffer buffer = new StringBuffer(exp_orig.length());
				for (int i = 0 ; i < exp_orig.length() ; i++) {
					char c = exp_orig.charAt(i);
					if (c != ' ' && c != '\t')
						buffer.append(c);
				}
				expression = buffer.toString();
			} else {
				expression = exp_orig;
			}
		} else {
			expression = exp_orig.trim();
		}

		exp = stripEnclosingParens(expression);

		try {
			if (requireParenthesis) {
				int length = exp.length();

				if (length == 0)
					return new StringValue("");

				// A quote must open and close the text with no other quote inside, so "'ab'" gives
				// ab, while "'a'b'" is parsed as an expression.
				if (exp.charAt(0) == '\'' && exp.charAt(length - 1) == '\'' && exp.indexOf("'", 1) == length - 1) {
					return new StringValue(exp.substring(1, length - 1));
				}
			}

			int value2 = Integer.valueOf(exp).intValue();
			return new IntValue(value2);
		} catch (NumberFormatException e) {
			// not a number, parse it as an expression below
		}

		// A sign before a non-digit becomes a multiplication: "-(2+3)" becomes "-1*(2+3)", which
		// splits at the '*' and gives -5.
		if (exp.length() >= 2 && exp.charAt(0) == '-' && (!Character.isDigit(exp.charAt(1)))) {
			exp = "-1*" + exp.substring(1);
		}

		value = new ParsedExpression(exp, requireParenthesis);

		return value;
	}

	/**
	 * Removes one outer '(' and ')' only when no operator symbol or and/or/xor keyword sits at
	 * depth zero. So "(1+2)" becomes "1+2", but "(1)+(2)" is kept. Each call strips at most one
	 * layer.
	 */
	private static String stripEnclosingParens(String exp) {
		String expression;
		int stackLevel = 0;
		boolean isExpression = false;
		for (int i = 0 ; i < exp.length() ; i++) {
			if (exp.charAt(i) == '(') {
				stackLevel ++;
			} else if (exp.charAt(i) == ')') {
				stackLevel --;
			}

			if (stackLevel == 0) {
				if (exp.charAt(i) == '+') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '-') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '*') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '/') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '^') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '%') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '=') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '>') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '<') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '>' && exp.charAt(i + 1) == '=') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '<' && exp.charAt(i + 1) == '=') {
					isExpression = true;
					break;
				}

				if (exp.charAt(i) == '!' && exp.charAt(i + 1) == '=') {
					isExpression = true;
					break;
				}

				if (exp.startsWith("and", i)) {
					isExpression = true;
					break;
				}

				if (exp.startsWith("xor", i)) {
					isExpression = true;
					break;
				}

				if (exp.startsWith("or", i)) {
					isExpression = true;
					break;
				}
			}
		}

		if (!isExpression && exp.length() > 0) {
			int firstEnclosingParen = 0;
			int secondEnclosingParen = 0;

			if (exp.charAt(0) == '(')
				firstEnclosingParen = 1;

			if (exp.charAt(exp.length() - 1) == ')')
				secondEnclosingParen = 1;

			int stripedEnclosingParens = Math.min(firstEnclosingParen, secondEnclosingParen);
			if (stripedEnclosingParens > 0) {
				expression = exp.substring(0, exp.length() - stripedEnclosingParens).substring(stripedEnclosingParens);
			} else {
				expression = exp;
			}
		} else {
			expression = exp;
		}

		return expression;
	}
}
