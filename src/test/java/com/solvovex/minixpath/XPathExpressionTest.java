/*
 * Parses LIB, or a small inline document, and runs XPathExpression on it. eval flattens the result
 * vector into one comma-separated string, so each assert compares a single string. The tests cover
 * child and descendant steps, per-parent positions, attribute and parent steps, comparisons,
 * string functions and empty results.
 */
package com.solvovex.minixpath;

import static org.junit.Assert.assertEquals;

import com.solvovex.kdom.Document;
import com.solvovex.kdom.Element;

import org.junit.Test;
import org.kxml2.io.KXmlParser;

import java.io.StringReader;
import java.util.Vector;

/** The mini XPath on a parsed instance: steps, positions, comparisons and string functions. */
public class XPathExpressionTest {

	/**
	 * Three books on two shelves. The lang values differ in case so the case functions have
	 * something to tell apart.
	 */
	static final String LIB = "<lib><shelf name='A'><book id='1' lang='EN'>Alpha</book><book id='2' lang='fr'>Beta</book>"
			+ "</shelf><shelf name='B'><book id='3' lang='En'>Gamma</book></shelf></lib>";

	/** Evaluates p_xpath on p_xml: texts of the matched elements and matched attribute values, joined by ",". */
	static String eval(String p_xml, String p_xpath) throws Exception {
		KXmlParser v_parser = new KXmlParser();
		v_parser.setInput(new StringReader(p_xml));
		Document v_doc = new Document();
		v_doc.parse(v_parser);
		Vector v_res = XPathExpression.getInstance().evalXPathExpression(v_doc, p_xpath);
		StringBuilder v_out = new StringBuilder();
		// An Element becomes name=text and a Document becomes "#document". Anything else, such as
		// a matched attribute value, is appended through toString.
		for (Object v_node : v_res) {
			v_out.append(v_out.length() > 0 ? "," : "");
			v_out.append(v_node instanceof Element ? ((Element) v_node).getName() + "=" + ((Element) v_node).getTextContent()
					: v_node instanceof Document ? "#document" : v_node);
		}
		return v_out.toString();
	}

	@Test
	public void stepsDescendantsAndPositions() throws Exception {
		assertEquals("book=Alpha,book=Beta,book=Gamma", eval(LIB, "/lib/shelf/book"));
		assertEquals("book=Alpha,book=Beta,book=Gamma", eval(LIB, "/lib//book"));
		// [1] applies per parent: the first book of shelf A and the only book of shelf B.
		assertEquals("book=Alpha,book=Gamma", eval(LIB, "//shelf/book[1]"));
		// Only shelf A has a second book, so //book[2] gives Beta alone.
		assertEquals("book=Beta", eval(LIB, "//book[2]"));
		assertEquals("A,B", eval(LIB, "/lib/shelf/@name"));
		// ".." from Gamma yields shelf B, whose text content is Gamma.
		assertEquals("shelf=Gamma", eval(LIB, "//book[@id='3']/.."));
	}

	@Test
	public void oneLetterStepIsAStep() throws Exception {
		assertEquals("r=x", eval("<r><i>x</i></r>", "/r"));
		assertEquals("r=x", eval("<r><i>x</i></r>", "*"));
		// "/" returns the Document itself.
		assertEquals("#document", eval("<r><i>x</i></r>", "/"));
	}

	@Test
	public void comparisonsOnAttributesAndText() throws Exception {
		assertEquals("book=Beta", eval(LIB, "//book[@id='2']"));
		assertEquals("book=Alpha,book=Gamma", eval(LIB, "//book[@id!='2']"));
		assertEquals("book=Gamma", eval(LIB, "//book[@id>'2']"));
		assertEquals("book=Alpha", eval(LIB, "//book[@id<'2']"));
		assertEquals("book=Beta", eval(LIB, "//book[.='Beta']"));
	}

	@Test
	public void stringFunctions() throws Exception {
		assertEquals("book=Gamma", eval(LIB, "//book[contains(.,'amm')]"));
		// contains is case sensitive: 'E' matches EN and En but not fr.
		assertEquals("book=Alpha,book=Gamma", eval(LIB, "//book[contains(@lang,'E')]"));
		assertEquals("book=Alpha,book=Gamma", eval(LIB, "//book[lower-case(@lang)='en']"));
		assertEquals("book=Beta", eval(LIB, "//book[upper-case(@lang)='FR']"));
		// substring counts from 1: substring("Alpha",2,3) is "lph".
		assertEquals("book=Alpha", eval(LIB, "//book[substring(.,2,3)='lph']"));
		// Without a length it runs to the end: substring("Beta",3) is "ta".
		assertEquals("book=Beta", eval(LIB, "//book[substring(.,3)='ta']"));
	}

	@Test
	public void nothingMatchedGivesEmptyResult() throws Exception {
		assertEquals("", eval(LIB, "//none"));
		// No shelf has a fourth book, so the positional filter leaves nothing.
		assertEquals("", eval(LIB, "//book[4]"));
		assertEquals("", eval(LIB, "//book[@id='9']"));
		assertEquals("", eval(LIB, "/lib/shelf[@name='C']/book"));
	}
}
