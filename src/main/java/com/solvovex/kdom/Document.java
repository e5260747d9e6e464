package com.solvovex.kdom;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Top node of a kdom tree, a trimmed variant of kXML2's org.kxml2.kdom.Document. Its children
 * are the root element and any text around it.
 */
public class Document extends Node {

	/**
	 * Builds the tree from a parser freshly given its input, reading up to the end of the
	 * document.
	 */
	@Override
	public void parse(XmlPullParser p_parser) throws IOException, XmlPullParserException {
		if (p_parser.getEventType() == XmlPullParser.START_DOCUMENT) {
			p_parser.next();
		}
		super.parse(p_parser);
	}

	/**
	 * Writes the XML declaration, without encoding, then the tree, and flushes the serializer.
	 */
	@Override
	public void write(XmlSerializer p_serializer) throws IOException {
		p_serializer.startDocument(null, null);
		super.write(p_serializer);
		p_serializer.endDocument();
	}
}
