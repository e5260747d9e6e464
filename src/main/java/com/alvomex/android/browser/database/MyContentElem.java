/*
 * Holds one stored content document in memory: its ids, group, dates, icon, URL and a string
 * property map filled from XML metadata. The display name is worked out lazily, from the title
 * property or else from the URL file name, and then cached. Changing the group writes the new
 * value through to the shared JmmDocDatabaseMgr, so that object keeps the database row in step.
 * dealloc drops the held references once the element is no longer needed.
 */
package com.alvomex.android.browser.database;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * 
 * Cette classe représente un élément de contenu.
 *
 */
public class MyContentElem {
	
	
	/**
	 * Property keys are the element names found under a root element in the metadata XML read by
	 * setXMLMetadata.
	 */
	public static final String APP_TITLE_PROPERTY_NAME="appTitle";
	public static final String APP_PRODUCTOR_PROPERTY_NAME="appProductor";
	
	protected static final String APP_VERSION_PROPERTY_NAME="appVersion";
	protected static final String APP_APPLE_PRODUCT_ID_PROPERTY_NAME="appAppleProductID";
	
	public static final String APP_CATEGORY_PROPERTY_NAME="appCategory";
	public static final String APP_LANGUAGE_PROPERTY_NAME="appLanguage";
	public static final String APP_KEYWORDS_PROPERTY_NAME="appKeywords";
	
	protected static final String APP_NOTE_PROPERTY_NAME="appNote";
	
	/**
	 * Values stored in m_contentGroupID.
	 */
	public static final int NO_CONTENT_GROUP_ID=0;
	public static final int FAVORITE_CONTENT_GROUP_ID=1;
	
	int m_contentID;
	int m_contentGroupID;
	/**
	 * Seconds since the epoch; -1 or 0 means unknown, and getVersionInfo then shows m_dateDownload
	 * instead.
	 */
	int m_generatedDate=-1;
	
	Bitmap m_contentIcon;
	String m_contentName;
	String m_url;
	String m_dateDownload;
	String m_dateUpdated;
	HashMap<String, String> m_properties;
	
	
	String m_currentExeSceneId;
	ArrayList<String> m_backSceneIds;
	
	/**
	 * @return l'URL du contenu
	 */
	public String getUrl() {
		
		return m_url;
	}


	/**
	 * The name is cached on first success. Example: with no appTitle property and URL
	 * "docs/demo.jmm", lastIndexOf('/')+1 skips "docs/" and length()-4 drops ".jmm", giving
	 * "demo". With no slash, the index is -1+1=0, so the whole file name is used. If neither
	 * source yields a name, null is returned and the work is redone on the next call.
	 */
	public String getContentName()
	{
		if( m_contentName==null )
		{
			if( m_properties!=null )
			{
				m_contentName=m_properties.get(APP_TITLE_PROPERTY_NAME);
			}
			if( m_contentName==null )
			{
				
				String v_docName=m_url;
				if( v_docName!=null && (v_docName.endsWith(".jmm") || v_docName.endsWith(".JMM")) )
				{
					// nom du fichier sans l'extension
					m_contentName=v_docName.substring(v_docName.lastIndexOf('/')+1,v_docName.length()-4);
				}
				
			}
		}
		return m_contentName;
	}
	
	
	/**
	 * Builds "version X - date: D". For example, appVersion "1.2" with no generated date gives
	 * "version 1.2 - date: " followed by the download date text; a missing version gives "version
	 * ? - ".
	 */
	public String getVersionInfo()
	{
		
		String v_res="version";
		
		if( m_properties!=null )
		{
			String v_tempRes=m_properties.get(APP_VERSION_PROPERTY_NAME);
			if( v_tempRes!=null )
			{
				v_res+=" "+v_tempRes+" - "; 
			}
			else
			{
				v_res+=" ? - "; 
			}
		}
		else
		{
			v_res+=" ? - "; 
		}
		v_res+="date: "; 
		if( m_generatedDate>0 )
		{
			SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd H:mm:ss"); 
	        // The cast to long comes before the multiplication by 1000, so seconds become
	        // milliseconds without int overflow.
	        Date date = new Date((long)m_generatedDate*1000);
	        
			v_res+=sf.format(date);
		}
		else
		{
			v_res+=m_dateDownload; 
		}
		 
	    return v_res;
	}
	

