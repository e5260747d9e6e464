/*
 * Operand interface; the kind decides whether comparisons use text or integers.
 */
package com.alvomex.android.browser.expr;

public interface Value {
	public final static int KIND_UNKNOWN = 0;
	public final static int KIND_INT = 1;
	public final static int KIND_STRING = 2;

	public int toInt();

	public String getText();

	public int getKind();
}
