package com.alvomex.android.browser.element;

public final class Attribute extends Element
{
	protected String value;
	
	public Attribute(final String name) {
		super();
		// Starts empty, so getValue never returns null before release.
		value = "";
		this.name = name;
	}
	
	/**
	 * @return the value as an int, or Integer.MAX_VALUE if it is not a number
	 */
	public final int intValue() {
		try {
			return Integer.parseInt(this.value);
		} catch (final NumberFormatException ex) {}
		// Non-numeric text gives Integer.MAX_VALUE, not an exception.
		return Integer.MAX_VALUE;
	}
	
	@Override
	public final String getValue() {
		return value;
	}

	@Override
	public final void release()
	{
		value = null;
		name = null;
	}
}
