package com.solvovex.kdom;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Element of the kdom tree, a trimmed variant of kXML2's org.kxml2.kdom.Element: a name, a
 * namespace, attributes and the children held by Node.
 */
public class Element extends Node {

	private String m_namespace;
	private String m_name;
	/** Each entry is {namespace, name, value}. */
	private Vector<String[]> m_attributes = new Vector<String[]>();
	/** The Element or Document holding this element, null while detached. */
	Node m_parent;

	Element(String p_namespace, String p_name) {
		m_namespace = (p_namespace == null) ? "" : p_namespace; //$NON-NLS-1$
		m_name = p_name;
	}

	public String getName() {
		return m_name;
	}

	public String getNamespace() {
		return m_namespace;
	}

	/**
	 * @param p_namespace
	 * null matches any namespace.
	 * @return the value, or null when there is no such attribute.
	 */
	public String getAttributeValue(String p_namespace, String p_name) {
		String[] v_attr;
		for (int i = 0; i < m_attributes.size(); i++) {
			v_attr = m_attributes.elementAt(i);
			if (v_attr[1].equals(p_name) && ((p_namespace == null) || p_namespace.equals(v_attr[0]))) {
				return v_attr[2];
			}
		}
		return null;
	}

	/**
	 * Replaces the value of an existing attribute or adds a new one. A null namespace is "".
	 */
	public void setAttribute(String p_namespace, String p_name, String p_value) {
		if (p_namespace == null) {
			p_namespace = ""; //$NON-NLS-1$
		}
		String[] v_attr;
		for (int i = 0; i < m_attributes.size(); i++) {
			v_attr = m_attributes.elementAt(i);
			if (v_attr[1].equals(p_name) && p_namespace.equals(v_attr[0])) {
				v_attr[2] = p_value;
				return;
			}
		}
		m_attributes.addElement(new String[] {p_namespace, p_name, p_value});
	}

	/**
	 * @return the parent element, or null for the document's root element and for a detached
	 * element, so the root is never taken for an element.
	 */
	public Element getParent() {
		return (m_parent instanceof Element) ? (Element) m_parent : null;
	}

	/**
	 * @return the Document holding this element, or the topmost element when detached.
	 */
	public Node getRoot() {
		Node v_node = this;
		while ((v_node instanceof Element) && (((Element) v_node).m_parent != null)) {
			v_node = ((Element) v_node).m_parent;
		}
		return v_node;
	}

	/**
	 * Reads the attributes and children of the START_TAG the parser is on, and moves past the
	 * matching END_TAG.
	 */
	@Override
	void parse(XmlPullParser p_parser) throws IOException, XmlPullParserException {
		for (int i = 0; i < p_parser.getAttributeCount(); i++) {
			setAttribute(p_parser.getAttributeNamespace(i), p_parser.getAttributeName(i),
					p_parser.getAttributeValue(i));
		}
		p_parser.next();
		super.parse(p_parser);
		p_parser.next();
	}

	@Override
	void write(XmlSerializer p_serializer) throws IOException {
		p_serializer.startTag(m_namespace, m_name);
		String[] v_attr;
		for (int i = 0; i < m_attributes.size(); i++) {
			v_attr = m_attributes.elementAt(i);
			p_serializer.attribute(v_attr[0], v_attr[1], v_attr[2]);
		}
		super.write(p_serializer);
		p_serializer.endTag(m_namespace, m_name);
	}
}
