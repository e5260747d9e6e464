/*
 * Holds one stored document's fields as DocumentStore2's list and load methods fill them in. Those
 * methods set the package-private fields directly and then pass the metadata column text to
 * parseMetaXml, which flattens that XML into a name-to-text map. The title, version and meta-value
 * lookups all read from that map. The title is computed lazily and cached, and changing the gotten
 * type writes through to the database via the DocumentStore2 singleton.
 */
package com.alvomex.android.browser.database;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class DocumentInfo {

	int id;
	int gottenType;
	String urlPath;
	String updatedDate;
	String downloadDate;
	Bitmap icon;
	private String title;
	
	/**
	 * Seconds since the epoch; -1 means unset, and getVersionAndDate only formats values above
	 * zero.
	 */
	int generatedDate = -1;
	
	/**
	 * Element name to text content from the metadata XML; null until parseMetaXml finds at least
	 * one child of root.
	 */
	private HashMap metaData;

	public final String getUrlPath() 
	{
		return urlPath;
	}
	
	public final String getMetaValue(String item)
	{
		if (metaData != null && item != null)
		{
			return (String)metaData.get(item);
		}
		return null;
	}

	public final void setGottenType(int type)
	{
		// Writes only on an actual change and stores the value through updateGroupId;
		// DocumentStore2.init must have run, or getInstance returns null.
		if (gottenType != type)
		{
			gottenType = type;
			DocumentStore2.getInstance().updateGroupId(id, gottenType);
		}
	}

	/**
	 * Get the title of the document. This method is NOT thread safe.
	 * @return The title or file name of the document;
	 */
	public final String getTitle()
	{
		// Resolved once and cached: the appTitle meta entry first, else the file name of a .jmm
		// path without its folder and four-character extension, e.g. "/docs/guide.jmm" gives
		// "guide". Any other path leaves it null, so the lookup is retried on the next call.
		if (title == null)
		{
			if (metaData != null)
			{
				title = (String)metaData.get("appTitle");
			}
			if (title == null)
			{
				final String file = urlPath;
				if (file != null && (file.endsWith(".jmm") || file.endsWith(".JMM")))
				{
					title = file.substring(file.lastIndexOf('/')+1, file.length() - 4);
				}
			}
		}
		return title;
	}
	
	public final void parseMetaXml(String metaDataString)
	{
		if (metaDataString != null && metaDataString.length() != 0)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(metaDataString.getBytes());
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try
				{
					// Rejects input containing a DOCTYPE so no DTD or entity declarations are
					// processed; a parser that lacks this feature throws here and is used with its
					// defaults.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (ParserConfigurationException e)
				{
					// the parser does not know this feature; keep its defaults
				}
				DocumentBuilder db;
				db = dbf.newDocumentBuilder();
				Document doc = db.parse(bais);
				if (doc != null)
				{
					XPath xpath = XPathFactory.newInstance().newXPath();
					// Selects every element child of any root element; each becomes a map entry,
					// and a repeated name keeps its last value.
					NodeList nodes = (NodeList)xpath.evaluate("//root/*", doc, XPathConstants.NODESET);
					if (nodes != null)
					{
						final int count = nodes.getLength();
						if (count > 0)
						{
							// Entries merge into an existing map rather than replacing it; any
							// parse failure above happens before the map is touched, so it stays
							// as it was.
							if (metaData == null)
							{
								metaData = new HashMap(count);
							}
							for (int i=0; i<count; i++)
							{
								Node n = nodes.item(i);
								if (n.getNodeType() == Node.ELEMENT_NODE)
								{ 
									metaData.put(n.getNodeName(), n.getTextContent());
								}
							}
						}
					}
				}
			}
			catch (SAXException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ParserConfigurationException e) {
				e.printStackTrace();
			} 
			catch (XPathExpressionException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public final String getVersionAndDate()
	{
		String dateInfo = "";
		if (metaData != null)
		{
			String appVersion = (String)metaData.get("appVersion");
			if (appVersion != null)
			{
				dateInfo = new StringBuilder(dateInfo)
				.append("version").append(" ").append(appVersion).append(" - ").toString();
			}
			else
			{
				dateInfo = new StringBuilder(dateInfo).append("version").append(" ? - ").toString();
			}
		}
		else
		{
			dateInfo = new StringBuilder(dateInfo).append("version").append(" ? - ").toString();
		}
		
		dateInfo = new StringBuilder(dateInfo).append("date: ").toString();
		
		// generatedDate is in seconds; the long cast before multiplying by 1000 keeps the product
		// from overflowing an int. E.g. appVersion "2.1" with no generated date gives "version 2.1
		// - date: " followed by the download date string.
		if (generatedDate > 0)
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
			Date date = new Date((long)generatedDate * 1000);
			dateInfo = new StringBuilder(dateInfo).append(dateFormat.format(date)).toString();
		}
		else
		{
			dateInfo = new StringBuilder(dateInfo).append(downloadDate).toString();
		}
		return dateInfo;
	}
	
	public final Bitmap getIcon()
	{
		return icon;
	}
	
	public final int getId() 
	{
		return id;
	}
	
	public final int getGottenType() 
	{
		return gottenType;
	}
	
	public final String getUpdatedDate() {
		return updatedDate;
	}
	
	public final String getDownloadDate() {
		return downloadDate;
	}
	
	/**
	 * Drops references so the bitmap and map can be collected; id, gottenType and generatedDate
	 * keep their values.
	 */
	public final void clear()
	{
		icon = null;
		title = urlPath = updatedDate = downloadDate = null; 
		if (metaData != null)
		{
			metaData.clear();
			metaData = null;
		}
	}
}
