/*
 * Finds the operator at parenthesis depth zero and returns an Operator recording its kind and
 * index. ParsedExpression first uses the contains methods to see which family of symbols appears
 * anywhere. It then calls the logical or comparison scanner, and falls back to the arithmetic
 * scanner when those return null. The returned operator splits the same string at that index, so
 * each scanner's choice fixes which text lands in each operand.
 */
package com.alvomex.android.browser.expr;

public final class ExpressionParser {

	private static final String[] COMPARISON_OPERATORS = new String[] {
		"!=" , "=" , "<" , ">" , "<=" , ">="
	};

	private static final String[] LOGICAL_OPERATORS = new String[] {
			"and", "or", "not", "xor"
	};

	private ExpressionParser() {
	}

	/**
	 * This is a plain substring test at any depth, so a keyword that appears only inside
	 * parentheses still returns true, and parseLogical then returns null for it.
	 */
	protected static boolean containsLogicalOperator(String exp) {
		boolean result = false;
		for (int i = 0 ; i < LOGICAL_OPERATORS.length ; i++) {
			if (exp.indexOf(LOGICAL_OPERATORS[i]) != -1) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Matching '<' or '>' also covers "<=" and ">=". Like the logical check, this ignores
	 * parenthesis depth.
	 */
	protected static boolean containsComparisonOperator(String exp) {
		boolean result = false;
		for (int i = 0 ; i < COMPARISON_OPERATORS.length ; i++) {
			if (exp.indexOf(COMPARISON_OPERATORS[i]) != -1) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Only characters at parenthesis depth zero count, and only the first occurrence of each
	 * symbol is kept, except '-' and '/', where the last one (for '-', the last that is not a sign)
	 * is kept. Priority is '+',
	 * then '-', '*', '/', '%'. For example, "2*3+4" splits at the
	 * '+' (index 3) into "2*3" and "4". Throws when none is found.
	 */
	protected final static Operator parseArithmetic(String exp) {
		int tokenList;
		int posList = -1;
		int posMinus = -1;
		int posDiv = -1;
		int posMod = -1;
		int posMult = -1;
		int stackLevel = 0;
		int expLength = exp.length();

		// A symbol seen while stackLevel is above zero belongs to a nested subexpression and is
		// skipped.
		for (int i = 0 ; i < expLength ; i++) {
			if (exp.charAt(i) == '(') {
				stackLevel ++;
				continue;
			}

			if (exp.charAt(i) == ')') {
				stackLevel --;
				continue;
			}

			if (stackLevel == 0) {
				if (exp.charAt(i) == '+') {
					if (posList == -1)
						posList = i;
				} else if (exp.charAt(i) == '-') {
					// A '-' is recorded only when it follows an operand character, and the last
					// such '-' wins. So "8-2-1" splits at index 3 into "8-2" and "1" and evaluates
					// to 5.
					if (i > 0 && "+-*/%".indexOf(exp.charAt(i - 1)) == -1)
						posMinus = i;
				} else if (exp.charAt(i) == '*') {
					if (posMult == -1)
						posMult = i;
				} else if (exp.charAt(i) == '/') {
					// The last '/' wins, so "20/2/5" splits into "20/2" and "5", giving 2.
					posDiv = i;
				} else if (exp.charAt(i) == '%') {
					if (posMod == -1)
						posMod = i;
				}
			}
		}

		// A minus directly after another operator is a sign, not a subtraction
		if (posList >= 0 ) {
			tokenList = Operator.TYPE_LIST;
		} else if (posMinus >= 0 && posList != posMinus - 1 && posMult != posMinus - 1 && posDiv != posMinus - 1 && posMod != posMinus - 1) {
			tokenList = Operator.TYPE_MINUS;
			posList = posMinus;
		} else if (posMult >= 0) {
			tokenList = Operator.TYPE_MULT;
			posList = posMult;
		} else if (posDiv >= 0) {
			tokenList = Operator.TYPE_DIV;
			posList = posDiv;
		} else if (posMod >= 0) {
			tokenList = Operator.TYPE_MOD;
			posList = posMod;
		} else {
			throw new RuntimeException("Unable to parse expression: " + exp);
		}

		Operator operator = new ArithmeticOperator(posList, tokenList);

		return operator;
	}

	protected final static Operator parseComparison(String exp) {
		int tokenList;
		int posList = -1;
		int posLessOrEqualThan = -1;
		int posGreaterOrEqualThan = -1;
		int posEqual = -1;
		int posGreaterThan = -1;
		int posLessThan = -1;
		int posNotEqual = -1;
		int stackLevel = 0;
		int expLength = exp.length();

		for (int i = 0 ; i < expLength ; i++) {
			if (exp.charAt(i) == '(') {
				stackLevel ++;
				continue;
			}

			if (exp.charAt(i) == ')') {
				stackLevel --;
				continue;
			}

			if (stackLevel == 0) {
				// Two-character symbols are tested before their one-character prefixes, and i++
				// skips the '=', so "<=" never also registers '<' or '='.
				if (exp.charAt(i) == '!' && exp.charAt(i + 1) == '=') {
					if (posNotEqual == -1)
						posNotEqual = i;
					i++;
				} else if (exp.charAt(i) == '<' && exp.charAt(i + 1) == '=') {
					if (posLessOrEqualThan == -1)
						posLessOrEqualThan = i;
					i++;
				} else if (exp.charAt(i) == '>' && exp.charAt(i + 1) == '=') {
					if (posGreaterOrEqualThan == -1)
						posGreaterOrEqualThan = i;
					i++;
				} else if (exp.charAt(i) == '<') {
					if (posLessThan == -1) {
						posLessThan = i;
					}
				} else if (exp.charAt(i) == '>') {
					if (posGreaterThan == -1) {
						posGreaterThan = i;
					}
				} else if (exp.charAt(i) == '=') {
					if (posEqual == -1) {
						posEqual = i;
					}
				}
			}
		}

		// A lone '<' or '>' outranks '=', which outranks the two-character symbols. For example,
		// "a>=b" sets only posGreaterOrEqualThan, so it is typed TYPE_GREATER_OR_EQUAL_THAN at
		// index 1.
		if (posLessThan >= 0) {
			tokenList = Operator.TYPE_LESS_THAN;
		} else if (posGreaterThan >= 0) {
			tokenList = Operator.TYPE_GREATER_THAN;
		} else if (posEqual >= 0) {
			tokenList = Operator.TYPE_EQUAL;
		} else if (posNotEqual >= 0) {
			tokenList = Operator.TYPE_NOT_EQUAL;
		} else if (posLessOrEqualThan >= 0) {
			tokenList = Operator.TYPE_LESS_OR_EQUAL_THAN;
		} else if (posGreaterOrEqualThan >= 0) {
			tokenList = Operator.TYPE_GREATER_OR_EQUAL_THAN;
		} else {
			// If no symbol sits at depth zero, as in "(a=b)+1", null lets ParsedExpression parse
			// the string as arithmetic, splitting at the '+'.
			return null;
		}

		if (posLessThan >= 0 ) {
			posList = posLessThan;
		} else if (posGreaterThan >= 0) {
			posList = posGreaterThan;
		} else if (posEqual >= 0) {
			posList = posEqual;
		} else if (posNotEqual >= 0) {
			posList = posNotEqual;
		} else if (posLessOrEqualThan >= 0) {
			posList = posLessOrEqualThan;
		} else if (posGreaterOrEqualThan >= 0) {
			posList = posGreaterOrEqualThan;
		}

		Operator operator = new ComparisonOperator(posList, tokenList);

		return operator;
	}

	protected final static Operator parseLogical(String exp) {
		int tokenList = -1;
		int posList = -1;
		int posAnd = -1;
		int posOr = -1;
		int posXOr = -1;
		int posNot = -1;
		int stackLevel = 0;
		int expLength = exp.length();

		for (int i = 0 ; i < expLength ; i++) {
			if (exp.charAt(i) == '(') {
				stackLevel ++;
				continue;
			}

			if (exp.charAt(i) == ')') {
				stackLevel --;
				continue;
			}

			if (stackLevel == 0) {
				// Each keyword match skips its remaining letters, so the "or" inside "xor" is
				// never seen on its own.
				if (exp.startsWith("and", i)) {
					if (posAnd == -1)
						posAnd = i;
					i = i + 2;
				} else if (exp.startsWith("or", i)) {
					if (posOr == -1)
						posOr = i;
					i = i + 1;
				} else if (exp.startsWith("not", i)) {
					if (posNot == -1)
						posNot = i;
					i = i + 2;
				} else if (exp.startsWith("xor", i)) {
					if (posXOr == -1)
						posXOr = i;
					i = i + 2;
				}
			}
		}

		// Among and, or and xor, the one whose first occurrence comes latest is chosen, so "a and
		// b or c" splits at "or" into "a and b" and "c". The not keyword is used only when none of
		// the three appears.
		if (posAnd >= 0 && posAnd > posOr && posAnd > posXOr) {
			tokenList = LogicalOperator.TYPE_AND;
			posList = posAnd;
		} else if (posOr >= 0 && posOr > posXOr && posOr > posAnd) {
			tokenList = LogicalOperator.TYPE_OR;
			posList = posOr;
		} else if (posXOr >= 0 && posXOr > posOr && posXOr > posAnd) {
			tokenList = LogicalOperator.TYPE_XOR;
			posList = posXOr;
		} else if (posNot >= 0) {
			tokenList = LogicalOperator.TYPE_NOT;
			posList = posNot;
		} else {
			// After a null here the caller goes straight to the arithmetic scanner, not to the
			// comparison scanner.
			return null;
		}

		Operator operator = new LogicalOperator(posList, tokenList);

		return operator;
	}

}
