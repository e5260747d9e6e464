package com.alvomex.android.browser.players;

import android.graphics.Bitmap;

import com.alvomex.android.browser.exedoc.ExeElem;
import com.alvomex.android.browser.exedoc.ExePlayerModel;
import com.alvomex.android.browser.exedoc.IScdlState;
import com.alvomex.android.browser.exedoc.IUserVars;
import com.alvomex.android.browser.exedoc.MediaElem;

import java.util.Vector;

/**
 * Enable to present an ExeElem.
 *
 */
public abstract class Player implements IUserVars, ResLoadedLis {

	/**
	 * Indicate if the player is used in browser mode.
	 */
	public static boolean IS_BROWSER_MODE= true;
	
	public static String LOADING_MSG = "Loading...";
	
	protected ExePlayerModel iModel;
	protected MediaElem iMedia;

	// player state: 0 unmapped, 1 mapped, 2 playing, 3 stopped, 4 paused, 5 initial/destroyed, 6 configured
	protected int iState;

	protected boolean iDataModifying = false;
	
	
	/**
	 * A new player starts in state 5 (initial/destroyed) until Load moves it to 6 (configured).
	 */
	public Player(ExePlayerModel pModel) {
		setModel(pModel);
		setState(IScdlState.UNINIT);
	}

	/**
	 * Allow to know if the Player presents a dynamic media (changed its content on change of the contextual situation).
	 * @return true if the media is dynamic.
	 */
	public boolean isDynMedia() {
		return false;
	}

	public void setModel(ExePlayerModel pModel) {
		iModel = pModel;
		iMedia = pModel.getContent();
	}

	public ExePlayerModel getModel() {
		return iModel;
	}

	public MediaElem getMedia() {
		return iMedia;
	}

	public boolean isAudible() {
		return false;
	}

	public boolean isAnimate() {
		return false;
	}

	/**
	 * Indicate if the player is mapped/attached to the presentation container.
	 * 
	 * @return true or false.
	 */
	public boolean isMapped() {
		if (iState == IScdlState.MAPPED)
			return true;
		else
			return false;

	}

	public boolean isVisible() {
		return false;
	}

	/**
	 * Leaves the player in state 5. It also unregisters this player from every user-variable list
	 * it joined, so none of those lists keeps a reference to it.
	 */
	public void Destroy() {
		iMedia = null;
		iModel = null;
		setState(IScdlState.UNINIT);
		m_mediaLis= null;
		
		if (m_regUserVarList!=null){
			for (int i=0;i < m_regUserVarList.size();i ++) {
				m_regUserVarList.elementAt(i).removeElement(this);
			}
			m_regUserVarList.removeAllElements();
			m_regUserVarList= null;
		}
	}

	/**
	 * initPlayer runs first (by default updatePlayer(null)), and only then is the state set to
	 * configured.
	 */
	public void Load() {
		initPlayer();
		setState(IScdlState.LOADED);
	}

	public void Map() {
		setState(IScdlState.MAPPED);
	}

	/**
	 * Indicate if the player is in one of the active state.
	 * 
	 * @return true or false.
	 */
	protected final boolean isActive() {
		// Only mapped (1) and playing (2) count as active. Paused, stopped and configured players
		// do not.
		if ((iState == IScdlState.MAPPED) || (iState == IScdlState.ACTIVE))
			return true;
		else
			return false;
	}

	public void Pause() {
		setState(IScdlState.SUSPENDED);
	}

	/**
	 * By default the duration is ignored and the call goes to Play(long).
	 */
	public void Play(int pDuration, long pStartTime) {
		Play(pStartTime);
	}

	public void Play(long pStartTime) {
		setState(IScdlState.ACTIVE);
	}

	public void Resume() {
		setState(IScdlState.ACTIVE);
	}

	public void Stop() {
		setState(IScdlState.TERMINATED);
	}

	/**
	 * Re-runs the initial update (null attribute) and returns to configured (6).
	 */
	public void resetPlayer() {
		updatePlayer(null);
		setState(IScdlState.LOADED);
	}

	public void unMap() {
		setState(IScdlState.UNMAPPED);
	}

	protected final void setState(int pNewState) {
		iState = pNewState;
	}

	protected void initPlayer() {
		updatePlayer(null);
	}
	
	protected void updatePlayer(String pMediaAttr) {
	}

	protected void updatePlayer(String p_AttrName, String p_Additive, float p_Value) {
	}

	protected void updatePosition(String v_Additive, float[] vValue) {
	}

	public void setFocusedState() {
	}

	public void lostFocusedState() {
	}

	public boolean usedVariableModified() {
		return true;
	}

	/**
	 * Raises iDataModifying; TxtInputPlayer.modifyContent clears it once the new value is applied.
	 */
	public void waitVariableModified() {
		iDataModifying = true;
	}

	/**
	 * Set the event the player listens to.
	 * 
	 * @param pEvent the event code.
	 */
	public abstract void setEventListener(int pEvent);


	/**
	 * Set the media listener.
	 * 
	 * @param pMediaLis the listener.
	 */
	public void setMediaListener(ExeElem pMediaLis) {
		this.m_mediaLis = pMediaLis;
	}

	public ExeElem getMediaListener() {
		return this.m_mediaLis;
	}
	
	
	/**
	 * Each element is a list this player was added to; Destroy removes this player from each one.
	 */
	private Vector<Vector<IUserVars>> m_regUserVarList;//[1..*]
	/**
	 * Inherited from the IUserVars interface
	 * @param varUsers
	 */
	public void registedToUserVarsList(Vector<IUserVars> varUsers) {
		// Created on the first registration, so it stays null for players never registered.
		if ( m_regUserVarList == null){
			m_regUserVarList = new Vector<Vector<IUserVars>>();
		}	
		m_regUserVarList.addElement(varUsers);
	}

	
	
	protected ExeElem m_mediaLis;
	
	
	public void resourceLoaded(Bitmap vImg) {
		
	}
	
	
	public void modifyContent(String p_newValue) {
		
	}

}
