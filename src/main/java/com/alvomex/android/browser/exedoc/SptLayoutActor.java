/*
 * Builds a layout layer from a parameter string "flow:inset:[scrollbar:]zone" with an optional
 * ",bgi:actorId" suffix. The background suffix is removed first, then flow direction, inset and
 * the optional scrollbar type are read. The zone comes from a scrollable layer the owner already
 * has, or is parsed as a new SptElem. Finally a JmmLayer is created with this actor as its model,
 * while the getters for parent layer, content and root canvas return null.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.players.JmmLayer;

public class SptLayoutActor implements ExePlayerModel
{

	public SptLayoutActor(ExeDocManager pOwner, String pFlowPara)
	{
		initSpatialProperties(pOwner, pFlowPara);
	}	
	
	private void initSpatialProperties(ExeDocManager pOwner, String pFlowPara) 
	{
		int v_index;
		String v_flowDir;
		String v_inset;
		int v_iFlowDir;
		int v_iInset;
	
		// RECUPERATION DU FICHIER DE FOND
		String v_bgImg = null;
		// The ",bgi:" suffix must come last, since all of the text after it is taken as the actor
		// id. The image file is that actor's content "FileName", with an empty name treated as
		// none, and the suffix is cut off before further parsing.
		int v_bgi_idx = pFlowPara.indexOf(BG_IMG_PREFIX);
		if (v_bgi_idx!=-1){
			String v_bgImgId = pFlowPara.substring(v_bgi_idx+BG_IMG_PREFIX.length());
			ExeActorElem v_bgMedia = pOwner.findExecActorFromRefActorID(v_bgImgId);
			if (v_bgMedia != null){
				v_bgImg = v_bgMedia.getContent().getAttribute("FileName");
				if (v_bgImg.equals("")) v_bgImg=null;
			}
			
			pFlowPara = pFlowPara.substring(0,v_bgi_idx);
		}
		// MODE DE DEFILEMENT (1 : vertical, 2 : horizontal, 0 : absolu)
		v_index = pFlowPara.indexOf(':');
		v_flowDir = pFlowPara.substring(0,v_index);
		// Any direction other than "vertical" or "horizontal", including an empty one, gives the
		// absolute layout.
		if (V_FLOW_LAYOUT_STR.equals(v_flowDir))
			v_iFlowDir = JmmLayer.V_FLOW_LAYOUT;
		else if (H_FLOW_LAYOUT_STR.equals(v_flowDir))
			v_iFlowDir = JmmLayer.H_FLOW_LAYOUT;
		else
			v_iFlowDir = JmmLayer.ABS_LAYOUT;
		
		// INSET
		pFlowPara = pFlowPara.substring(v_index+1);
		v_index = pFlowPara.indexOf(':');
		v_inset = pFlowPara.substring(0,v_index);
		// An empty inset means 0: "vertical::0,0,100,50,1" gives inset 0 and leaves
		// "0,0,100,50,1", which has no ':' and so no scrollbar type.
		if (v_inset== null || v_inset.equals(""))
			v_iInset = 0;
		else
			v_iInset = Integer.parseInt(v_inset);
		

		// TYPE DE SCROLL BAR
		pFlowPara = pFlowPara.substring(v_index+1);
		v_index = pFlowPara.indexOf(':');
		String v_scrollBarType = null; 
		if (v_index!=-1){
			v_scrollBarType = pFlowPara.substring(0,v_index);
			pFlowPara = pFlowPara.substring(v_index+1);
		}
		
		// SCROLLATION
		m_SptElm = pOwner.getSptLayerScrollable(pFlowPara);
		if (m_SptElm == null){
			try{
				// If parsing fails, the error is printed, m_SptElm stays null and the layer is
				// still created.
				m_SptElm = new SptElem(pOwner, pFlowPara , null);
			}catch(Exception ev){
				ev.printStackTrace();
			}
		}
		
		// CREATION DU LAYER
		m_LayoutPlayer = new JmmLayer(pOwner, this , v_iFlowDir, v_iInset, v_scrollBarType,v_bgImg);
	}

	public JmmLayerModel getParentLayer()
	{
		return null;
	}
	
	public SptElem getSpatial()
	{
		return m_SptElm;
	}	

	public MediaElem getContent()
	{
		return null;
	}
	
	public Object getRootCanvas()
	{
		return null;
	}

	protected JmmLayer m_LayoutPlayer;
	private SptElem m_SptElm;
	
	// CONSTANTES
	private static final String V_FLOW_LAYOUT_STR = "vertical";   
	private static final String H_FLOW_LAYOUT_STR = "horizontal";   
	private static final String ABS_LAYOUT_STR = "absolute";
	private static String BG_IMG_PREFIX=",bgi:";
	
	/**
	 * The layer created by the constructor is destroyed before the zone reference is dropped.
	 */
	protected final void Destroy(){
		m_LayoutPlayer.Destroy();
		m_SptElm = null;
	}
	
}
