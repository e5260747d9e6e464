package com.solvovex.minixpath;

import com.solvovex.kdom.Element;
import com.solvovex.kdom.Node;

import java.util.Vector;

/**
 * One location step of a mini XPath expression, as split by XPathExpression: "/" (the document),
 * "name", "*", ".", "..", "@attr", each optionally led by "//" (descendant) and followed by
 * predicates in brackets, which Predicate applies. One instance is reused for every step.
 */
class XPathLocationStep extends Predicate {

	private boolean m_isRoot;
	private boolean m_isDescendant;
	private String m_nodeTest;
	private Vector m_predicates = new Vector();

	/**
	 * Reads a step such as "item[@id='2'][1]" or "//item". A "]" inside quotes does not close a
	 * predicate.
	 */
	final void parseLocationStep(String p_step) {
		String v_step = p_step.trim();
		m_predicates.removeAllElements();
		m_isRoot = v_step.equals("/"); //$NON-NLS-1$
		m_isDescendant = !m_isRoot && v_step.startsWith("//"); //$NON-NLS-1$
		if (m_isDescendant) {
			v_step = v_step.substring(2);
		}
		int v_start = v_step.indexOf('[');
		m_nodeTest = ((v_start == -1) ? v_step : v_step.substring(0, v_start)).trim();
		int v_end;
		char v_quote;
		char v_char;
		while (v_start != -1) {
			v_end = v_start + 1;
			v_quote = 0;
			while ((v_end < v_step.length()) && ((v_quote != 0) || (v_step.charAt(v_end) != ']'))) {
				v_char = v_step.charAt(v_end);
				if (v_quote != 0) {
					if (v_char == v_quote) {
						v_quote = 0;
					}
				} else if ((v_char == '\'') || (v_char == '"')) {
					v_quote = v_char;
				}
				v_end++;
			}
			m_predicates.addElement(v_step.substring(v_start + 1, v_end));
			v_start = v_step.indexOf('[', v_end);
		}
	}

	/**
	 * Applies the step to one context node. Results are Nodes, or Strings for an "@attr" step.
	 * The predicates run on the whole result in document order, so "//item[2]" is the second
	 * item of the document.
	 *
	 * @return a new vector, empty when nothing matches.
	 */
	final Vector getResult(Node p_contextNode) {
		Vector v_res = new Vector();
		if (m_isRoot) {
			v_res.addElement((p_contextNode instanceof Element) ? ((Element) p_contextNode).getRoot() : p_contextNode);
			return v_res;
		}
		addMatches(p_contextNode, v_res);
		for (int i = 0; i < m_predicates.size(); i++) {
			v_res = doPredicate(v_res, (String) m_predicates.elementAt(i));
		}
		return v_res;
	}

	/**
	 * Adds what the node test selects from p_node, then, for a descendant step, recurses into the
	 * child elements, so ".", "@attr" and ".." apply to p_node itself and names to its children.
	 */
	private void addMatches(Node p_node, Vector p_res) {
		boolean v_isChildTest = false;
		if (m_nodeTest.startsWith("@")) { //$NON-NLS-1$
			if (p_node instanceof Element) {
				String v_value = ((Element) p_node).getAttributeValue(null, m_nodeTest.substring(1));
				if (v_value != null) {
					p_res.addElement(v_value);
				}
			}
		} else if (m_nodeTest.equals(".")) { //$NON-NLS-1$
			p_res.addElement(p_node);
		} else if (m_nodeTest.equals("..")) { //$NON-NLS-1$
			if (p_node instanceof Element) {
				Element v_elem = (Element) p_node;
				// The root element's parent is the document, which getParent does not give.
				Node v_parent = (v_elem.getParent() != null) ? v_elem.getParent() : v_elem.getRoot();
				if (v_parent != v_elem) {
					p_res.addElement(v_parent);
				}
			}
		} else {
			v_isChildTest = true;
		}
		Object v_child;
		for (int i = 0; i < p_node.getChildCount(); i++) {
			v_child = p_node.getChild(i);
			if (v_child instanceof Element) {
				if (v_isChildTest && (m_nodeTest.equals("*") || m_nodeTest.equals(((Element) v_child).getName()))) { //$NON-NLS-1$
					p_res.addElement(v_child);
				}
				if (m_isDescendant) {
					addMatches((Node) v_child, p_res);
				}
			}
		}
	}

	final void destroy() {
		m_predicates.removeAllElements();
		m_nodeTest = null;
	}
}
