/*
 * Attribute-name keys for the local identifier and the type attribute.
 */
package com.alvomex.android.browser.exedoc;

public interface AttrDefConstants {
	String ID_LOCAL  = "ID";
	String TYPE_ATTR = "type";
}
