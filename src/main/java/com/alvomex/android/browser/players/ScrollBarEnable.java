/*
 * Turns drag gestures on a VsbPlayer into changes of that player's i_Hscroll_bar_pos and
 * i_Vscroll_bar_pos. scrollPaint works out, for one axis, the largest scroll position, the thumb
 * size and whether the content can move further, from the real content size and the visible region
 * (p_Coords[2] is the width, p_Coords[3] the height). incHScrollBarPos and incVScrollBarPos clamp
 * against those values, so scrollPaint must run for an axis before scrolling it: while its thumb
 * size is 0 the axis does not move. notifyPointerEvt starts a drag on a press inside the player,
 * scrolls on each move and ends the drag on any other event.
 */
package com.alvomex.android.browser.players;

import android.view.MotionEvent;

/**
 * Adds Scroll capabilities to a media player.
 * Scrolling actions are performed by dragging.
 * 
 */
public class ScrollBarEnable implements ScrollEnableInterface, Runnable {

	protected final static int SCROLL_BAR_BG = 0xCCCCCC;
	protected final static int SCROLL_BAR_FG = 0xFF663300;
	
		// Scroll attributes
	protected boolean i_can_down = false;
	protected boolean i_can_up = false;
	protected boolean i_can_right = false;
	protected boolean i_can_left = false;
	boolean i_VScroll = false; 
	boolean i_HScroll = false;
	protected int m_offsetY = 0;
	protected int m_offsetX = 0;
	
	private VsbPlayer m_VMediaPlayer;	
	protected int m_VScrollHeight;
	protected int m_HScrollWidth;
	private boolean m_directKeyAcess;
	
	private int m_maxVPos,m_maxHPos;	
	private boolean m_isPressed = false;
	private int m_lastPtX, m_lastPtY;
	private boolean m_isVisible;
	
	
	/**
	 * Construct a new ScrollBarEnable object.
	 * 
	 * @param p_VMediaPlayer the player to associate.
	 */
	public ScrollBarEnable(VsbPlayer p_VMediaPlayer) {
		// A new helper starts visible and with direct key access on; only setScrollBarPolicy can
		// turn visibility off.
		m_isVisible = true;
		m_VMediaPlayer = p_VMediaPlayer;
		m_directKeyAcess = true;
	}
	
	/**
	 * Do nothing.
	 * @see com.alvomex.android.browser.players.ScrollEnableInterface#keyPressed(int)
	 */
	public boolean keyPressed(int pKeyCode) {
		
		return false;
	}
	
	protected final void scrollPaint(int p_realSize, int []p_Coords, boolean p_isVScroll) {
		m_VMediaPlayer.m_jmmContainerLayer.getExeCanvas();
		
		if (p_isVScroll) {
			int v_regionSize = p_Coords[3];
			if (p_realSize > v_regionSize) {
				// When the content is no larger than the region, this branch is skipped and the
				// limits and flags from an earlier call stay as they were.
				m_maxVPos = p_realSize - v_regionSize;

				// Maps the content position onto the region, e.g. real 400, region 100, position
				// 120 and offset 0 give 120*100/400 = 30.
				int v_scrollY1 = m_VMediaPlayer.i_Vscroll_bar_pos * v_regionSize / p_realSize + m_offsetY;

				i_can_up = (v_scrollY1 > 0);
				if (!i_can_up) v_scrollY1 = 0;

				// The thumb length is proportional to the visible fraction, e.g. 100*100/400 = 25;
				// with a top of 30, 30+25 < 100, so i_can_down is true.
				m_VScrollHeight = (v_regionSize * v_regionSize) / p_realSize;

				i_can_down = (v_scrollY1 + m_VScrollHeight) < v_regionSize; 
			}
		} else {
			int v_regionSize = p_Coords[2];
			if (p_realSize > v_regionSize) {
				m_maxHPos = p_realSize - v_regionSize;

				int v_scrollX1 = m_VMediaPlayer.i_Hscroll_bar_pos*v_regionSize/p_realSize + m_offsetX;

				i_can_left = (v_scrollX1 > 0);
				if (! i_can_left) v_scrollX1 = 0;

				m_HScrollWidth = (v_regionSize * v_regionSize)/p_realSize;

				i_can_right = (v_scrollX1 + m_HScrollWidth)<v_regionSize ; 
			}
		} 
	}

