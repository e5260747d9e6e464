/*
 * Parses a small XML with kxml2 into a kdom Document, edits the tree and checks the serialized
 * output. The edits replace text, add an element with an attribute and text, remove an element and
 * change an attribute. The expected string shows that the comment is not written and that
 * setNodeValue puts the new text after the existing b child.
 */
package com.solvovex.kdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;

import java.io.StringReader;
import java.io.StringWriter;

/** The kdom tree as XmlData edits it: parse, change text, add and remove elements, write. */
public class DocumentTest {

	@Test
	public void editsOfAParsedTreeAreWritten() throws Exception {
		KXmlParser v_parser = new KXmlParser();
		v_parser.setInput(new StringReader("<?xml version='1.0'?><!-- note --><r a='1'><i id='1'>one<b>B</b></i><i/></r>"));
		Document v_doc = new Document();
		v_doc.parse(v_parser);
		// Index 0 is the root element, so the leading comment is not kept as the document's first
		// child.
		Element v_root = (Element) v_doc.getChild(0);
		Element v_first = (Element) v_root.getChild(0);
		Element v_second = (Element) v_root.getChild(1);
		// The root element reports no parent, rather than the Document.
		assertNull(v_root.getParent());
		assertSame(v_root, v_first.getParent());
		assertEquals("oneB", v_first.getTextContent());

		// The output shows "one" replaced by "new", placed after <b>.
		v_first.setNodeValue("new");
		Element v_added = v_root.createElement(v_root.getNamespace(), "n");
		v_added.setAttribute(null, "k", "v");
		v_added.setNodeValue("t");
		v_root.addChild(Node.ELEMENT, v_added);
		v_root.removeChild(v_second);
		v_first.setAttribute(null, "id", "9");
		// Removing a child clears its parent link.
		assertNull(v_second.getParent());
		assertSame(v_root, v_added.getParent());

		StringWriter v_out = new StringWriter();
		KXmlSerializer v_serializer = new KXmlSerializer();
		v_serializer.setOutput(v_out);
		v_doc.write(v_serializer);
		// Attribute values are written in double quotes, and the removed empty <i/> is gone.
		assertEquals("<?xml version='1.0' ?><r a=\"1\"><i id=\"9\"><b>B</b>new</i><n k=\"v\">t</n></r>", v_out.toString());
	}
}
