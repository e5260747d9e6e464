/*
 * A document element whose typed attribute getters read from an owner element. The owner is itself
 * by default, so a delegate or copy can read another element's attributes. It also parses
 * "key:value;..." strings into attributes and turns values into ints or resource ids.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.element.Attribute;
import com.alvomex.android.browser.element.BaseElem;

import java.util.Vector;

public class ExecElement extends BaseElem {
	private ExecElement owner;

	protected ExecElement(ExeDocController canvas, String tag) {
		super(canvas, tag);
		this.owner = this;
	}

	/**
	 * A self-owned original produces a self-owned clone. A delegating one keeps pointing at the
	 * same owner. Attributes are copied by name and value, and the parent reference is shared.
	 */
	public final ExecElement duplicate() {
		ExecElement cloned = new ExecElement(this.document, this.name);
		if (this.owner == this) {
			cloned.owner = cloned;
		} else {
			cloned.owner = this.owner;
		}
		int count = this.attributes.size();
		for (int i = 0; i < count; ++i) {
			Attribute attr = (Attribute)this.attributes.get(i);
			cloned.setAttribute(attr.name, attr.getValue());
		}
		cloned.parent = this.parent;
		return cloned;
	}

	// Parses "key:value;key:value" pairs into attributes.
	protected void urlEncode(String urlString) {
		Vector urlData = new Vector(4);
		int startIndex = 0;
		int endIndex = -1;
		endIndex = urlString.indexOf(';', startIndex);
		while (endIndex != -1) {
			// Splitting repeatedly on ';' means "a:1;;b:x:y" yields "a:1", "" and "b:x:y". The key
			// is taken up to the first colon, so b becomes "x:y", and the empty part is skipped
			// for lacking a colon.
			urlData.addElement(urlString.substring(0, endIndex));
			startIndex = endIndex + 1;
			urlString = urlString.substring(startIndex);
			endIndex = urlString.indexOf(';');
		}
		urlData.addElement(urlString);
		int dataCount = urlData.size();
		for (int i = 0; i < dataCount; ++i) {
			int index;
			String pair = (String)urlData.elementAt(i);
			if ((index = pair.indexOf(':')) == -1) continue;
			String key = pair.substring(0, index);
			String value = pair.substring(index + 1);
			this.setAttribute(key, value);
		}
	}

	/**
	 * A value containing "{$" is resolved as an expression and looked up as a resource id. Any
	 * other value is parsed as a plain integer, and -1 is returned when parsing fails.
	 */
	public final int evaluateInt(String value, ContentCallback canvas) {
		int intVal = -1;
		String strVal = null;
		if (value.indexOf("{$") != -1) {
			strVal = this.resolveExpression(value, canvas, null);
			intVal = this.document.findResId(strVal);
		} else {
			try {
				intVal = Integer.parseInt(value);
			} catch (Exception e) {
				intVal = -1;
			}
		}
		return intVal;
	}

	protected final void setOwner(ExecElement owner) {
		this.owner = owner;
	}

	public final String getString(String key) {
		return this.owner.getAttribute(key);
	}

	public final long getLong(String key) {
		return this.owner.getHexColor(key);
	}

	public final int getInt(String key) {
		int intValue = this.owner.getIntAttribute(key);
		return intValue;
	}
}
