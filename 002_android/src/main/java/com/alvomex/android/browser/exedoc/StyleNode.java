/*
 * An element whose typed getters read attributes from a root node. The root is the node itself
 * unless setRoot or copy points it elsewhere, so copies share one attribute source. evalInt turns
 * a token into an int, and urlEncode loads semicolon-separated 'name:value' pairs as attributes.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

import com.alvomex.android.browser.element.Attribute;
import com.alvomex.android.browser.element.Element;

public class StyleNode extends Element {
	
	private StyleNode root;

	protected StyleNode(ExeDocController controller, final String name) {
		super (controller, name);
		root = this;
	}
	
	public final int evalInt(String token, VariableListener listener) {
		int val;
		// Tokens containing '{$' are evaluated and looked up as a resource id. Other tokens must
		// be plain integers, and anything that fails to parse gives -1.
		if (token.indexOf("{$") != -1) {
			token = evaluate(token, listener, (Element) null);
			val = context.findResourceId(token);
		} else {
			val = -1;
			try {
				val = Integer.parseInt(token);
			} catch (Exception e) {}
		}
		return val;
	}
	
	public final StyleNode copy() {
		StyleNode copy = new StyleNode(context, key);
		// A node that is its own root gives the copy itself as root; a node reading from another
		// root keeps that root in the copy.
		if (root == this)
			copy.root = copy;
		else
			copy.root = root;
			
		int count = attributes.size();
		for (int i = 0; i < count; i++) {
			Attribute a = (Attribute) attributes.itemAt(i);
			copy.setAttribute(a.key, a.getText());
		}
		
		copy.parent = this.parent;
		
		return copy;
	}
	
	public final String getString(String name) {
		return root.getAttribute(name);
	}
	
	public final long getLong(String name) {
		return root.getColorAttribute(name);
	}
	
	public final int getInt(String name) {
		return root.getIntAttribute(name);
	}
	
	protected final void setRoot(StyleNode root) {
		this.root = root;
	}

	protected void urlEncode(String href) {
		Vector params = new Vector(4);

		int pos = href.indexOf(';');
		String param = href;
		// 'a:1;b:2;c' yields a=1 and b=2; 'c' has no colon and is skipped. A value keeps any later
		// colons.
		while (pos != -1) {
			params.addElement(param.substring(0, pos));
			param = param.substring(pos + 1);
			pos = param.indexOf(';');
		}
		params.addElement(param);

		for (int i = 0; i < params.size(); i++) {
			param = (String) params.elementAt(i);

			pos = param.indexOf(':');
			if (pos != -1) {
				String paramName = param.substring(0, pos);
				String paramValue = param.substring(pos + 1);
				setAttribute(paramName, paramValue);
			}
		}
	}
}
