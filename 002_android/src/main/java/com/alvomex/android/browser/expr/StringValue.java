/*
 * Holds literal text, such as a quoted operand. As a number it is 1 when non-empty and 0 when
 * empty or null.
 */
package com.alvomex.android.browser.expr;

public final class StringValue implements Value {

	private String text;

	protected StringValue(String text) {
		this.text = text;
	}

	public final int toInt() {
		return (text != null && !text.equals("")) ? 1 : 0;
	}

	public final String getText() {
		return text;
	}

	public final int getKind() {
		return Value.KIND_STRING;
	}
}
