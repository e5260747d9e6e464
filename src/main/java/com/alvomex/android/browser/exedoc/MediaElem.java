/*
 * A document element that holds media attributes and reads style values through a separate style
 * element, which is itself by default. copyMedia builds a new element with the same name,
 * attributes and parent reference. setStyleList turns "name:value;..." text into attributes.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.document.AttrNode;
import com.alvomex.android.browser.document.BaseElem;

import java.util.Vector;

public class MediaElem extends BaseElem {
	private static final String TAG = "MediaElem";
	private ExeActorElem m_exeActorRef;
	private MediaElem m_mediaStyle;
	
	protected MediaElem(ExeDocManager pOwner, String pName) {
		super(pOwner, pName);
		m_mediaStyle = this;
	}
	
	public void Destroy(){
		super.Destroy();
		m_exeActorRef = null;
	}
	
	public MediaElem copyMedia(){
		MediaElem v_copiedMedia = new MediaElem(iOwnerDocument, iName);
		// A self-styled media must give its copy itself as the style, otherwise the copy would
		// read style values from the original; a shared style element stays shared.
		if (m_mediaStyle == this){
			v_copiedMedia.setStyle(v_copiedMedia);
		}else{
			v_copiedMedia.setStyle(m_mediaStyle);
		}
		
		final int v_size = iAttributeList.size();
		for (int i = 0 ; i < v_size ; i++){
			final  AttrNode v_attrNode = (AttrNode)iAttributeList.item(i);
			v_copiedMedia.setAttribute(v_attrNode.iName ,v_attrNode.getNodeValue());
		}
		// The copy takes the same parent reference, but nothing here adds it to that parent.
		v_copiedMedia.iParent = this.iParent;
		return v_copiedMedia;
	}
	
	
	/**
	 * Cette méthode permet de set un ensemble d'attributs des la chaine fourni en parametre
	 * La chaine d'entree doit etre au format : <nom_attr1>:valeur_attr1;<nom_attr2>:valeur_attr2....
	 */
	protected void setStyleList(String pStyleList) {
		// Splits on every ';' and adds the trailing segment as well, then splits each piece at its
		// first ':'. "color:red;size:12" sets color=red and size=12, a value may itself contain
		// ':', and pieces without ':' are skipped.
		Vector<String> vAttrsList = new Vector<String>(4);
	    final int  vIndex = pStyleList.indexOf(';');
        int vI;
		
        for (vI=vIndex; vI!=-1; vI = pStyleList.indexOf(';')){
			vAttrsList.addElement(pStyleList.substring (0, vI));
			pStyleList = pStyleList.substring(vI+1);
        }
		vAttrsList.addElement(pStyleList);
		
		for (int i=0; i<vAttrsList.size(); i++){
			String vAttr = vAttrsList.elementAt(i);
		    vI = vAttr.indexOf(':');
		    if (vI!=-1)
		    	setAttribute(vAttr.substring(0,vI),vAttr.substring(vI+1));
		}
	}
	
	protected final void setExeActorRef(ExeActorElem p_exeActorRef){
		m_exeActorRef = p_exeActorRef;
	}
	
	public final ExeActorElem getExeActorRef(){
		return m_exeActorRef;
	}
	
	protected final void setStyle(MediaElem p_mediaStyle){
		m_mediaStyle = p_mediaStyle;
	}
	
	/**
	 * The style getters read from m_mediaStyle, which is this element unless setStyle changed it.
	 */
	public String getStyleAttribute(String p_attr){
		return m_mediaStyle.getAttribute(p_attr);
	}
	
	public long getStyleIntHexAttribute(String p_attr){
		return m_mediaStyle.getIntHexAttribute(p_attr);
	}
	
	public int getStyleIntAttribute(String p_attr){
		return m_mediaStyle.getIntAttribute(p_attr);
	}
}
