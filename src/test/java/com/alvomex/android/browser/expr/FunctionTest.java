/*
 * Tests Function, which parses an expression string; calculate returns a long. The boolean given
 * to the constructor turns on logic mode, in which comparisons and and/or/xor/not yield 1 or 0.
 * The two helpers differ only in that flag.
 */
package com.alvomex.android.browser.expr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Expressions: integer arithmetic, comparisons, logic and quoted strings. */
public class FunctionTest {

	private static long calc(String p_expr) {
		return new Function(p_expr, false).calculate();
	}

	private static long logic(String p_expr) {
		return new Function(p_expr, true).calculate();
	}

	@Test
	public void integerArithmeticKeepsPrecedenceSignsAndParentheses() {
		assertEquals(10, calc("2*3+4"));
		assertEquals(14, calc("2 + 3 * 4"));
		assertEquals(7, calc("10-3"));
		assertEquals(1, calc("7%3"));
		assertEquals(1, calc("7 mod 3"));
		assertEquals(3, calc("7 div 2"));
		// A minus right after an operator is read as a sign, so 3*-2 is -6 and not an error.
		assertEquals(-6, calc("3*-2"));
		assertEquals(-3, calc("-5+2"));
		assertEquals(-5, calc("-(2+3)"));
		assertEquals(9, calc("(1+2)*3"));
	}

	/**
	 * Integer division by zero raises ArithmeticException instead of giving a result.
	 */
	@Test(expected = ArithmeticException.class)
	public void divisionByZeroThrows() {
		calc("1/0");
	}

	@Test
	public void comparisonsLogicAndQuotedStrings() {
		assertEquals(1, logic("5>3 and 2=2"));
		assertEquals(0, logic("5>3 and 2=1"));
		assertEquals(1, logic("1=2 or 2=2"));
		assertEquals(1, logic("1=1 xor 1=2"));
		assertEquals(0, logic("1=1 xor 2=2"));
		assertEquals(0, logic("not(1=1)"));
		assertEquals(1, logic("not(1=2)"));
		assertEquals(1, logic("3<=3"));
		assertEquals(0, logic("3>=4"));
		assertEquals(1, logic("3!=4"));
		assertEquals(1, logic("2+2=4"));
		assertEquals(0, logic("'abc'!='abc'"));
		assertEquals(1, logic("'a b'='a b'"));
		// A quoted operand makes the comparison one of strings.
		assertEquals(1, logic("'10'<'9'"));
		// A quoted string alone counts as true only when it is not empty.
		assertEquals(0, logic("''"));
		assertEquals(1, logic("'x'"));
		// An unquoted operand may end in a keyword's first letter.
		assertEquals(1, logic("no='no'"));
		assertEquals(1, logic("a='a'"));
	}

	@Test
	public void andOrTakeAnyPositiveValueAsTrue() {
		assertEquals(1, logic("2 and 1"));
		// -1 or 1 gives 1 because the second operand alone is positive.
		assertEquals(1, logic("-1 or 1"));
	}

	@Test
	public void operatorsOfOneLevelGroupFromTheLeft() {
		assertEquals(-5, calc("2-3-4"));
		assertEquals(2, calc("100/10/5"));
		// 7*3 is 21, and 21%5 is 1, so the result is 100-1 = 99; * and % share a level and group
		// from the left.
		assertEquals(99, calc("100-7*3%5"));
		// 3*-2 is -6, and 2-(-6) is 8.
		assertEquals(8, calc("2-3*-2"));
	}

	@Test
	public void wordOperatorsCountOnlyAsWordsOutsideQuotedText() {
		assertEquals(1, logic("'sand'='sand'"));
		assertEquals(1, logic("'note'='note'"));
		assertEquals(1, logic("'random'='random'"));
		// 'Alexandra' contains 'and', yet the quoted text stays one string and the comparison is
		// false.
		assertEquals(0, logic("'Alexandra'='sand'"));
		assertEquals(1, logic("'mod'>'mob'"));
	}
}
