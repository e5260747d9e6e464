/*
 * A node of a document tree holding a shared controller, a parent link, a lazily created child
 * list and a keyed attribute list. Tree operations keep each child's parent link set and search
 * depth-first on the ID attribute. evaluate expands index(...), {$...}, count(...) and
 * sub-string(...) placeholders using controller variables, menu-helper system variables and XPath
 * queries that selectNodes runs over the controller's XML documents. release tears the subtree
 * down, leaving the element unusable.
 */
package com.alvomex.android.browser.element;

import com.alvomex.android.browser.exedoc.ExeDocController;
import com.alvomex.android.browser.exedoc.SysVariableResolver;
import com.alvomex.android.browser.exedoc.VariableListener;
import com.alvomex.android.browser.exedoc.XmlDataSource;

import java.nio.charset.Charset;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Element extends BaseItem {
	/**
	 * Supplies variables, the menu helper, named objects and XML documents.
	 */
	public ExeDocController context;
	public ElementList children;
	protected ElementList attributes;
	public Element parent;

	public Element(ExeDocController ctx, String id) {
		this.context = ctx;
		attributes = new ElementList();
		key = id;
	}

	/**
	 * Children are released recursively before the lists and links are dropped; each child is cast
	 * to Element.
	 */
	@Override
	public void release() {
		if (children != null) {
			for (int i = 0, size = children.size(); i < size; i++) {
				Element obj = (Element) children.getItem(i);
				obj.release();
			}
			children.removeAllElements();
			children = null;
		}
		if (attributes != null) {
			attributes.releaseAll();
			attributes = null;
		}
		context = null;
		parent = null;
		key = null;
	}

	public boolean acceptsChildren() {
		return false;
	}

	/**
	 * Because of moveToEnd, re-adding an existing child moves it last instead of duplicating it.
	 */
	public void addChild(Element item) {
		if (children == null) {
			children = new ElementList();
		}
		item.parent = this;
		children.moveToEnd(item);
	}

	/**
	 * elem takes the position of before, which shifts right. With no children or no before, elem
	 * is appended, and an unknown before also appends it. An element that is already a child stays
	 * where it is.
	 */
	public final void insertBefore(Element elem, Element before) {
		if (children != null && before != null) {
			try {
				if (children.contains(elem)) {
					throw new Exception("insertbefore the object existing "
							+ elem);
				} else {
					elem.parent = this;
					int index = children.indexOf(before);
					if (index != -1) {
						children.insertElementAt(elem, index);
					} else {
						children.moveToEnd(elem);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			this.addChild(elem);
		}
	}

	public void prepare(VariableListener nc) {
	}

	public void setAttribute(String name, String value) {
		Attribute attr = (Attribute) attributes.findByKey(name);
		if (attr == null) {
			attr = new Attribute(name);
			attributes.addOrReplace(attr);
		}
		attr.value = value;
	}

	public final String getAttribute(String name) {
		BaseItem attr = attributes.findByKey(name);
		return attr != null ? attr.getText() : "";
	}

	public boolean isSelectable() {
		return false;
	}

	/**
	 * Gives -1 when the attribute is missing and Integer.MAX_VALUE when its text is not an
	 * integer.
	 */
	public final int getIntAttribute(String name) {
		Attribute attr = (Attribute) attributes.findByKey(name);
		return attr != null ? attr.getIntValue() : -1;
	}

	// Hex colour; values of six digits or fewer get an opaque alpha channel.
	public final long getColorAttribute(String name) {
		// For example ff0000 becomes 0xffff0000, 80ff0000 stays 0x80ff0000, and a missing or
		// non-hex value leaves -1.
		long value = -1;
		Attribute attr = (Attribute) attributes.findByKey(name);
		try {
			value = attr != null ? attr.value.length() > 6 ? Long.parseLong(
					attr.value, 16) : Long.parseLong(attr.value, 16)
					| 0xff000000L : -1;
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Pre-order search: this element is tested before its children and the first match wins; a
	 * blank id returns null.
	 */
	public final Element findElement(String id) {
		Element elem = null;
		if (id.trim().equals("")) {
			return elem;
		}
		if (id.equals(this.getAttribute("ID"))) {
			return this;
		}
		if (this.hasChildren()) {
			for (int i = 0, size = children.size(); i < size; i++) {
				Element child = (Element) children.getItem(i);
				elem = child.findElement(id);
				if (elem != null) {
					return elem;
				}
			}
		}
		return elem;
	}

	/**
	 * Needs a parent; gives null for the last child.
	 */
	public final BaseItem getNextSibling() {
		ElementList list = parent.children;
		BaseItem elem = null;
		int index = list.indexOf(this);
		if (index < list.size() - 1) {
			elem = list.getItem(index + 1);
		}
		return elem;
	}

	public final BaseItem getPreviousSibling() {
		ElementList list = parent.children;
		BaseItem elem = null;
		int index = list.indexOf(this);
		if (index - 1 >= 0) {
			elem = list.getItem(index - 1);
		}
		return elem;
	}

	public final boolean hasChildren() {
		return children != null && children.size() > 0;
	}

	/**
	 * Each $name runs up to the next operator, bracket, quote or space, so a$x+1 becomes a, the
	 * value of x, then +1. System variable names go to the menu helper and all others to the
	 * controller. Only the unread remainder is rescanned, and a trailing lone $ stays.
	 */
	protected final String resolveVariables(String v, VariableListener nc) {
		StringBuffer buffer = new StringBuffer("");
		int index = -1;
		while ((index = v.indexOf("$")) != -1
				&& index + 1 < v.length()) {
			int endIndex = findExpressionEnd(v, index + 1);
			String variableName = v.substring(index + 1, endIndex);
			String variableValue = SysVariableResolver
					.isSystemVariable(variableName) ? context.getMenuHelper()
					.getValue(variableName, nc) : context.getVariableValue(
					variableName, nc);
			buffer.append(v.substring(0, index)).append(variableValue);
			if (endIndex < v.length()) {
				v = v.substring(endIndex);
			} else {
				v = "";
			}
		}
		return buffer.append(v).toString();
	}

	/**
	 * index(name) becomes the named object's index attribute, after $ variables in the name are
	 * resolved, so a[index(list)] gives a[3] when that index is 3. An unknown name inserts nothing
	 * and logs a message. An index( without a closing bracket ends the loop and leaves the rest as
	 * is.
	 */
	protected final String resolveIndex(String v, VariableListener nc) {
		StringBuffer buffer = new StringBuffer("");
		int index = -1;
		while ((index = v.indexOf("index(")) != -1) {
			int endIndex = v.indexOf(")", index + "index(".length());
			if (endIndex == -1 || index + 1 >= v.length()) {
				break;
			}
			String varName = resolveVariables(v.substring(index
					+ "index(".length(), endIndex), nc);
			String indexValue = "";
			Element item = null;
			if (context.namedObjects != null) {
				item = (Element) context.namedObjects.get(varName);
			}
			if (item != null) {
				indexValue = item.getAttribute("index");
				if (nc != null) {
					item.prepare(nc);
				}
			} else {
				System.out
						.println(" ******* BaseElem.resoluteXIndex ATTENTION var name = "
								+ varName + " not exsite");
			}
			buffer.append(v.substring(0, index)).append(indexValue);
			if (endIndex < v.length()) {
				v = v.substring(endIndex + 1);
			} else {
				System.out
						.println(" ******* BaseElem.resoluteXIndex ATTENTION var name = "
								+ varName + " not exsite");
				v = "";
			}
		}
		return buffer.append(v).toString();
	}

	/**
	 * Gives the position of the first delimiter from index on, or the length if none follows.
	 */
	private static int findExpressionEnd(String t, int index) {
		int i = index;
		for (; i < t.length()
				&& "+-*/)([]=! ><'{}".indexOf(t.charAt(i)) == -1; i++)
			;
		return i;
	}

	/**
	 * Letters and digits are kept; every other character becomes % plus the two-digit hex code of
	 * each of its UTF-8 bytes, so " " becomes "%20".
	 */
	private static String urlEncode(String s) {
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ss = s.charAt(i);
			if ((ss >= '0' && ss <= '9') || (ss >= 'A' && ss <= 'Z')
					|| (ss >= 'a' && ss <= 'z')) {
				value.append(ss);
			} else {
				int cp = s.codePointAt(i);
				byte[] bytes = new String(Character.toChars(cp)).getBytes(Charset.forName("UTF-8"));
				for (int j = 0; j < bytes.length; j++) {
					value.append("%").append(String.format("%02x", bytes[j] & 0xff));
				}
				// Skips the low surrogate so a supplementary character is encoded once.
				i += Character.charCount(cp) - 1;
			}
		}
		return value.toString();
	}

	// Replaces {$...}, count(...) and sub-string(...) placeholders until none is left.
	public final String evaluate(String t, VariableListener nc, Node nodeContext) {
		String v = t;
		if (v.indexOf("index(") != -1) {
			v = resolveIndex(v, nc);
		}
		if (v.indexOf("{$") != -1
				|| v.indexOf("count(") != -1
				|| v.indexOf("sub-string(") != -1) {
			int startIndex = -1;
			int endIndex = -1;
			StringBuffer spvv = new StringBuffer();
			int tempIndex = -1;
			int tempStrLenth = "{$".length();
			while (true) {
				endIndex = -1;
				// Each pass rescans from the start; {$ wins, then count(, then sub-string(,
				// regardless of position.
				startIndex = v.indexOf("{$");
				if (startIndex == -1
						&& ((tempIndex = v.indexOf("count(")) == -1)
						&& ((tempIndex = v.indexOf("sub-string(")) == -1)) {
					break;
				}
				if (startIndex != -1) {
					endIndex = v.indexOf("}", startIndex + "{$".length());
				} else {
					startIndex = tempIndex;
					// Brackets are counted so endIndex lands on the matching ')', and count(a(b))
					// yields the argument a(b). If the brackets are unmatched, endIndex stays -1
					// and the loop stops with that placeholder unreplaced.
					int count = 1;
					tempStrLenth = v.startsWith("count(", tempIndex) ? "count("
							.length() : "sub-string(".length();
					int tempNIndex = startIndex + tempStrLenth - 1;
					while (tempNIndex + 1 < v.length() && count > 0) {
						tempNIndex++;
						if (v.charAt(tempNIndex) == '(') {
							count++;
						} else if (v.charAt(tempNIndex) == ')') {
							count--;
						}
					}
					if (count == 0) {
						endIndex = tempNIndex;
					}
				}
				if (endIndex == -1) {
					break;
				}
				int sCount = -1;
				int eCount = -1;
				if (startIndex != -1 && endIndex != -1) {
					String keyv = v.substring(startIndex + tempStrLenth,
							endIndex);
					String spv = "";
					// The argument splits at its first two commas into start, end and text. The
					// text is evaluated recursively and end is clamped to its length, so
					// sub-string(1,3,hello) gives el. A bad number leaves a bound at -1 and an
					// empty result.
					if (tempStrLenth == "sub-string(".length()) {
						try {
							int tempSIndex = keyv.indexOf(',');
							sCount = Integer.parseInt(keyv.substring(0,
									tempSIndex));
							int eStartIndex = tempSIndex + 1;
							tempSIndex = keyv.indexOf(',', eStartIndex);
							eCount = Integer.parseInt(keyv.substring(
									eStartIndex, tempSIndex));
							keyv = keyv.substring(tempSIndex + 1);
							keyv = evaluate(keyv, nc, nodeContext);
							if (eCount > keyv.length()) {
								eCount = keyv.length();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (tempStrLenth == "sub-string(".length()) {
						spv = sCount != -1 && eCount != -1 ? keyv.substring(sCount, eCount) : "";
					} else if (SysVariableResolver.isSystemVariable(keyv)) {
						spv = context.getMenuHelper().getValue(keyv, nc);
					} else if (keyv.startsWith("XPath:")
							|| tempStrLenth == "count(".length()) {
						String nkeyv = tempStrLenth == "count(".length() ? keyv
								: keyv.substring("XPath:".length());
						// count yields the node count, 0 when nothing matches; XPath: yields the
						// first node's text, empty when nothing matches.
						NodeList nodes = selectNodes(nkeyv, nc, nodeContext);
						if (nodes != null && nodes.getLength() > 0) {
							if (tempStrLenth == "count(".length()) {
								spv = String.valueOf(nodes.getLength());
							} else {
								spv = nodes.item(0) instanceof Node ? nodes
										.item(0).getTextContent() : "";
							}
						} else {
							spv = tempStrLenth == "count(".length() ? "0" : "";
						}
					} else {
						spv = context.getVariableValue(keyv, nc);
					}
					// Inside an http or https URL each inserted value is URL-encoded, so a b
					// becomes a%20b.
					if (v.startsWith("http://") || v.startsWith("https://")) {
						spv = urlEncode(spv);
					}
					// The result is spliced back and rescanned on the next pass, so placeholders
					// inside an inserted value are expanded too.
					spvv.append(v.substring(0, startIndex));
					spvv.append(spv);
					if (endIndex + 1 < v.length()) {
						spvv.append(v.substring(endIndex + 1));
					}
					v = spvv.toString();
					spvv.delete(0, spvv.length());
				}
			}
		}
		return v;
	}

	/**
	 * A document(name) prefix picks that named document and the rest is the query; otherwise the
	 * default document is used if any documents exist. A non-null nodeContext replaces the
	 * document, which is then not loaded. Null comes back when no context node results, when
	 * preparation throws or when the XPath fails.
	 */
	public final NodeList selectNodes(String xpathExp, VariableListener nc,
			Node nodeContext) {
		NodeList nodes = null;
		Node dontext = null;
		XmlDataSource context_xDoc = null;
		String xpathExpression = "";
		try {
			if (xpathExp.startsWith("document(")) {
				int tempIndex = xpathExp.indexOf(")");
				if (tempIndex != -1) {
					String docName = xpathExp.substring(
							"document(".length(), tempIndex);
					xpathExpression = xpathExp.substring(tempIndex + 1);
					if (nodeContext == null && context.documents.get(docName) != null) {
						context_xDoc = (XmlDataSource) context.documents
								.get(docName);
						dontext = context_xDoc.loadDocument(nc);
					}
				}
			} else {
				if (nodeContext == null && context.documents.size() > 0
						&& context.defaultDocument != null) {
					context_xDoc = context.defaultDocument;
					dontext = context_xDoc.loadDocument(nc);
				}
				xpathExpression = xpathExp;
			}
			// $ variables and index(...) are substituted as text before the XPath engine sees the
			// expression.
			xpathExpression = resolveVariables(xpathExpression, nc);
			xpathExpression = resolveIndex(xpathExpression, nc);
			if (nodeContext != null) {
				dontext = nodeContext;
			}
		} catch (Exception e1) {
			dontext = null;
		}
		if (dontext != null) {
			if (context_xDoc != null) {
				// Binding happens only when a document source, not a caller node, supplies the
				// context.
				context_xDoc.bindListener(nc);
			}
			XPath path = XPathFactory.newInstance().newXPath();
			try {
				System.out.println(" \t> getNodeset:" + xpathExpression);
				nodes = (NodeList) path.evaluate(xpathExpression, dontext,
						XPathConstants.NODESET);
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}
		return nodes;
	}

}
