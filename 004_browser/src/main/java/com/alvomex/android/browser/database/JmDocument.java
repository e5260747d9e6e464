/*
 * Holds one document row read by DocumentStore, together with key/value pairs parsed from its XML
 * meta data, and derives display text from them. The store fills the package-private fields
 * directly and calls parseMetaData; getTitle and getSummary then read the parsed map, falling back
 * to the url path and the download date. setGroupId writes changes back through the DocumentStore
 * singleton.
 */
package com.alvomex.android.browser.database;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class JmDocument {
	
	int id;
	String urlPath;
	private String title;
	String downloadDate;
	String updatedDate;
	int groupId;
	/**
	 * Generation time in seconds since the epoch, since getSummary multiplies it by 1000; it is -1
	 * until set, and any value of 0 or less makes getSummary show downloadDate instead.
	 */
	int generatedDate = -1;
	Bitmap icon;
	private HashMap metaValues;
	
	public final String getUrlPath() {
		return this.urlPath;
	}
	
	/**
	 * The title is computed once and cached. It is the appTitle meta value if present, else the
	 * file name of a ".jmm" or ".JMM" url path without its extension, so "/docs/Chess.jmm" gives
	 * "Chess". urlPath must be non-null when there is no appTitle; any other path leaves the title
	 * null, and it is recomputed on the next call.
	 */
	public final String getTitle() {
		if (this.title == null) {
			if (this.metaValues != null)
				this.title = (String) this.metaValues.get("appTitle");
			
			if (this.title == null) {
				final String path = this.urlPath;
				
				if (path.endsWith(".jmm") || path.endsWith(".JMM"))
					this.title = path.substring(path.lastIndexOf('/') + 1,
							path.length() - 4);
			} 
		}
		return this.title;
	}
	
	/**
	 * Example: appVersion "1.2" with generatedDate above zero gives "version 1.2 - date: "
	 * followed by the time in the device's default time zone; with no version the text starts
	 * "version ? - ".
	 */
	public final String getSummary() {
		String res = "version";
		String version;
		
		if (this.metaValues != null
			&& (version = (String) this.metaValues.get("appVersion")) != null)
			res += " " + version + " - ";
		else
			res += " ? - ";
		
		res += "date: ";
		if (this.generatedDate > 0) {
			SimpleDateFormat simpleDateFormat =
					new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
			Date date = new Date((long) generatedDate * 1000);
			String dateString = simpleDateFormat.format(date);
			
			res += dateString;
		} else
			res += this.downloadDate;
		
		return res;
	}
	
	public final Bitmap getIcon() {
		return this.icon;
	}
	
	public final int getId() {
		return this.id;
	}
	
	public final int getGroupId() {
		return this.groupId;
	}
	
	/**
	 * Writes to the store only when the value changes; DocumentStore.init must have run first.
	 */
	public final void setGroupId(final int groupId) {
		if (this.groupId != groupId) {
			this.groupId = groupId;
			
			final DocumentStore documentStore = DocumentStore.getInstance();
			documentStore.updateGroupId(this.id, this.groupId);
		}
	}
	
	public final String getUpdatedDate() {
		return this.updatedDate;
	}
	
	public final String getDownloadDate() {
		return this.downloadDate;
	}

	/**
	 * id, groupId and generatedDate are kept.
	 */
	public final void clear() {
		this.icon = null;
		this.title = null;
		this.urlPath = null;
		this.downloadDate = null;
		this.updatedDate = null;
		
		if (this.metaValues != null) {
			this.metaValues.clear();
			this.metaValues = null;
		}
	}
	
	public final String getMetaValue(final String key) {
		String value = null;
		
		if (this.metaValues != null && key != null)
			value = (String) this.metaValues.get(key);
		
		return value;
	}
	
	/**
	 * Example: "<root><appTitle>Chess</appTitle><appVersion>1.2</appVersion></root>" adds
	 * appTitle=Chess and appVersion=1.2. New values merge into any existing map, a repeated
	 * element name keeps its last value, and non-element children are ignored.
	 */
	public final void parseMetaData(String metaValuesStr) {
		if (metaValuesStr == null
				|| metaValuesStr.length() == 0)
			return;

		try {
			// getBytes encodes the text with the platform default charset.
			InputStream inputStream =
					new ByteArrayInputStream(metaValuesStr.getBytes());
			Document document = null;
			
		    final DocumentBuilderFactory documentBuilderFactory =
		    		DocumentBuilderFactory.newInstance();
		    
		    try {
		    	// These features stop the parser from loading external general and parameter
		    	// entities.
		    	documentBuilderFactory.setFeature(
		    			"http://xml.org/sax/features/external-general-entities", false);
		    	documentBuilderFactory.setFeature(
		    			"http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (ParserConfigurationException exception) {
		    	// Not every parser supports these features; go on with its defaults.
		    }
		    
		    document = documentBuilderFactory.newDocumentBuilder().parse(
		    		inputStream);
		    
		    if (document != null) {
			    final XPath xpath = XPathFactory.newInstance().newXPath();
			    // Selects every element child of any element named root, at any depth.
			    final XPathExpression getNodes = xpath.compile("//root/*");
			    
			    final Object result =
			    		getNodes.evaluate(document, XPathConstants.NODESET);
				final NodeList metaValues = (NodeList) result;
				
				if (metaValues != null) {
					final int length = metaValues.getLength();
					
					if (length > 0) {
						if (this.metaValues == null)
							this.metaValues = new HashMap(length);
						
						for (int i = 0; i < length; i++) {
							final Node metaNode = metaValues.item(i);
							
							if (metaNode.getNodeType() == Node.ELEMENT_NODE)
							{
								final String name = metaNode.getNodeName();
								final String value = metaNode.getTextContent();
								
								this.metaValues.put(name, value);
							}
						}
					}
				}
		    }
		} catch (SAXException exception) {
			// On a parse or XPath error the stack trace is printed and the map keeps whatever it
			// held before.
			exception.printStackTrace();
		} catch (IOException exception) {
			exception.printStackTrace();
		} catch (ParserConfigurationException exception) {
			exception.printStackTrace();
		} catch (XPathExpressionException exception) {
			exception.printStackTrace();
		}
	}
}