	protected final void setDirectKeyAcess(boolean p_value) {
		m_directKeyAcess = p_value;
	}

	protected final boolean getDirectKeyAcess() {
		return m_directKeyAcess;
	}

	protected final void Map(){}
	
	protected final void unMap(){}

	protected final void setVScroll(boolean b) {
		i_VScroll = b;
	}

	boolean getVScroll() {
		return i_VScroll;
	}

	void setHScroll(boolean b) {
		i_HScroll = b;
	}

	boolean getHScroll() {
		return i_HScroll;
	}

	void Destroy() {
		m_VMediaPlayer = null;
	}

	/* (non-Javadoc)
	 * @see com.alvomex.android.browser.players.ScrollEnableInterface#notifyPointerEvt(int, int, int)
	 */
	public boolean notifyPointerEvt(int pEvtCode, int pX, int pY) {

		if (pEvtCode == MotionEvent.ACTION_DOWN) {
			// A drag only starts when the press falls inside the player; the return value tells
			// the caller that a drag is in progress.
			m_isPressed = m_VMediaPlayer.isContain(pX, pY);
		} else if (pEvtCode == MotionEvent.ACTION_MOVE) {
			if (m_isPressed) {
				// The delta is the previous point minus the current one, so a finger moving up
				// from y 200 to 180 gives dy 20 and raises the vertical position.
				scroll(m_lastPtX-pX, m_lastPtY-pY); 
			}
		} else { // action UP
			m_isPressed = false;
		}
		
		// The last point is stored on every event, so each move scrolls only by the distance since
		// the previous event.
		m_lastPtX = pX;
		m_lastPtY = pY;
		
		return m_isPressed;

	}

	public void scroll(int p_dx, int p_dy) {
		incHScrollBarPos(p_dx);
		incVScrollBarPos(p_dy);
		m_VMediaPlayer.repaint();
	}

	protected final void incHScrollBarPos(int p_pos) {
		if (i_HScroll &&  m_HScrollWidth >0) {
			m_VMediaPlayer.i_Hscroll_bar_pos += p_pos;
			//check boundaries 
			int v_temps = ((m_VMediaPlayer.m_FCoordsLayer[2] + m_maxHPos)*m_offsetX) /  (m_VMediaPlayer.m_FCoordsLayer[2]);
			if (m_VMediaPlayer.i_Hscroll_bar_pos + v_temps < 0)
				m_VMediaPlayer.i_Hscroll_bar_pos = -v_temps;
			else if (m_VMediaPlayer.i_Hscroll_bar_pos + v_temps > m_maxHPos)
				m_VMediaPlayer.i_Hscroll_bar_pos = m_maxHPos - v_temps;
		}
	}

	protected final void incVScrollBarPos(int p_pos) {
		if (i_VScroll &&  m_VScrollHeight >0) {
			m_VMediaPlayer.i_Vscroll_bar_pos += p_pos;
			//check boundaries
			int v_temps = ((m_VMediaPlayer.m_FCoordsLayer[3] + m_maxVPos) * m_offsetY) / (m_VMediaPlayer.m_FCoordsLayer[3]);
			if (m_VMediaPlayer.i_Vscroll_bar_pos + v_temps < 0)
				m_VMediaPlayer.i_Vscroll_bar_pos = -v_temps;
			else if (m_VMediaPlayer.i_Vscroll_bar_pos + v_temps > m_maxVPos)
				m_VMediaPlayer.i_Vscroll_bar_pos = m_maxVPos - v_temps;
		}
		
	}

	public void run() {
		
	}

	protected final void setScrollBarPolicy(String p_scrollBarType) {
		// Only INVISIBLE has an effect here; AS_NEEDED, INACTIVATED or null leave the current
		// visibility.
		if (p_scrollBarType != null && p_scrollBarType.equals(SCROLL_BAR_INVISIBLE)) {
			m_isVisible = false;
		}
	}

}
