/*
 * Keyed base type whose text defaults to empty; subclasses define release.
 */
package com.alvomex.android.browser.element;

public abstract class BaseItem {
	public String key;

	public String getText() {
		return "";
	};

	public abstract void release();
}