	public Bitmap getIcon() {
		
		return m_contentIcon;
	}
	
	public int getID() {
		return m_contentID;
	}


	public int getGroupID() {
 
		return this.m_contentGroupID;
	}
	
	
	/**
	 * Nothing is written when the group is unchanged. Otherwise the field is updated first and
	 * then the database manager is asked to store the value for this content id.
	 */
	public void setGroupID(int i_contentGroupID) 
	{

		if( this.m_contentGroupID!=i_contentGroupID )
		{ 
			this.m_contentGroupID=i_contentGroupID;
			JmmDocDatabaseMgr.sharedMgr().setGroupIDForDoc(this.m_contentID, this.m_contentGroupID);
		}
		
	}
	public String getDateUpdated() {
		
		return m_dateUpdated;
	}
	
	
	public String getDateDownloaded() {
		
		return m_dateDownload;
	}


	/**
	 * After this call getContentName returns null, because the title and URL it would derive from
	 * are gone; the ids, the generated date and the scene fields are kept.
	 */
	public void dealloc() {
		
		m_contentIcon=null;
		m_contentName=null;
		m_url=null;
		m_dateDownload=null;
		m_dateUpdated=null;
		if( m_properties!=null )
		{
			m_properties.clear();
			m_properties=null;
		}
	}


	public String getStrProperty(String p_key) {
		String v_res=null;
		
		if( m_properties!=null && p_key!=null )
		{
			v_res=m_properties.get(p_key);
		}
		return v_res;
	}


	/**
	 * Merges the metadata into m_properties. Each element child of any element named root becomes
	 * a name-to-text entry, and a later duplicate name overwrites an earlier one. Empty or null
	 * input does nothing. Parse errors are printed and leave the existing map unchanged.
	 */
	public void setXMLMetadata(String p_xmlMetadata) {

		if( p_xmlMetadata!=null && p_xmlMetadata.length()!=0 )
		{
			InputStream v_doc_is = null;
			try 
			{
				// getBytes uses the platform default charset, so the XML is decoded with that
				// charset.
				v_doc_is = new ByteArrayInputStream( p_xmlMetadata.getBytes() );
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// pas d'entités externes dans les métadonnées
				factory.setExpandEntityReferences(false);
				try
				{
					// With DOCTYPE declarations disallowed, metadata carrying a DTD fails in parse
					// with a SAXException, and no properties are stored.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
				catch (ParserConfigurationException e)
				{
					// option non supportée par ce parseur
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document v_domDoc = builder.parse(v_doc_is);
				if( v_domDoc!=null )
				{
					  XPathFactory xPathFactory = XPathFactory.newInstance();
					  XPath xpath = xPathFactory.newXPath();
	
					  String expression = "//root/*";    
					  NodeList nodeSet = (NodeList)xpath.evaluate(expression, v_domDoc, XPathConstants.NODESET);
					  if( nodeSet!=null )
					  {
						  int v_size=nodeSet.getLength();
						  if( v_size>0 )
						  { 
							  if( m_properties==null )
							  {
								  // The map is created only when at least one node matched, so
								  // metadata with no matching nodes leaves it null.
								  m_properties=new HashMap<String, String>(v_size);
							  } 
							  for(int i=0;i<v_size;i++)
							  {
								  Node item=nodeSet.item(i);
								  if( item.getNodeType()==Node.ELEMENT_NODE )
								  {
									  // getTextContent joins the text of all descendants, so a
									  // nested element's value is its flattened text.
									  m_properties.put(item.getNodeName(),item.getTextContent()); 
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
			catch (ParserConfigurationException e) 
			{ 
				e.printStackTrace();
			}
			catch (XPathExpressionException e) 
			{ 
				e.printStackTrace();
			}
		}
		
	}


	/**
	 * Only the current scene id is stored; m_backSceneIds is left untouched.
	 */
	public void setCurrentExeSceneID(String p_senceID) {
		
		m_currentExeSceneId=p_senceID;
		
	}
	 
 

}
