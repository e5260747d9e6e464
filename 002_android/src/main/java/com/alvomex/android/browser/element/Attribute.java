/*
 * A named string value, empty until set, whose text is that value; release clears both name and
 * value.
 */
package com.alvomex.android.browser.element;

public final class Attribute extends BaseItem {
	protected String value = "";

	public Attribute(String id) {
		key = id;
	}

	@Override
	public final String getText() {
		return value;
	}

	@Override
	public final void release() {
		value = null;
		key = null;
	}
	
	/**
	 * Returns Integer.MAX_VALUE instead of throwing when the text is not an integer.
	 */
	public final int getIntValue(){
		int result = Integer.MAX_VALUE;
		try {			
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {			
		}		
		return result;
	}
}
