/*
 * Models one node of an element tree that holds named attributes, an ordered child list, a parent
 * link and the ExeDocController it belongs to. Attribute getters fall back to "", -1 or -1L when a
 * name is missing. resolveExpression expands index(...), {$...}, count(...) and sub-string(...)
 * placeholders using the controller's host data, its variables and XPath queries run through
 * evaluateXPath, which in turn rewrites its own $ and index( parts with resolveVariables and
 * resolveIndex. release tears a subtree down recursively and leaves the node unusable.
 */
package com.alvomex.android.browser.element;

import com.alvomex.android.browser.exedoc.ContentCallback;
import com.alvomex.android.browser.exedoc.XmlDocument;
import com.alvomex.android.browser.exedoc.HostData;
import com.alvomex.android.browser.exedoc.ExeDocController;

import java.nio.charset.Charset;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseElem
extends Element
{
	/**
	 * Entries are keyed by name; setAttribute, getIntAttribute and getHexColor cast what getByKey
	 * returns to Attribute.
	 */
	protected ElemList attributes;
	public ExeDocController document;
	public BaseElem parent;
	/**
	 * Created lazily by addChild, so null means no child was ever added; hasChildren treats null
	 * and empty alike.
	 */
	public ElemList children;

	public BaseElem(final ExeDocController document, final String name)
	{
		super();
		children = null;
		parent = null;
		this.document = document;
		attributes = new ElemList();
		this.name = name;
	}

	@Override
	public void release()
	{
		// Children are released depth-first before the list is emptied, so every descendant drops
		// its references too.
		if (children != null) {
			final int size = children.size();
			for (int i = 0; i < size; ++i) {
				((BaseElem)children.getAt(i)).release();
			}
			children.removeAllElements();
			children = null;
		}
		if (attributes != null) {
			attributes.clearAll();
			attributes = null;
		}
		// The node must not be used after this, since its document, parent, name and both lists
		// are cleared.
		document = null;
		parent = null;
		name = null;
	}

	public void addChild(final BaseElem child)
	{
		if (children == null) {
			children = new ElemList();
		}
		// moveToEnd removes an existing occurrence first, so re-adding a current child moves it to
		// the end instead of listing it twice.
		child.parent = this;
		children.moveToEnd(child);
	}

	/**
	 * With no child list yet or a null reference element this falls back to addChild; a reference
	 * element that is not a child also appends at the end.
	 */
	public final void insertBefore(final BaseElem child, final BaseElem beforeElem) {
		if (children != null && beforeElem != null) {
			try {
				// A child already in the list is rejected; the exception is caught and printed
				// below, so the list is unchanged and the caller gets no signal.
				if (children.contains(child)) {
					throw new Exception("insertbefore the object existing " + child);
				}
				child.parent = this;
				final int where;
				if ((where = children.indexOf(beforeElem)) != -1) {
					children.insertElementAt(child, where);
				}
				else {
					children.moveToEnd(child);
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			return;
		}
		addChild(child);
	}

	public void setAttribute(final String attrName, final String attrValue) {
		final BaseElem baseElem = this;
		Attribute attribute;
		// Reuses the Attribute of that name or creates and stores one, so each name appears once
		// and later calls overwrite the value.
		if ((attribute = (Attribute)baseElem.attributes.getByKey(attrName)) == null) {
			attribute = new Attribute(attrName);
			baseElem.attributes.putElement((Element)attribute);
		}
		attribute.value = attrValue;
	}

	public final String getAttribute(final String key) {
		final Element element;
		if ((element = this.attributes.getByKey(key)) != null) {
			return element.getValue();
		}
		return "";
	}

	/**
	 * Missing gives -1 but present and non-numeric gives Integer.MAX_VALUE, so callers can tell
	 * the two apart.
	 */
	public final int getIntAttribute(final String key) {
		final Attribute val;
		if ((val = (Attribute)this.attributes.getByKey(key)) != null) {
			return val.intValue();
		}
		return -1;
	}

	/**
	 * Returns the color hexadecimal attribute converted to a long with alpha (0xaarrggbb);
	 * values of up to six digits get an alpha of 0xff.
	 * @param id  The attribute id
	 * @return    -1 if the attribute is missing or cannot be parsed
	 */
	public final long getHexColor(final String id)
	{
		Attribute attribute = (Attribute)this.attributes.getByKey(id);
		long intColor = -1L;
		if (attribute != null) {
			try
			{
				// More than six hex digits are taken as already carrying alpha, e.g. "80FF0000"
				// gives 0x80FF0000.
				if (attribute.getValue().length() > 6)
				{
					intColor = Long.parseLong(attribute.getValue(),16);
				}
				else
				{
					String value = attribute.getValue();
					long longval = Long.parseLong(value,16);
					// Six or fewer digits are made opaque, e.g. "FF0000" becomes 0xFFFF0000.
					intColor = longval | 0xFF000000L;
				}
			}
			catch (Exception ex)
			{
				// Empty or non-hex text, or more digits than a long holds, ends here as -1.
				intColor = -1L;
			}
		}
		return intColor;
	}
	
	public boolean isCheckable() {
		return false;
	}
	
	public final Element nextSibling() {
		final ElemList list;
		// Requires a parent; the last child yields null.
		final int where = (list = this.parent.children).indexOf(this);
		if (where < list.size() - 1) {
			return list.getAt(where + 1);
		}
		return null;
	}

	public final Element previousSibling() {
		final ElemList list;
		final int where = (list = this.parent.children).indexOf(this);
		// The first child yields null.
		if (where - 1 >= 0) {
			return list.getAt(where - 1);
		}
		return null;
	}

	/**
	 * Searches this element and its descendants for the given "ID" attribute.
	 */
	public final BaseElem findById(final String id)
	{
		if (id.trim().equals("")) {
			return null;
		}
		BaseElem ret;
		if (id.equals(getAttribute("ID"))) {
			return this;
		}
		// Pre-order search: this node first, then each child subtree in list order, returning the
		// first match.
		if (hasChildren()) {
			final int size = children.size();
			for (int i = 0; i < size; ++i) {
				if ((ret = ((BaseElem)children.getAt(i)).findById(id)) != null) {
					return ret;
				}
			}
			return null;
		}
		return null;
	}

	public final boolean hasChildren() {
		return children != null && children.size() > 0;
	}

	/**
	 * Returns the real value to the expression.
	 * @param expression   the expression.
	 * @param node node the XPath parts are evaluated on, or null to use the documents
	 * @return the resolved expression
	 */
	public final String resolveExpression(String expression, final ContentCallback topNote, final Node node) {

		// index(...) calls are expanded first, so their results can feed the placeholders handled
		// below.
		if (expression.indexOf("index(") != -1) {
			expression = resolveIndex( expression, topNote );
		}
		if (expression.indexOf("{$") == -1 && expression.indexOf("count(") == -1
				&& expression.indexOf("sub-string(") == -1) 
			return expression;

		else
		{

			String xpathExp;
			int m = -1;
			int k = -1;
			int countAt = -1;
			int subStringAt = -1;
			int offsetNext = "{$".length();
			final StringBuffer finalResult = new StringBuffer();
			// Each pass replaces the leftmost {$ placeholder, else the first count(, else the
			// first sub-string(, and rebuilds the expression; substituted text is scanned again on
			// the next pass.
			while ((m = expression.indexOf("{$")) != -1 || (countAt = expression.indexOf("count(")) != -1
					|| (subStringAt = expression.indexOf("sub-string(")) != -1) {
				if (m != -1) {
					k = expression.indexOf("}", m + 2);
				}
				else {
					if (countAt != -1) {
						m = countAt;
						offsetNext = "count(".length();
					}
					else {
						m = subStringAt;
						offsetNext = "sub-string(".length();
					}
					// find the ')' matching the opening bracket
					int st = m + offsetNext;
					int openBr = 1;
					// Counts '(' and ')' until the bracket opened by count( or sub-string( is
					// balanced; k is the closing ')'.
					while (st + 1 < expression.length() && openBr > 0) {
						++st;
						if (expression.charAt(st) == 40) {
							++openBr;
						}
						else if (expression.charAt(st) == 41) {
							--openBr;
						}
					}
					k = openBr == 0 ? st : -1;
				}
				// An unclosed placeholder stops the loop, returning the expression with only the
				// substitutions made so far.
				if (m == -1 || k == -1) {
					break;
				}

				xpathExp = expression.substring(m + offsetNext, k);
				int substringfrom = -1;
				int substringto = -1;
				// sub-string takes from,to,expression: "sub-string(0,3,abcdef)" gives from 0, to 3
				// and inner text "abcdef", resolved recursively and cut to "abc".
				if (offsetNext == "sub-string(".length()) {
					try {
						int i = xpathExp.indexOf(44);
						final String strIndexStart = xpathExp.substring(0, i);
						substringfrom = Integer.parseInt(strIndexStart);
						int j = xpathExp.indexOf(44, ++i);
						final String strIndexEnd = xpathExp.substring(i, j);
						substringto = Integer.parseInt(strIndexEnd);
						j = ++j;
						xpathExp = xpathExp.substring(j);
						// to is capped at the length of the inner text before it is resolved.
						if (substringto > xpathExp.length()) {
							substringto = xpathExp.length();
						}
						xpathExp = this.resolveExpression(xpathExp, topNote, node);
					}
					catch (Exception ex) {
						ex.printStackTrace();
						// Malformed indices make the result empty.
						substringfrom = substringto = 0;
					}
				}
				String result = "";
				if (offsetNext == "sub-string(".length()) {
					result = xpathExp.substring(substringfrom, substringto);
				}
				else if (HostData.isHostVariable(xpathExp)) {
					result = this.document.getHostData().getValue(xpathExp, topNote); 
				}
				else if (xpathExp.startsWith("XPath:") || offsetNext == 6) {
					if (offsetNext != 6) {
						xpathExp = xpathExp.substring(6);
					}
					final NodeList nl = evaluateXPath(xpathExp, topNote, node);
					if (nl != null && nl.getLength() > 0) {
						// count yields the number of matched nodes, or "0" when nothing matches;
						// XPath: yields the first node's text, or "" when none.
						if (offsetNext == 6) {
							result = String.valueOf(nl.getLength());
						}
						else if (nl.item(0) instanceof org.w3c.dom.Node) {
							result = nl.item(0).getTextContent();
						}
						else {
							result = "";
						}
					}
					else if (offsetNext == 6) {
						result = "0";
					}
				}
				else {
					result = this.document.getVariableValue(xpathExp, topNote);
				}
				// When the whole expression is an http or https URL, substituted values are
				// percent-encoded.
				if (expression.startsWith("http://") || expression.startsWith("https://")) {
					result = urlEncode(result);
				}
				// Splices the result over the span from the opener through k, keeping the text on
				// both sides.
				finalResult.append(expression.substring(0, m)).append(result);
				if (k + 1 < expression.length()) {
					finalResult.append(expression.substring(k + 1));
				}
				expression = finalResult.toString();
				finalResult.delete(0, finalResult.length());
			}
			return expression;
		}
	}

	/**
	 * Percent-encodes every character that is not an ASCII letter or digit.
	 */
	private static String urlEncode(final String value) {
		final StringBuffer result = new StringBuffer();
		for (int i = 0; i < value.length(); ++i) {
			final char c = value.charAt(i);
			// Only 0-9, A-Z and a-z pass through; any other character becomes % followed by two
			// hex digits for each of its UTF-8 bytes.
			if ((c < '0' || c > '9') && (c < 'A' || c > 'Z') && (c < 'a' || c > 'z')) {
				// A surrogate pair is encoded as one UTF-8 sequence; e.g. "a b" becomes "a%20b",
				// and "é" becomes "%c3%a9" since forDigit emits lowercase hex.
				final int end = Character.isHighSurrogate(c) && i + 1 < value.length() ? i + 2 : i + 1;
				final byte[] bytes = value.substring(i, end).getBytes(Charset.forName("UTF-8"));
				for (final byte b : bytes) {
					result.append("%").append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
				}
				i = end - 1;
			}
			else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Evaluates the XPath expression, optionally prefixed by document(name),
	 * against the given node or the matching document.
	 */
	public final NodeList evaluateXPath(String expression, final ContentCallback topNote, final Node node) {
		// This local shadows the controller field and is set only when a named or active
		// XmlDocument is loaded here.
		Node xmlSlave = null;
		XmlDocument document = null;
		String isDoc = "";
		try {

			// In "document(name)rest" the XPath is the text after the first ')'.
			if (expression.startsWith("document(")) {
				final int index;
				if ((index = expression.indexOf(")")) != -1) {
					final String nameDoc = expression.substring( "document(".length(), index);
					isDoc = expression.substring(index + 1);

					// The named document is used only when no node is passed and the name is
					// registered.
					if ( node == null && this.document.documents.get( nameDoc ) != null ) {

						document = (XmlDocument) this.document.documents.get( nameDoc );
						xmlSlave = document.loadDocument( topNote );
					}
				}
			}
			else {
				isDoc = expression; 
				// Without a prefix the whole expression is the XPath and the active document is
				// the context, if any documents exist.
				if ( node == null && this.document.documents.size() > 0 && this.document.activeDocument != null ) {

					document = this.document.activeDocument;
					xmlSlave = document.loadDocument( topNote );
				}
			}

			// $ variables and index( calls inside the XPath are resolved before evaluation.
			expression = resolveVariables(isDoc,  topNote);
			expression = resolveIndex(expression, topNote);
			// A given node always becomes the context.
			if (node != null)
				xmlSlave = node;

		}
		catch (final Exception ex) {
			// Any exception while loading or resolving leaves no context, so the method returns
			// null.
			xmlSlave = null;
		}
		if (xmlSlave != null) {
			// Runs only for a document chosen here, never when the caller supplied the node.
			if (document != null)
				document.prepare( topNote );
			final XPathFactory factory = XPathFactory.newInstance();
			final XPath xpath = factory.newXPath();
			try {
				System.out.println(" \t> getNodeset:" + expression);
				return (NodeList)xpath.evaluate(expression, xmlSlave, XPathConstants.NODESET);
			}
			catch (XPathExpressionException ex2) {
				ex2.printStackTrace();
				return null;
			}
		}
		return null;
	}
	/**
	 * Look inside the expression and if a index('') is present, it is replaced by the value of the index
	 *
	 * @param expression expression to parse
	 * @return the expression with the index values filled in
	 */
	protected final String resolveIndex(String expression, final ContentCallback topNote) {
		int startVarName = -1;
		int endVarName = -1;
		String value = "";
		BaseElem baseelem = null;
		final StringBuffer finalResult = new StringBuffer("");
		String varName = "";
		// Each pass takes the first "index(" and the first ')' after it, so the name cannot
		// contain parentheses.
		while ((startVarName = expression.indexOf("index(")) != -1
				&& (endVarName = expression.indexOf(")", startVarName + "index(".length())) != -1
				&& startVarName + 1 < expression.length()) {
			// The name may hold $ variables, resolved first.
			varName = resolveVariables(expression.substring(startVarName + "index(".length(), endVarName), topNote);
			value = "";
			baseelem = null;
			if (this.document.variables != null) {
				baseelem = (BaseElem)this.document.variables.get(varName);
			}
			if (baseelem != null) {
				// E.g. "row[index(list)]" with list's index attribute "2" gives "row[2]"; an
				// absent attribute gives "".
				value = baseelem.getAttribute("index");
				if (topNote != null) {
					baseelem.prepare( topNote );
				}
			}
			else {
				// An unknown name is logged and replaced by the empty string.
				System.out.println(" ******* BaseElem.resoluteXIndex ATTENTION var name = " + varName + " not exsite");
			}
			finalResult.append(expression.substring(0, startVarName)).append(value);
			if (endVarName < expression.length()) {
				// Scanning continues after the ')'; replaced values sit in finalResult and are not
				// rescanned.
				expression = expression.substring(endVarName + 1);
			}
			else {
				System.out.println(" ******* BaseElem.resoluteXIndex ATTENTION var name = " + varName + " not exsite");
				expression = "";
			}
		}
		finalResult.append(expression);
		return finalResult.toString();
	}

	/**
	 * Look inside the expression and if a $ variable is present, it is replaced by the value of that variable
	 *
	 * @param expression expression to parse
	 * @return the expression with the variable values filled in
	 */
	public final String resolveVariables(String expression, final ContentCallback topNote) {
		int startVarName = -1;
		int endVarName = -1;
		String value = "";
		final StringBuffer finalResult = new StringBuffer("");
		String varName;
		// A '$' as the last character is kept as is and ends the loop.
		while ((startVarName = expression.indexOf("$")) != -1 && startVarName + 1 < expression.length()) {
			// The name runs to the next breaker or the end, e.g. "$a+1" with a = 2 gives "2+1".
			endVarName = findTokenEnd(expression, startVarName + 1);
			varName = expression.substring(startVarName + 1, endVarName);
			value = "";
			if (HostData.isHostVariable(varName)) {
				value = this.document.getHostData().getValue(varName, topNote); 
			}
			else {
				value = this.document.getVariableValue(varName, topNote);
			}
			finalResult.append(expression.substring(0, startVarName)).append(value);
			if (endVarName < expression.length()) {
				// The remainder keeps the breaker; replaced values are not rescanned.
				expression = expression.substring(endVarName);
			}
			else {
				expression = "";
			}
		}
		finalResult.append(expression);
		return finalResult.toString();
	}

	/**
	 * Returns the index of the first breaker at or after initialIndex, or the string length if
	 * none.
	 */
	private static int findTokenEnd(final String string, int initialIndex) {
		final String breakers = "+-*/)([]=! ><'{}";
		final int maxlen = string.length();
		while (initialIndex < maxlen) {
			if (breakers.indexOf(string.charAt(initialIndex)) != -1) {
				return initialIndex;
			}
			++initialIndex;
		}
		return initialIndex;
	}

	/**
	 * Plain elements are neither editable nor checkable; this and isCheckable are not final, so
	 * subclasses can override them.
	 */
	public boolean isEditable()
	{
		return false;
	}

	/**
	 * No-op here; resolveIndex calls it on a variable element after reading its index attribute.
	 */
	public void prepare( final ContentCallback topNote )
	{}
}
