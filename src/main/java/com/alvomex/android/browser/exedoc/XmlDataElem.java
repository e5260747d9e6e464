/*
 * Holds an XML document that is loaded lazily from the FileName attribute or, when that is empty,
 * from the inline content attribute, and edits it through XPath paths that add, delete or rewrite
 * nodes and attributes. m_xmldoc is the shared state: null means "load again on the next
 * getXmlDataDoc call", and several paths (usedVariableModified, doNodeModify with an empty path,
 * freeXmlDoc) set it to null on purpose. Dependents are added with addVarUser. After each edit or
 * invalidation, notifyXmlContentModifed calls every dependent and then repaints the owner canvas.
 */
package com.alvomex.android.browser.exedoc;

import android.util.Log;

import com.alvomex.android.browser.players.PlayConstants;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import com.solvovex.kdom.Document;
import com.solvovex.kdom.Element;
import com.solvovex.kdom.Node;
import com.solvovex.minixpath.XPathExpression;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

public class XmlDataElem extends MediaElem implements IUserVars{
	private static final String TAG = "XmlDataElem";
	/**
	 * Dependent lists that other objects added this element to, recorded by registedToUserVarsList
	 * so that Destroy can remove this element from each one.
	 */
	private Vector<Vector<IUserVars>> m_regUserVarList;
	/**
	 * Dependents called after every change to the document; entries that report false or throw a
	 * NullPointerException are pruned during notification.
	 */
	private Vector<IUserVars> i_VarUsers;
	Document m_xmldoc;
	
	public XmlDataElem(ExeDocManager pOwner, String p_Name) {
		super(pOwner, "XmlData");
		setAttribute("ID", p_Name);
		// The first XmlDataElem created for an owner also becomes its default instance; a later
		// element with the same name replaces the earlier hashtable entry.
		if(pOwner.m_XInstanceList==null){
			pOwner.m_XInstanceList = new Hashtable<>(1);
			pOwner.m_XInstanceDefault = this;
		}
		pOwner.m_XInstanceList.put(p_Name, this);
		i_VarUsers = new Vector<IUserVars>(2);
	}

	@Override
	public void Destroy() {
		if(m_regUserVarList!=null){
			for (int i = 0; i < m_regUserVarList.size(); i++) {
				Vector<IUserVars> v = m_regUserVarList.elementAt(i);
				v.removeElement(this);}
			m_regUserVarList.removeAllElements();
			m_regUserVarList = null;
		}
		
		super.Destroy();
	}

	@Override
	public void addVarUser(IUserVars pVarUser) {
		// Duplicates are ignored, and the dependent is given this list so it can record where it
		// is registered.
		if(pVarUser!=null && !i_VarUsers.contains(pVarUser)){
			i_VarUsers.addElement(pVarUser);
			pVarUser.registedToUserVarsList(i_VarUsers);
		}
	}

	public String getXmlStringFromDoc(){
		return  _serializer();
	}
	
	protected final void doNodeAdd(String p_xpathToNode, String vNodeName, String vNodeAttrs, String vNodeTextContent) {
		//resolution des eventuels variables
		p_xpathToNode = resoluteVariable(p_xpathToNode,null);
		p_xpathToNode = resoluteXIndex(p_xpathToNode,null);
		vNodeName = getUpdateText(vNodeName, null, null);
		vNodeAttrs = getUpdateText(vNodeAttrs, null, null);
		vNodeTextContent = getUpdateText(vNodeTextContent, null, null);
		
		// A null user means a remote FileName is never queued here, so the document can be null
		// and the evaluation then has nothing to match.
		Node v_Doc = getXmlDataDoc(null);
		Vector vres  =XPathExpression.getInstance().evalXPathExpression(v_Doc, p_xpathToNode);
		if(vres!=null){
			int v_size = vres.size();
			if(v_size>0){
				// Only the first match is used as the parent, even when the path matches several
				// nodes.
				Element v_parentNode = (Element)vres.elementAt(0);
				Element v_childNode = v_parentNode.createElement(v_parentNode.getNamespace(), vNodeName);
				//traitement des parametres attribut
				String[] v_attrs =  vNodeAttrs.split(";");
				for (int i = 0; i < v_attrs.length; i++) {
					String[] v_attr = v_attrs[i].split(":");
					if(v_attr!=null && v_attr.length==2 	)
						v_childNode.setAttribute(null, v_attr[0], v_attr[1]);
				}
				
				if(vNodeTextContent!=null && !vNodeTextContent.equals(""))
					v_childNode.setNodeValue(vNodeTextContent);
				v_parentNode.addChild(Node.ELEMENT, v_childNode);
				//notifier tous les IVarUsers des modifications sur le the xml doc
				notifyXmlContentModifed();
			}else Log.w(TAG, "  3 doNodeModify xpath resolve is emplty");
		}else Log.w(TAG, "  3 doNodeModify xpath resolve is NULL");
	}
	
