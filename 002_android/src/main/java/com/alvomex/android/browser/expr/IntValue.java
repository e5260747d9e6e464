/*
 * Holds a fixed int whose text is its decimal form, e.g. -5 gives "-5", which text comparisons
 * use.
 */
package com.alvomex.android.browser.expr;

public final class IntValue implements Value {

	private int value;

	protected IntValue(int value) {
		this.value = value;
	}

	public final int toInt() {
		return value;
	}

	public final String getText() {
		return String.valueOf(value);
	}

	public final int getKind() {
		return Value.KIND_INT;
	}
}
