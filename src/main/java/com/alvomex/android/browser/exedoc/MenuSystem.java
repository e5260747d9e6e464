/*
 * Keeps a menu's command list, selected index and active/visible flags for an ExeDocManager. init
 * must run first: it creates the list, passes this menu to a new AppConfig's init, and then takes
 * its width from the manager's screen width. Drawing, key handling and pointer hit-testing have
 * empty bodies or return false, so no selection is made from input.
 */
package com.alvomex.android.browser.exedoc;

import java.util.Vector;

public class MenuSystem
{

	private static final boolean DEBUG = false;
	
	protected static final String BACK_CMD_ID = "back_cmd_id";
	
	protected String EXIT_CMD ;
	protected String BACK_CMD ;
	protected String PREV_DOC_CMD ;
	
	private Vector m_cmdList ;
	private int m_width; 
	private int m_height;
	private int m_selCmd ;
	private boolean m_isActive;
	private boolean m_isVisible = false;
	private ExeDocManager m_ExeDoc;
	private int m_textOffset;
	
	
	protected final void init(ExeDocManager p_ExeDoc)
	{
		m_cmdList = new Vector(2) ;
		
		m_selCmd = 0;
		m_width=0;
		m_height=0;
		m_isActive=true;
		m_isVisible=false;
		m_textOffset = 0;
		m_ExeDoc = p_ExeDoc;
		final AppConfig v_appConfig = new AppConfig();
		v_appConfig.init(this);
		
		m_width = m_ExeDoc.m_screenW ;
	}
	
	/**
	 * Duplicate commands are ignored. PREV_DOC_CMD goes just before the current last entry and any
	 * other command goes to the front, so the PREV_DOC_CMD branch needs a non-empty list, since
	 * index -1 makes insertElementAt throw.
	 */
	protected final void addCmd(String p_cmd){
		if(m_cmdList.contains(p_cmd))
			return;
		final int v_size = m_cmdList.size();
		
		if (p_cmd.equals(PREV_DOC_CMD))
			m_cmdList.insertElementAt(p_cmd,v_size-1);
		else
			m_cmdList.insertElementAt(p_cmd,0);
	}
	
	/**
	 * Deactivating hides a visible menu, but activating again does not make it visible.
	 */
	protected final void setActive(boolean p_value){
		m_isActive = p_value;
		//si le menu etait visible et le nouveau mode n'est plus actif
		if (m_isVisible && !m_isActive){
			m_isVisible = m_isActive ;
		}
	}
	
	protected final boolean getActive(){
		return m_isActive;
	}
	
	/**
	 * True only when the menu is both active and visible.
	 */
	protected final boolean isActive(){ 
		if (m_isActive && m_isVisible)
			return true;
		
		return false;
	}
	
	/**
	 * After a removal the selection is clamped to the last index, which becomes -1 when the list
	 * is emptied.
	 */
	protected final void removeCmd(String p_cmd){
		if (m_cmdList.removeElement(p_cmd)){
			final int v_size = m_cmdList.size();
			if (m_selCmd >=v_size)
				m_selCmd = v_size - 1;
		}
	}

	protected final void draw() {
	}
	
	
	
	/**
	 * Pointer codes 0, 1 and 2 all go to findSelCmd, and other codes are ignored.
	 */
	protected final void doPointerEvtAct( int p_ptEvtCode,int p_x, int p_y) {
		switch(p_ptEvtCode){
		
		case 0:
		case 2:
			findSelCmd(p_x,p_y);
			break;
	
		case 1 :
			findSelCmd(p_x,p_y);
			break;
		}
	}
	
	
	protected final boolean  keyPressed(int v_pCode,int v_pGameCode) {
		return false;
	}

	
	protected final void setLoadingMsg(String p_data){
	}
		
	
	private boolean findSelCmd(int p_x, int p_y){
		m_cmdList.size();
		final int v_maxX = m_width - 6;
		
		return false;
	}	

}
