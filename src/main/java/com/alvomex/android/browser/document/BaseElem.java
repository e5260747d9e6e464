/*
 * Element node of a document tree owned by an ExeDocManager, holding named attributes and an
 * ordered child list, with sibling navigation and lookup by "ID". Attribute text is expanded by a
 * family of string rewriters. getUpdateText replaces index(...), {$var}, count(...) and
 * sub-string(...) forms, drawing on system variables, document variables, or XPath over XML data
 * instances through getNodeset. resoluteVariable and resoluteXIndex handle bare $name and
 * index(name), and resolveExpr chains all of them before evaluating arithmetic. resolveExist and
 * getResIndex turn resource names into existence flags and resource codes, and Destroy tears the
 * subtree down.
 */
package com.alvomex.android.browser.document;

import android.util.Log;

import com.alvomex.android.browser.exedoc.ExeDocManager;
import com.alvomex.android.browser.exedoc.IUserVars;
import com.alvomex.android.browser.exedoc.SysVarsManager;
import com.alvomex.android.browser.exedoc.XmlDataElem;
import com.alvomex.android.browser.expr.Function;
import com.alvomex.android.browser.players.ImgFactory;
import com.solvovex.kdom.Node;
import com.solvovex.minixpath.XPathExpression;

import java.nio.charset.Charset;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseElem extends BaseNode {

	/**
	 * Log tag used by resoluteXIndex.
	 */
	final static private String TAG = "BaseElem";
	/**
	 * Gives access to variables, system variables, XML data instances, the XSelect index map and
	 * resource lookup; most expansion methods dereference it.
	 */
	public ExeDocManager iOwnerDocument;
	protected NodeListImpl iAttributeList;
	/**
	 * Stays null until the first appendChild or insertBefore, so readers must go through
	 * hasChildNodes or check for null.
	 */
	public NodeListImpl iChildren;
	/**
	 * Set only when the element is attached through appendChild or insertBefore; getNextSibling
	 * and getPreviousSibling read it without a check.
	 */
	public BaseElem iParent;
	final static private String SUB_STR_FUNC_NAME = "sub-string(";
	final static private String COUNT_FUNC_NAME = "count(";
	final static private String INDEX_FUNC_NAME = "index(";

	public BaseElem(ExeDocManager pOwner, String pName) {
		iOwnerDocument = pOwner;
		iAttributeList = new NodeListImpl();
		iName = pName;
	}

	@Override
	public void Destroy() {
		if (iChildren != null) {
			int v_size = iChildren.size();
			for (int vI = 0; vI < v_size; vI++) {
				((BaseElem) iChildren.item(vI)).Destroy();
			}
			iChildren.removeAllElements();
			iChildren = null;
		}
		if (iAttributeList != null) {
			iAttributeList.Destroy();
			iAttributeList = null;
		}
		iOwnerDocument = null;
		iParent = null;
		iName = null;
	}

	/**
	 * Creates the child list lazily and sets the back-link before delegating, so subclasses that
	 * override appendChildWS already see the parent in place.
	 */
	public void appendChild(BaseElem pNewChild) {
		if (null == iChildren){
			iChildren = new NodeListImpl();
		}
		pNewChild.iParent = this;
		appendChildWS(pNewChild);
	}

	/**
	 * A missing child list or a null reference node falls back to appendChild. Adding a node that
	 * is already a child throws inside the try, which prints the trace and leaves the list
	 * unchanged. A reference node that is not a child makes the new node go to the end. This path
	 * adds the node directly and does not call appendChildWS.
	 */
	public void insertBefore(BaseElem pNewChild, BaseElem pRefChild) {
		if (iChildren == null || pRefChild == null) {
			appendChild(pNewChild);
		} else {
			try {
				if (iChildren.contains(pNewChild)) {
					throw new Exception("insertbefore the object existing "
							+ pNewChild);
				}
				pNewChild.iParent = this;
				int v_index = iChildren.indexOf(pRefChild);
				if (v_index != -1) {
					iChildren.insertElementAt(pNewChild, v_index);
				} else {
					iChildren.appendItem(pNewChild);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * Hook for the raw append; it assumes iChildren already exists, which appendChild guarantees.
	 */
	protected void appendChildWS(BaseElem pNewChild) {
		iChildren.appendItem(pNewChild);
	}

	public void setAttribute(String pName, String pValue) {
		AttrNode vAttr = getNotNullAttribute(pName);
		vAttr.iStringValue = pValue;
		return;
	}

	/**
	 * Creates and registers an empty attribute under the name when none exists, so setAttribute
	 * never fails on a new name.
	 */
	private AttrNode getNotNullAttribute(String pName) {
		AttrNode vAttr = getAttributeNode(pName);
		if (vAttr == null) {
			vAttr = new AttrNode(this, pName);
			iAttributeList.setNamedItem(vAttr);
		}
		return vAttr;
	}

	/**
	 * Returns "" for a missing attribute, so callers cannot tell absent from empty.
	 */
	public String getAttribute(String pName) {
		String vRes = "";
		BaseNode vAttr = iAttributeList.getNamedItem(pName);
		if (vAttr != null) {
			vRes = vAttr.getNodeValue();
		}
		return vRes;
	}

	public AttrNode getAttributeNode(String pName) {
		return (AttrNode) iAttributeList.getNamedItem(pName);
	}

	public BaseNode getFirstChild() {
		BaseNode vRes = null;
		if (this.hasChildNodes()) {
			vRes = iChildren.item(0);
		}
		return vRes;
	}

	/**
	 * Returns -1 when the attribute is absent. When getIntValue yields Integer.MAX_VALUE, the raw
	 * text is expanded by getUpdateText and parsed, so "{$w}" with w = "12" gives 12. Text that
	 * still does not parse gives Integer.MAX_VALUE.
	 */
	public int getIntAttribute(String pName) {

		int v_res = -1;
		AttrNode vAttr = (AttrNode) iAttributeList.getNamedItem(pName);
		if (vAttr != null) {
			v_res = vAttr.getIntValue();
			if (v_res == Integer.MAX_VALUE) {
				try {
					String v_value = getUpdateText(vAttr.getNodeValue(), null,null);
					v_res = Integer.parseInt(v_value);
				} catch (NumberFormatException e) {
					v_res = Integer.MAX_VALUE;
				}
			}
		}else{
			return -1;
		}
		return v_res;
	}
	
	/**
	 * Parses the value as hexadecimal. Values of six digits or fewer get an opaque alpha byte, so
	 * "FF0000" gives 0xFFFF0000, while "80FF0000" is taken as written. Any parse failure, and a
	 * missing attribute, give -1.
	 */
	public long getIntHexAttribute(String pName) {
		long v_res = -1;
		AttrNode vAttr = (AttrNode) iAttributeList.getNamedItem(pName);
		if (vAttr != null) {
			try{
				if (vAttr.iStringValue.length()>6){
					v_res =Long.parseLong(vAttr.iStringValue,16);
				}else{
					v_res =Long.parseLong(vAttr.iStringValue,16);
					v_res |=0xFF000000L;
				}
			}catch(Exception ex){
				v_res = -1;
			}
		}
		return v_res;
	}

	public boolean isNavigableGroup() {
		return false;
	}

	public BaseNode getNextSibling() {
		NodeListImpl vParentChildren = iParent.iChildren;
		int vIndex = vParentChildren.indexOf(this);
		// Returns null for the last child.
		if (vIndex < vParentChildren.size() - 1) {
			return vParentChildren.item(vIndex + 1);
		}
		return null;

	}

	public BaseNode getPreviousSibling() {

		NodeListImpl vParentChildren = iParent.iChildren;
		int vIndex = vParentChildren.indexOf(this);
		if (vIndex - 1 >= 0) {
			return vParentChildren.item(vIndex - 1);
		}
		return null;
	}

	/**
	 * Searches depth-first, checking this element before its children in order, and returns the
	 * first match on the case-sensitive "ID" attribute. A blank name returns null at once.
	 */
	public BaseElem findElementByID(String pName) {
		if (pName.trim().equals("")) {
			return null;
		} else if (pName.equals(getAttribute("ID"))) {
			return this;
		}
		if (hasChildNodes()) {
			BaseElem vNode = null;
			int vLength = iChildren.size();
			for (int vI = 0; vI < vLength; vI++) {
				vNode = ((BaseElem) iChildren.item(vI))
						.findElementByID(pName);
				if (vNode != null) {
					return vNode;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public boolean hasChildNodes() {
		boolean v_res = false;
		if (iChildren != null && iChildren.size() > 0) {
			v_res = true;
		} else {
			v_res = false;
		}
		return v_res;
	}

	
	/**
	 * Index forms are replaced first. The loop then rescans the whole string from the start on
	 * every pass, so a substituted value that itself contains "{$" or a function form is expanded
	 * in turn. Example: "a{$x}b" with x = "1" builds "a1", appends "b" and yields "a1b".
	 */
	public String getUpdateText (String p_sValue, IUserVars pVarUser , Node p_contextNode){ 
		if (p_sValue.indexOf("index(") != -1) {
			   p_sValue = resoluteXIndex(p_sValue, pVarUser);
		   }
		if(p_sValue.indexOf("{$") != -1 || p_sValue.indexOf(COUNT_FUNC_NAME) != -1 || p_sValue.indexOf(SUB_STR_FUNC_NAME) !=-1){
			
			int v_iVarindex=-1, v_sVarEnd= -1;
			int v_iCountIdx = -1;
			int v_iSubStrIdx = -1;
			String v_sVarName;
			final StringBuffer v_sbValue= new StringBuffer();
			int v_offset = 2;
			while(((v_iVarindex = p_sValue.indexOf("{$"))!=-1) || (v_iCountIdx = p_sValue.indexOf(COUNT_FUNC_NAME))!=-1 
					||(v_iSubStrIdx = p_sValue.indexOf(SUB_STR_FUNC_NAME))!=-1){
				//Extraction du nom de la variable
				if (v_iVarindex!=-1){
					// A {$...} form ends at the next "}", and its name lies between "{$" and that
					// brace.
					v_sVarEnd = p_sValue.indexOf("}",v_iVarindex+2);
				}else{
					if (v_iCountIdx!=-1){
						v_iVarindex = v_iCountIdx;
						v_offset = COUNT_FUNC_NAME.length();
					}else{
						v_iVarindex = v_iSubStrIdx;
						v_offset = SUB_STR_FUNC_NAME.length();
					}
					// count( and sub-string( are closed by counting parentheses, so nested calls
					// such as count(a(b)) end at the matching outer ")".
					int v_charIdx = v_iVarindex + v_offset;
					int v_bcounter = 1;
					while(v_charIdx<p_sValue.length()-1 && v_bcounter>0){
						v_charIdx++;
						if (p_sValue.charAt(v_charIdx)== '('){
							v_bcounter++;
						}else{
							if (p_sValue.charAt(v_charIdx)== ')'){
								v_bcounter--;
							}
						}
					}
					if (v_bcounter==0) {// close }
						v_sVarEnd = v_charIdx;
					}else v_sVarEnd = -1;
				}
				if (v_iVarindex!=-1 && v_sVarEnd!=-1) {// c'est bien une varaible
					v_sVarName = p_sValue.substring(v_iVarindex+v_offset , v_sVarEnd);
					int v_subStarIdx = -1;
					int v_subEndIdx = -1;
					// Argument form is start,end,text. "sub-string(0,3,abcdef)" gives "abc". An
					// end beyond the text stops at its end, so "sub-string(0,9,abc)" gives "abc".
					// The text is expanded recursively before it is cut.
					if (v_offset == SUB_STR_FUNC_NAME.length()){
						try{
							int v_subSIdx = v_sVarName.indexOf(',');
							v_subStarIdx = Integer.parseInt(v_sVarName.substring(0, v_subSIdx));
							v_subSIdx++;
							int v_subEIdx = v_sVarName.indexOf(',',v_subSIdx);
							v_subEndIdx = Integer.parseInt(v_sVarName.substring(v_subSIdx, v_subEIdx));
							v_subEIdx++;
							v_sVarName = v_sVarName.substring(v_subEIdx);
							// The text argument may itself hold variables or functions, so it is
							// expanded before the end index is clamped.
							v_sVarName=getUpdateText(v_sVarName, pVarUser,p_contextNode);
							if (v_subEndIdx>=v_sVarName.length()){
								v_subEndIdx = v_sVarName.length();
							}
						}catch(Exception ex){
							ex.printStackTrace();
							v_subStarIdx = 0;
							v_subEndIdx = 0;
						}
					}
					String v_sVarValue = "";
					if (v_offset == SUB_STR_FUNC_NAME.length() ){
						v_sVarValue = v_sVarName.substring(v_subStarIdx, v_subEndIdx);
					}else{
						// System variables take priority over XPath and document variables with
						// the same name.
						if (SysVarsManager.isSystemVariable(v_sVarName)){
							v_sVarValue = iOwnerDocument.getSysVarsMgr().getSysVariableValue(v_sVarName, pVarUser);
						}else{
							//XPath
							if (v_sVarName.startsWith("XPath:") || v_offset == COUNT_FUNC_NAME.length()){
								//Cas particulier Xpath
								if (v_offset != COUNT_FUNC_NAME.length()){
									v_sVarName=v_sVarName.substring(6);
								}
								
								// An expression that is exactly document(name), with no ")" or
								// whitespace inside the name, returns the serialized XML of that
								// instance rather than a node value.
								Pattern p = Pattern.compile("document\\([^)\\s]*\\)");
						        Matcher m = p.matcher(v_sVarName);
						        if (m.matches()) {
						        	v_sVarValue=getXStringOfDoc(v_sVarName);
						        }else{	
						        	@SuppressWarnings("rawtypes")
									Vector vResult = getNodeset(v_sVarName, pVarUser, p_contextNode);
									if (vResult != null && vResult.size() > 0) {
										// count gives the number of results and "0" when nothing
										// matched. A plain XPath gives the text of the first node
										// or the first string, and "" when nothing matched.
										if (v_offset == COUNT_FUNC_NAME.length()){
											v_sVarValue = String.valueOf(vResult.size());
										}else{
											if( vResult.elementAt(0) instanceof Node){
												v_sVarValue = ((Node)vResult.elementAt(0)).getTextContent();
											}else{
												v_sVarValue = (String)vResult.elementAt(0);
											}
										}
										vResult = null;
									}else if (v_offset == COUNT_FUNC_NAME.length()){
										v_sVarValue = "0";
									}
						        }
							}else{
								v_sVarValue = iOwnerDocument.getVarValue(v_sVarName, pVarUser);
							}
						}
					}
					if (p_sValue.startsWith("http://")|| p_sValue.startsWith("https://")){
						v_sVarValue = urlEncode(v_sVarValue);
					}
					// Splices prefix, value and the remainder after the closing character into the
					// new string; a form at the very end leaves no remainder.
					v_sbValue.append(p_sValue.substring(0, v_iVarindex)).append(v_sVarValue);
					if(v_sVarEnd+1<p_sValue.length()){
						p_sValue = p_sValue.substring (v_sVarEnd + 1);
						v_iVarindex = 0;
						v_sbValue.append(p_sValue);
					}
					p_sValue = v_sbValue.toString();
					v_sbValue.delete(0, v_sbValue.length());
				}
				// An unclosed form leaves the rest of the text as it is.
				else break;
			}
		}
		return p_sValue;
	}
	
	/**
	 * Every character other than an ASCII letter or digit becomes '%' plus two lowercase hex digits
	 * for each of its UTF-8 bytes. A space gives "%20", a newline gives "%0a", and 'é' gives "%c3%a9".
	 */
	private String urlEncode(final String str) {
		final StringBuffer buf = new StringBuffer();
		for(int i=0;i<str.length();i++) {
			final char c = str.charAt(i);
			if ((c>='0' && c<='9') || (c>='A' && c<='Z') || (c>='a' && c<='z')) {
				buf.append(c);
			} else {
				final int v_cp = str.codePointAt(i);
				final byte[] v_bytes = new String(Character.toChars(v_cp)).getBytes(Charset.forName("UTF-8"));
				for(int j=0;j<v_bytes.length;j++) {
					buf.append("%").append(String.format("%02x", v_bytes[j] & 0xff));
				}
				// Skips the low surrogate of a supplementary character, whose bytes were already
				// written from the full code point.
				i += Character.charCount(v_cp) - 1;
			}
		}
		return buf.toString();
	}
	
	@SuppressWarnings("unused")
	private String resoluteXCount_( String p_sValue, IUserVars pVarUser , Node p_contextNode) {
		if(p_sValue.indexOf(COUNT_FUNC_NAME) != -1){
			
			int v_iVarindex=-1, v_sVarEnd= -1;
			int v_iCountIdx = -1;
			int v_iSubStrIdx = -1;
			String v_sVarName;
			final StringBuffer v_sbValue= new StringBuffer();
			int v_offset = 2;
			while( (v_iCountIdx = p_sValue.indexOf(COUNT_FUNC_NAME))!=-1 ){
				if (v_iCountIdx!=-1){
					v_iVarindex = v_iCountIdx;
					v_offset = COUNT_FUNC_NAME.length();
				}
				int v_charIdx = v_iVarindex + v_offset;
				int v_bcounter = 1;
				while(v_charIdx<p_sValue.length() && v_bcounter>0){
					v_charIdx++;
					if (p_sValue.charAt(v_charIdx)== '('){
						v_bcounter++;
					}else{
						if (p_sValue.charAt(v_charIdx)== ')'){
							v_bcounter--;
						}
					}
				}
				if (v_bcounter==0) {// close }
					v_sVarEnd = v_charIdx;
				}
				if ( v_sVarEnd!=-1) {// c'est bien une varaible
					v_sVarName = p_sValue.substring(v_iVarindex+v_offset , v_sVarEnd);
					int v_subStarIdx = -1;
					int v_subEndIdx = -1;
					String v_sVarValue = "";
					//XPath
					if (v_sVarName.startsWith("XPath:") || v_offset == COUNT_FUNC_NAME.length()){
						//Cas particulier Xpath
						if (v_offset != COUNT_FUNC_NAME.length()){
							v_sVarName=v_sVarName.substring(6);
						}
	        			@SuppressWarnings("rawtypes")
						Vector vResult = getNodeset(v_sVarName, pVarUser, p_contextNode);
						if (vResult != null && vResult.size() > 0) {
							if (v_offset == COUNT_FUNC_NAME.length()){
								v_sVarValue = String.valueOf(vResult.size());
							}else{
								if( vResult.get(0) instanceof Node){
									v_sVarValue = ((Node)vResult.get(0)).getTextContent();
								}else{
									v_sVarValue = "";
								}
							}
							vResult = null;
						}
					}else{
							v_sVarValue = iOwnerDocument.getVarValue(v_sVarName, pVarUser);
					}
					if (p_sValue.startsWith("http://")||p_sValue.startsWith("https://")){
						v_sVarValue = urlEncode(v_sVarValue);
					} 
					v_sbValue.append( p_sValue.substring(0, v_iVarindex)).append(v_sVarValue);
					if(v_sVarEnd+1<p_sValue.length()){
						p_sValue = p_sValue.substring (v_sVarEnd + 1);
						v_iVarindex = 0;
						v_sbValue.append(p_sValue);
					}
					p_sValue= v_sbValue.toString();
					v_sbValue.delete(0, v_sbValue.length());
				}
			}
		}
		return p_sValue;

	}
	
	/**
	 * Reads the instance name between "document(" and the first ")", and returns its serialized
	 * XML. An unknown name or any exception gives "".
	 */
	private String getXStringOfDoc(String p_DocExpr){
		String v_sRes = "";
		XmlDataElem v_xmlData= null;
		try{

			if (p_DocExpr.startsWith("document(")){
				int v_iEndDoc =  p_DocExpr.indexOf(")");
				if (v_iEndDoc != -1){
					String v_XmlDocName =  p_DocExpr.substring("document(".length(), v_iEndDoc);
					v_xmlData  = iOwnerDocument.m_XInstanceList.get(v_XmlDocName);
					if (v_xmlData != null){
						v_sRes =  v_xmlData.getXmlStringFromDoc();
					}
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return v_sRes;
	}
	
	@SuppressWarnings("rawtypes")
	public Vector getNodeset(String v_sVarName, IUserVars pVarUser , Node p_contextNode) {
		String v_sVarValue = "";
		Node v_Doc= null;
		XmlDataElem v_xmlData= null;
		try {

			if (v_sVarName.startsWith("document(")){
				int v_iEndDoc =  v_sVarName.indexOf(")");
				if (v_iEndDoc != -1){
					String v_XmlDocName =  v_sVarName.substring("document(".length(), v_iEndDoc);
					v_sVarValue =  v_sVarName.substring(v_iEndDoc+1);
					if (p_contextNode == null && iOwnerDocument.m_XInstanceList.get(v_XmlDocName) != null ){
						v_xmlData  = iOwnerDocument.m_XInstanceList.get(v_XmlDocName);
						v_Doc = v_xmlData.getXmlDataDoc(pVarUser);
					}
				}
			}else{ 
				v_sVarValue = v_sVarName;
				if (p_contextNode == null && iOwnerDocument.m_XInstanceList.size() > 0 && iOwnerDocument.m_XInstanceDefault != null ){
					v_xmlData = iOwnerDocument.m_XInstanceDefault;
					v_Doc = v_xmlData.getXmlDataDoc(pVarUser);
				}
			}

			// $variables and index(...) inside the expression are resolved before evaluation, so
			// "/a[$i]" uses the current value of i.
			v_sVarValue = resoluteVariable(v_sVarValue,pVarUser );
			v_sVarValue =  resoluteXIndex(v_sVarValue,pVarUser);
			if (p_contextNode != null){
				v_Doc = p_contextNode;
			}
		} catch (Exception e) {
			v_Doc = null;
			e.printStackTrace();
		}
		// Registers the caller with the data instance it read from, whether or not evaluation
		// succeeds.
		if (v_xmlData !=null){
			v_xmlData.addVarUser(pVarUser);
		}
		if( v_Doc!= null){
			return XPathExpression.getInstance().evalXPathExpression(v_Doc, v_sVarValue);
 		}
		return null;
	}
	
	/**
	 * recherche la values des XSelect index
	 * @param v_sValue valeur au TAG DTD
	 * @return valeur ou on remplace {index(XSelectName)} par sa valeur
	 */
	final protected String resoluteXIndex(String v_sValue, IUserVars pVarUser){
		String v_sVarName;
		String v_sVarValue;
		int v_iVarindex=0, v_sVarEnd;
		StringBuffer v_sbValue= new StringBuffer("");
		// The closing ")" is the first one after "index(", so names cannot contain parentheses.
		// Example: "a index(s1) b", with s1 holding index = "2", gives "a 2 b". An unknown name is
		// logged and replaced by "".
		while(((v_iVarindex = v_sValue.indexOf(INDEX_FUNC_NAME)) != -1) && (v_sVarEnd = v_sValue.indexOf(")",v_iVarindex + INDEX_FUNC_NAME.length()))!=-1 && v_iVarindex+1< v_sValue.length()){
			v_sVarName =v_sValue.substring (v_iVarindex+INDEX_FUNC_NAME.length(), v_sVarEnd);
			// The name may itself be a $variable, resolved before the lookup.
			v_sVarName =  resoluteVariable(v_sVarName,pVarUser);
			v_sVarValue ="";
			BaseElem v_VarElem = null;
			//Recherche du var XSelect name
			if (iOwnerDocument.m_XSelectIndex != null ){
				v_VarElem = iOwnerDocument.m_XSelectIndex.get(v_sVarName);
			}
			
			if (v_VarElem != null){
				v_sVarValue = v_VarElem.getAttribute("index");
				if (pVarUser != null){
					v_VarElem.addVarUser(pVarUser);
				}
			}else{
				Log.i(TAG," ******* BaseElem.resoluteXIndex ATTENTION var name = " + v_sVarName + " not exsite");
			}
			
			v_sbValue.append(v_sValue.substring(0, v_iVarindex)).append(v_sVarValue);
			if (v_sVarEnd < v_sValue.length()) {
				v_sValue = v_sValue.substring(v_sVarEnd + 1);
				v_iVarindex=0;
			}else{
				Log.i(TAG," ******* BaseElem.resoluteXIndex ATTENTION var name = " + v_sVarName + " not exsite");
				v_sValue = "";
			}
		}
		v_sbValue.append(v_sValue);
		v_sValue = v_sbValue.toString();
		v_sbValue = null;
		return v_sValue;
	}
	
	final protected String resolveExist(String v_sValue, IUserVars pVarUser){
		
		int v_iVarindex=0, v_sVarEnd;
		StringBuffer v_sbValue= new StringBuffer("");
		
		// Each "exist(...)" becomes "1" or "0". getEndIndex finds the matching parenthesis, so
		// exist(f(x)) keeps f(x) as the resource name, which is expanded by getUpdateText before
		// the check.
		while(((v_iVarindex = v_sValue.indexOf("exist(")) != -1) && (v_sVarEnd = v_sValue.indexOf(")",v_iVarindex + 6))!=-1 && v_iVarindex+1< v_sValue.length()){
			v_sVarEnd= getEndIndex(v_sValue,v_iVarindex + 6) ;
			String v_sRessourceName =v_sValue.substring (v_iVarindex+6, v_sVarEnd);
			v_sRessourceName = getUpdateText(v_sRessourceName,pVarUser,null);
			boolean v_existRes = isResExistent(v_sRessourceName);
			
			String v_sResultValue = v_existRes?  "1" : "0";
			v_sbValue.append(v_sValue.substring(0, v_iVarindex)).append(v_sResultValue);
			
			if (v_sVarEnd < v_sValue.length()) {
				v_sValue = v_sValue.substring(v_sVarEnd + 1);
				v_iVarindex = 0;
			}else{
				v_sValue = "";
			}
		}
		v_sbValue.append(v_sValue);
		v_sValue = v_sbValue.toString();
		v_sbValue = null;
		return v_sValue;
	}
	
	/**
	 * Expands {$...} and function forms, then bare $names and index(...), turns braces into
	 * parentheses and evaluates the result with Function. A parse or evaluation failure returns 0.
	 */
	protected final long resolveExpr(String pValue){
		
		pValue = getUpdateText( pValue, null,null);
		pValue = resoluteVariable(pValue,null);
		pValue =  resoluteXIndex(pValue,null);
		pValue = pValue.replace('{', '(');
		pValue = pValue.replace('}', ')');
		
		long v_valueInt =0;
		Function f;
		try {
			f = new Function(pValue,false);
			v_valueInt =f.calculate();
			f = null;
		} catch (Exception pE) {
			pE.printStackTrace();
			v_valueInt = 0;
		}
		return v_valueInt;
	}
	
	/**
	 * Counting starts at 1 as if just past an opening parenthesis. For "exist(f(a))" from 6, the
	 * counter goes to 2 at index 7, back to 1 at 9 and to 0 at 10, so 10 is returned. With no
	 * balance it returns the last ")" seen, or -1.
	 */
	private int getEndIndex(String p_sValue,int p_position){
		
		int v_res = -1;
		if (p_sValue != null && p_sValue.length() >  p_position ){
			int v_lenght = p_sValue.length();
			int v_counter = 1;
			for (int i =p_position; i< v_lenght; i++){
				if (p_sValue.charAt( i) == '('){
					v_counter++;
				}else if (p_sValue.charAt( i ) == ')'){
					v_res = i;
					v_counter--;
				}
				if (v_counter ==  0){
					break;
				}
			}
		}
		return v_res;
	}
	
	private boolean isResExistent (String p_sRessourceName){
		p_sRessourceName = getUpdateText(p_sRessourceName,null,null);
		boolean v_res = false;
		// Local names are checked as assets first, then as resource codes, then with the "Res"
		// prefix added or removed; http and https names are probed through ImgFactory.
		if (!p_sRessourceName.startsWith("http://") && !p_sRessourceName.startsWith("https://")){
			v_res = iOwnerDocument.isAssetResourceExistent(p_sRessourceName);
			if (!v_res){
				v_res =  getResIndex(p_sRessourceName, null) != -1;
				if (!v_res) {
					if (p_sRessourceName.startsWith("Res/")){
						v_res =  getResIndex(p_sRessourceName.substring("Res".length()), null)!=-1;
					}else if (p_sRessourceName.startsWith("/")){
						v_res =  getResIndex("Res" + p_sRessourceName, null)!=-1;
					}else{
						v_res =  getResIndex("Res/" + p_sRessourceName, null)!=-1;
						if (!v_res) v_res =  getResIndex( "/" + p_sRessourceName, null)!=-1;
					}
				}
			}
		}else{
			v_res = ImgFactory.isURLExistent(p_sRessourceName);
		}
		return v_res;
	}
	
	/**
	 * Accepts an optional leading '-' followed by at least one ASCII digit, with nothing else; "",
	 * "-" and null are rejected. It checks form only, so long digit strings pass even when
	 * parseInt would overflow.
	 */
	private boolean isInteger( String str ) {
	   if (str == null) {
	      return false;
	   }
	   int length = str.length();
	   if (length == 0) {
	      return false;
	   }
	   int i = 0;
	   if (str.charAt(0) == '-') {
	      if (length == 1) {
	         return false;
	      }
	      i = 1;
	   }
	   for (; i < length; i++) {
	      char c = str.charAt(i);
	      if (c <= '/' || c >= ':') {
	         return false;
	      }
	   }
	   return true;
	}
	
	public int getResIndex(String p_sImageName  ,IUserVars p_uvar){
		int v_iResCode=-1;
		// "resource:/x" is cut from its first "/", leaving "/x".
		if (p_sImageName.startsWith("resource:/")){
			p_sImageName = p_sImageName.substring(p_sImageName.indexOf('/'));
		}
			// Names are looked up when they hold "{$", start with "Res/" or "/", or have no "/";
			// other text, such as "a/b" or "12", is parsed as a numeric code, and failure gives
			// -1. If a lookup misses, "/x" is retried as "Res/x", "Res/x" as "/x", and a bare "x"
			// as "Res/x" and then "/x".
			if(!isInteger(p_sImageName) && (p_sImageName.indexOf("{$") != -1 || p_sImageName.startsWith("Res/") || p_sImageName.startsWith("/") || p_sImageName.indexOf('/') == -1 )){
				p_sImageName = getUpdateText(p_sImageName,p_uvar,null);
				v_iResCode = iOwnerDocument.findResFromName(p_sImageName);
				if (v_iResCode == -1) {
					if (p_sImageName.startsWith("/")){
						v_iResCode = iOwnerDocument.findResFromName("Res" + p_sImageName);
					}else if (p_sImageName.startsWith("Res/")){
						v_iResCode = iOwnerDocument.findResFromName(p_sImageName.substring("Res".length()));
					}else{
						v_iResCode = iOwnerDocument.findResFromName("Res/" + p_sImageName);
						if (v_iResCode == -1) v_iResCode = iOwnerDocument.findResFromName( "/" + p_sImageName);
					}
				}
			}else{
	            try{
	            	v_iResCode = Integer.parseInt(p_sImageName);	
	            }catch (Exception e) {
	            	v_iResCode =-1;
						
	            } 
			}
		
		return v_iResCode;
	}
	
	/**
	 * Does the same as resoluteXIndex, except the name is looked up as written, without $
	 * resolution, and a missing name is printed to standard output.
	 */
	protected final String resoluteSubString(String v_sValue, IUserVars pVarUser){
		String v_sVarName;
		String v_sVarValue;
		int v_iVarindex=0, v_sVarEnd;
		StringBuffer v_sbValue= new StringBuffer("");
		while(((v_iVarindex = v_sValue.indexOf(INDEX_FUNC_NAME)) != -1) && (v_sVarEnd = v_sValue.indexOf(")",v_iVarindex + INDEX_FUNC_NAME.length()))!=-1 && v_iVarindex+1< v_sValue.length()){
			v_sVarName =v_sValue.substring (v_iVarindex+INDEX_FUNC_NAME.length(), v_sVarEnd);
			v_sVarValue ="";
			BaseElem v_VarElem = null;
			//Recherche du var XSelect name
			if (iOwnerDocument.m_XSelectIndex != null ){
				v_VarElem = iOwnerDocument.m_XSelectIndex.get(v_sVarName);
			}
			
			if (v_VarElem != null){
				v_sVarValue = v_VarElem.getAttribute("index");
				if (pVarUser != null){
					v_VarElem.addVarUser(pVarUser);
				}
			}else{
				System.out.println(" ******* BaseElem.resoluteSubString ATTENTION var name = " + v_sVarName + " not exsite"); 
			}
			
			v_sbValue.append(v_sValue.substring(0, v_iVarindex)).append(v_sVarValue);
			if (v_sVarEnd < v_sValue.length()) {
				v_sValue = v_sValue.substring(v_sVarEnd + 1);
				v_iVarindex=0;
			}else{
				v_sValue = "";
			}
		}
		v_sbValue.append(v_sValue);
		v_sValue = v_sbValue.toString();
		v_sbValue = null;
		return v_sValue;
	}
	
	/**
	 * Each "$name" is replaced by a system or document variable value. The name ends at the first
	 * delimiter from getEndIndexVarName, which is kept, so "$a+1" with a = "3" gives "3+1" and
	 * "{$a}" gives "{3}". A trailing lone "$" is left as it is.
	 */
	public final String resoluteVariable(String v_sValue, IUserVars pVarUser){
		String v_sVarName;
		String v_sVarValue;
		int v_iVarindex=0, v_sVarEnd;
		StringBuffer v_sbValue= new StringBuffer("");
		while(((v_iVarindex = v_sValue.indexOf("$")) != -1) && v_iVarindex+1< v_sValue.length()){
			v_sVarEnd = getEndIndexVarName(v_sValue, v_iVarindex+1);
			v_sVarName =v_sValue.substring (v_iVarindex+1, v_sVarEnd);
			v_sVarValue ="";
			if (SysVarsManager.isSystemVariable(v_sVarName)){
				v_sVarValue = iOwnerDocument.getSysVarsMgr().getSysVariableValue(v_sVarName, pVarUser);
			}else{
				v_sVarValue = iOwnerDocument.getVarValue(v_sVarName, pVarUser);
			}
			v_sbValue.append(v_sValue.substring(0, v_iVarindex)).append(v_sVarValue);
			if (v_sVarEnd < v_sValue.length()) {
				v_sValue = v_sValue.substring(v_sVarEnd);
				v_iVarindex=0;
			}else{
				v_sValue = "";
			}
		}
		v_sbValue.append(v_sValue);
		v_sValue = v_sbValue.toString();
		v_sbValue = null;
		return v_sValue;
	}
	
	/**
	 * Returns the index of the first operator, bracket, quote, space or brace at or after p_begin,
	 * or the string length when none occurs.
	 */
	private int getEndIndexVarName(String p_sValue,int p_begin){
		int v_res = p_begin;
		while(v_res < p_sValue.length() && "+-*/)([]=! ><'{}".indexOf(p_sValue.charAt(v_res)) == -1){
			v_res++;
		}
		return v_res;
	}
	
	/**
	 * Does nothing here; resoluteXIndex calls it on XSelect elements, so only subclasses that
	 * override it receive the registration.
	 */
	public  void addVarUser(IUserVars  pVarUser){
		return;
	}

	/**
	 * Base elements answer false, as isNavigableGroup does.
	 */
	public boolean isTGNavForm() {
		return false;
	}
}
