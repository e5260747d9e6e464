/*
 * Text input version of TxtPlayer: shows its variable's value, masked with '*' when the type
 * attribute is 2, draws a focus border, opens an edit field when tapped while its listener is
 * active, and writes edited text back to the variable. The type is read again on every update.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.ExeActorElem;
import com.alvomex.android.browser.exedoc.ExeElem;
import com.alvomex.android.browser.exedoc.VarElement;

/**
 * Class for playing text input node.
 * 
 * 
 */
public class TxtInputPlayer extends TxtPlayer {

	private int m_type;

	public TxtInputPlayer(ExeActorElem pModel) {
		super(pModel);
		// Click events are listened to so that taps reach doTap.
		setEventListener(ExeElem.POINT_CLICK_EVT_INDEX);
	}

	public int getTxtInputType() {
		return m_type;
	}

	@Override
	protected final void renderingObj(int[] p_Coords) {
		// The focus state is painted before the base text rendering runs.
		if (iIsFocused) 
			paintFocusedState(p_Coords);
		else
			paintUnfocusedState(p_Coords);

		super.renderingObj(p_Coords);
	}

	public void setFocusedState() {
		iIsFocused= true;
		((TwoDScrollView)m_playerView).setBorder(0xFFF79646, 2);
	}

	public void lostFocusedState() {
		iIsFocused= false;
		((TwoDScrollView)m_playerView).setBorder(0xFF888800, 2);
	}

	protected final String getTextValue() {
		
		// Registered as a user of its variable, so a change by any element refreshes it.
		((VarElement)iMedia).addVarUser(this);
		String vText= iMedia.getAttribute("value").trim();

		// The trimmed value gets one space on each side before substitution, e.g. "abc" becomes "
		// abc ".
		vText= iMedia.getUpdateText(" "+vText+" ", this, null);

		// type 2: masked input
		if (m_type == 2) {
			int v_size= vText.length();
			StringBuffer v_buf= new StringBuffer(v_size);
			for (int i=0; i<v_size; i++){
				// Only a space at either end survives masking, so " abc " shows as " *** ".
				if ((i == 0 || i == v_size-1) && vText.charAt(i) == ' ')
					v_buf.append(' ');
				else
					v_buf.append('*');
			}
			vText= v_buf.toString();
		}
		
		return vText;
	}

	/**
	 * Keys never activate this input; editing starts only from a tap.
	 */
	public boolean canActivateFocusedMedia(int pKeyCode) {
		return false;
	} // canActivateFocusedMedia()

	public void doActivateFocusedMedia(int p_keyCode) {
	}


@Override
	public void modifyContent(String p_newValue) {
		
		// Type 1 writes with modify code 12 and every other type with 1, both marked as text input
		// changes; iDataModifying, set by waitVariableModified, is then cleared.
		if (m_type == 1) {
			((VarElement)iMedia).doVarModify(12, p_newValue, VarElement.TEXT_INPUT_MODIF);
		} else {
			((VarElement)iMedia).doVarModify(1, p_newValue, VarElement.TEXT_INPUT_MODIF);
		}
		usedVariableModified();
		iDataModifying = false;
		
	}


	@Override
	protected final void doTap() {
		if (m_mediaLis!=null && (m_mediaLis.isActive())){
			iMedia.iOwnerDocument.getJmmCntActivityI().activeEditText(this);
		}
	}

	@Override
	protected final void updatePlayer(String pAttrName) {
		// The type is read before the base update runs.
		m_type = iMedia.getIntAttribute("type");
		super.updatePlayer(pAttrName);
	}

	@Override
	protected void paintUnfocusedState(int[] pCoords) {
		System.out.println("**** TxtInputPlayer paintUnfocusedState");
	}



}