	/**
	 * Writes m_xmldoc through a KXmlSerializer into a byte buffer and decodes it with the default
	 * charset; any exception leaves the result as "".
	 */
	private String _serializer() {
		String v_res = "";
		try {
			XmlSerializer serializer = new KXmlSerializer();
			OutputStreamWriter writer = null;
			ByteArrayOutputStream baos=null;
			try {
				baos = new ByteArrayOutputStream();
				writer = new OutputStreamWriter(baos);
				serializer.setOutput(writer);
				m_xmldoc.write(serializer);
				baos.flush();
				byte[] v_data = baos.toByteArray();
				v_res = new String(v_data);
				Log.i(TAG, "_serializer XML=" + v_res);
			} finally {
				if(writer!=null)try {
									writer.close();
						        } catch (Exception e1) {
						        	e1.printStackTrace();
						        }
				if(baos!=null)try {
									baos.close();
						        } catch (Exception e) {
						        	e.printStackTrace();
						        }
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return v_res;
	}

	protected final void doNodeDel(String p_xpathToNode) {
		// resolution des eventuels variables
		p_xpathToNode = resoluteVariable(p_xpathToNode,null);
		p_xpathToNode = resoluteXIndex(p_xpathToNode,null);
		Log.i(TAG, "  2 doNodeModify p_xpathToNode=" + p_xpathToNode);
		Node v_Doc = getXmlDataDoc(null);
		Vector vres  =XPathExpression.getInstance().evalXPathExpression(v_Doc, p_xpathToNode);
		if(vres!=null){
			int v_size = vres.size();
			if(v_size>0){
				Element v_Node = (Element)vres.elementAt(0);
				// A match with no parent, such as the document root, is left in place and no
				// notification is sent.
				Element v_parentNode = (Element)v_Node.getParent();
				if(v_parentNode!=null){
					v_parentNode.removeChild(v_Node);
					//notifier tous les IVarUsers des modifications sur le the xml doc
					notifyXmlContentModifed();
				}
			}else Log.w(TAG, "  3 doNodeModify xpath resolve is emplty");
		}else Log.w(TAG, "  3 doNodeModify xpath resolve is NULL");
	}
	
	protected final void doNodeModify(String p_xpathToNode, String vValue, int vOptBis) {
		// An empty path discards the whole document, so the next read loads it again from its
		// source.
		if(p_xpathToNode==null || p_xpathToNode.equals("")){
			m_xmldoc=null;
			notifyXmlContentModifed();
			return;
		}
		// resolution des eventuels variables
		p_xpathToNode = resoluteVariable(p_xpathToNode,null);
		p_xpathToNode = resoluteXIndex(p_xpathToNode,null);
		
		// A trailing "/@name" targets an attribute: "/a/b/@id" gives the path "/a/b" and the
		// attribute "id". A path containing two "/@" parts does not split into exactly two, so it
		// is evaluated unchanged.
		String[] v_agrs = p_xpathToNode.split("\\/\\@");
		String v_attr = null;
		if(v_agrs.length==2){
			v_attr = v_agrs[1];
			p_xpathToNode = v_agrs[0];
		}
		vValue = getUpdateText(vValue, null, null);
		Node v_Doc = getXmlDataDoc(null);
		
		Vector vres  =XPathExpression.getInstance().evalXPathExpression(v_Doc, p_xpathToNode);
		if(vres!=null){
			int v_size = vres.size();
			if(v_size>0){
				// Unlike add and delete, every match is changed, and dependents are notified once
				// after the loop.
				for (int i = 0; i < v_size; i++) {
					Node v_Node = (Node)vres.elementAt(i);
					// A match that is not an Element gets its text changed even when an attribute
					// was named.
					if(v_attr!=null && (v_Node instanceof Element)){
						_doAttrModify(vOptBis, vValue, (Element)v_Node, v_attr);
					}else
						_doNodeModify(vOptBis, vValue, v_Node);
				}
				//notifier tous les IVarUsers des modifications sur le the xml doc
				notifyXmlContentModifed();
			}else Log.w(TAG, "  3 doNodeModify xpath resolve is emplty");
		}else Log.w(TAG, "  3 doNodeModify xpath resolve is NULL");
	}

	/**
	 * vOpt 0 appends, 1 replaces and 2 drops the last character; other values change nothing. A
	 * missing attribute counts as "", so append creates it, and "abc" with option 2 becomes "ab".
	 */
	private void _doAttrModify(int vOpt, String pValue, Element p_Node, String p_attrName) {
		String v_currValue = p_Node.getAttributeValue(null ,p_attrName);
		if(v_currValue==null)
			v_currValue = "";
		switch (vOpt) {
		case 0:
			p_Node.setAttribute(null ,p_attrName, v_currValue + pValue);
		break;
		case 1:
			p_Node.setAttribute(null ,p_attrName,pValue);
		break;
		case 2:
			int v_size = v_currValue.length();
			if(v_size>0){
				p_Node.setAttribute(null ,p_attrName, v_currValue.substring(0,v_size-1));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Applies the same option codes as _doAttrModify, but to the node's text content.
	 */
	private void _doNodeModify(int vOpt, String pValue, Node p_Node) {
		String v_currValue = p_Node.getTextContent();
		switch (vOpt) {
		case 0:
			p_Node.setNodeValue(v_currValue + pValue);
		break;
		case 1:
			p_Node.setNodeValue(pValue);
		break;
		case 2:
			int v_size = v_currValue.length();
			if(v_size>0){
				p_Node.setNodeValue(v_currValue.substring(0,v_size-1));
			}
			break;
		default:
			break;
		}
	}

	private void notifyXmlContentModifed() {
		IUserVars v_user ;
		int v_size = i_VarUsers.size() -1;
		// The loop runs backwards so that removeElementAt does not shift entries that have not
		// been visited yet. Other exceptions keep the dependent in the list.
		for (int i=v_size; i >= 0 ; i--) {
			try {
			v_user = i_VarUsers.elementAt(i);
			if(v_user==null || !v_user.usedVariableModified())
				//le user a ete deallocet supprimer son pointeur
				i_VarUsers.removeElementAt(i);
			}catch (NullPointerException ex){
				ex.printStackTrace();
				i_VarUsers.removeElementAt(i);
			}catch (Exception ex){
				ex.printStackTrace();
			}
		}
		iOwnerDocument.m_ExeCanvas.repaint();
	}
	
	/**
	 * Synchronized so that concurrent readers do not both load the document. Sources are tried in
	 * this order: a variable value, an asset, a resource index (browser mode only), the classpath,
	 * and finally a queued network fetch.
	 */
	synchronized public Document getXmlDataDoc(IUserVars pVarUser) {
		if (m_xmldoc==null) {
			InputStream v_doc_is=null;
			String v_fileName = getAttribute("FileName").trim();
			if(v_fileName!=null && !v_fileName.equals("")){
				String v_origFileName = v_fileName;
				// "resource:/$feed" or "Res/$feed" takes the XML text from the value of the
				// variable named feed.
				if(v_fileName.startsWith("resource:/$") ||
				  v_fileName.startsWith("Res/$")){
					//$variable
					int v_startIndx = v_fileName.startsWith("resource:/$") ?
							"resource:/$".length() : "Res/$".length();
					String v_strVarValue = iOwnerDocument.getVarValue(v_fileName.substring(v_startIndx),this);
					if(v_strVarValue!=null && !v_strVarValue.equals("")){
						try {
							v_doc_is = new ByteArrayInputStream(v_strVarValue.getBytes());
						} catch (Exception e1) {
							e1.printStackTrace();
							v_doc_is=null;
						}
					}
				}else if(v_fileName.startsWith("resource:/") ||
						v_fileName.startsWith("Res/")){
					v_fileName = getUpdateText(v_fileName,this,null);
					// The asset path is everything after the first '/', so "Res/data/x.xml" opens
					// "data/x.xml".
					v_doc_is = iOwnerDocument.getAssetResourceIS(v_fileName.substring(v_fileName.indexOf('/')+1));
				}

				if(PlayConstants.IS_BROWSER_MODE && v_doc_is==null){
					// The fallback lookup uses the name as written, before any text updates were
					// applied.
					int v_iResCode = getResIndex(v_origFileName,this);
					if(v_iResCode!=-1){
						byte[] v_data = iOwnerDocument.getResource(v_iResCode,false);
						if(v_data!=null)try{
							v_doc_is = new ByteArrayInputStream(v_data);
						}catch(Exception e){}
					}
				}
				if(v_doc_is==null){
					v_fileName = getUpdateText(v_fileName,this,null);
					if(v_fileName.startsWith("resource:")){
						v_fileName = v_fileName.substring("resource:".length());
						v_doc_is = getClass().getResourceAsStream(v_fileName);
					}else {
						if(v_fileName.startsWith("Res/"))
							v_fileName = iOwnerDocument.getBaseURLResource(v_fileName);
						if(v_fileName.startsWith("http://") || 
								v_fileName.startsWith("https://") || 
								v_fileName.startsWith("btspp://"))
						{
							try {
								if(iOwnerDocument.m_httpcnx==null)
									iOwnerDocument.initHttpCnxTh();
								// A network fetch happens only for a caller that will be notified.
								// That caller is told to wait, and this call returns with m_xmldoc
								// still null because createXmlDoc gets no stream.
								if(pVarUser!=null){
									pVarUser.waitVariableModified();
									iOwnerDocument.m_httpcnx.addToQueue(this, pVarUser,v_fileName);
								}
							}catch (Exception ex) {
								ex.printStackTrace()	;
							}
								
						}
					}
				}	
			}else{
				// With no FileName, the inline content attribute is parsed after its text is
				// updated.
				String v_xmlContent = getAttribute("content").trim();
				v_xmlContent = getUpdateText(v_xmlContent,this,null);
				if(v_xmlContent!=null && !v_xmlContent.equals(""))
					v_doc_is = getXmlContentStrem(v_xmlContent);
			}	
			// The stream is closed once it has been parsed; a null stream leaves the document
			// unset.
			createXmlDoc(v_doc_is);
			if(v_doc_is!=null)try {
									v_doc_is.close();
						            v_doc_is=null;
						        } catch (IOException e3) {
						        }
		}

		return m_xmldoc;
	}

	private InputStream getXmlContentStrem(String p_xmlContent) {
		InputStream fin=null;
		try {
			ByteArrayInputStream bin=null;
			bin = new ByteArrayInputStream(p_xmlContent.getBytes());
			fin = new DataInputStream(bin);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fin;
	}
	
	/**
	 * A parse failure resets m_xmldoc to null, so a later read tries the source again.
	 */
	protected synchronized void createXmlDoc(InputStream v_doc_is){
		if(v_doc_is!=null)try{
			KXmlParser parser = new KXmlParser();
			parser.setInput(v_doc_is, null);
			m_xmldoc = new Document();
			m_xmldoc.parse(parser);
		}catch (Exception ex) {
			ex.printStackTrace();
			m_xmldoc = null;
		}
	}

	/**
	 * Reception du notification de varibale modifié
	 */
	@Override
	public boolean usedVariableModified() {
		// A changed variable may alter the source or content, so the cached document is dropped
		// and the change is passed on to this element's own dependents.
		m_xmldoc =null;
		//notifier tous les IuserVar du document XML
		//si la liste des IVaUsers n'est pas vide
		if(i_VarUsers.size()>0)
			notifyXmlContentModifed();
		return true;
	}

	@Override
	public void waitVariableModified() {
		
	}


	/**
	 * notification d'appartenace à un user
	 */
	@Override
	public void registedToUserVarsList(Vector<IUserVars> varUsers) {
		// The list is created lazily, because only elements that were added as dependents
		// somewhere need it.
		if(m_regUserVarList ==null){//pour la liberation des utilisation de varible lors demontage
			m_regUserVarList =  new Vector<Vector<IUserVars>>();
		}
		m_regUserVarList.addElement(varUsers);
	}
	
	protected final void freeXmlDoc() {
		String v_memManager = getAttribute("memoryManager");
		
		// Only memoryManager="free" releases the document; it is loaded again on the next access.
		if(v_memManager!=null && v_memManager.equals("free")){
			m_xmldoc=null;
		}
	}
}
