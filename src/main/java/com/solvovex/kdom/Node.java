package com.solvovex.kdom;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Base of the kdom tree, a trimmed variant of kXML2's org.kxml2.kdom.Node. It holds the ordered
 * children of a Document or Element: each child is either an Element or a String for text.
 */
public abstract class Node {

	/** Type of an Element child, as passed to addChild. */
	public static final int ELEMENT = 2;
	/** Type of a text child, held as a String. */
	public static final int TEXT = 4;

	Vector<Object> m_children = new Vector<Object>();

	/**
	 * Creates a detached element; addChild attaches it.
	 */
	public Element createElement(String p_namespace, String p_name) {
		return new Element(p_namespace, p_name);
	}

	/**
	 * Appends p_child: an Element when p_type is ELEMENT, which then gets this node as parent,
	 * otherwise a String.
	 */
	public void addChild(int p_type, Object p_child) {
		if (p_type == ELEMENT) {
			((Element) p_child).m_parent = this;
		}
		m_children.addElement(p_child);
	}

	public void removeChild(Element p_child) {
		if (m_children.removeElement(p_child)) {
			p_child.m_parent = null;
		}
	}

	public int getChildCount() {
		return m_children.size();
	}

	/**
	 * @return an Element or a String.
	 */
	public Object getChild(int p_index) {
		return m_children.elementAt(p_index);
	}

	/**
	 * @return the text of all descendants in document order, "" when there is none.
	 */
	public String getTextContent() {
		StringBuffer v_sb = new StringBuffer();
		Object v_child;
		for (int i = 0; i < m_children.size(); i++) {
			v_child = m_children.elementAt(i);
			if (v_child instanceof Element) {
				v_sb.append(((Element) v_child).getTextContent());
			} else {
				v_sb.append(v_child);
			}
		}
		return v_sb.toString();
	}

	/**
	 * Replaces the text children by p_value, appended after the element children, which are
	 * kept. A null or empty value only removes the text.
	 */
	public void setNodeValue(String p_value) {
		for (int i = m_children.size() - 1; i >= 0; i--) {
			if (m_children.elementAt(i) instanceof String) {
				m_children.removeElementAt(i);
			}
		}
		if ((p_value != null) && (p_value.length() > 0)) {
			addChild(TEXT, p_value);
		}
	}

	/**
	 * Reads children until the END_TAG or END_DOCUMENT that closes this node, which is left
	 * unconsumed. Comments and processing instructions are dropped.
	 */
	void parse(XmlPullParser p_parser) throws IOException, XmlPullParserException {
		int v_type = p_parser.getEventType();
		while ((v_type != XmlPullParser.END_TAG) && (v_type != XmlPullParser.END_DOCUMENT)) {
			if (v_type == XmlPullParser.START_TAG) {
				Element v_child = createElement(p_parser.getNamespace(), p_parser.getName());
				addChild(ELEMENT, v_child);
				v_child.parse(p_parser);
			} else {
				if (v_type == XmlPullParser.TEXT) {
					addChild(TEXT, p_parser.getText());
				}
				p_parser.next();
			}
			v_type = p_parser.getEventType();
		}
	}

	/**
	 * Writes the children.
	 */
	void write(XmlSerializer p_serializer) throws IOException {
		Object v_child;
		for (int i = 0; i < m_children.size(); i++) {
			v_child = m_children.elementAt(i);
			if (v_child instanceof Element) {
				((Element) v_child).write(p_serializer);
			} else {
				p_serializer.text((String) v_child);
			}
		}
	}
}
