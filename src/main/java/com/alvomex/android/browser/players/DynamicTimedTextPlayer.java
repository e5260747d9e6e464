/*
 * Shows a list of text cells whose focus moves forward on a clock, optionally kept in step with an
 * audio or video element named by the ctrledMediaID attribute. resetPane builds m_timeSheet, one
 * begin time per cell, and a fresh Timer. Play waits on _syncUIObj while loading, seeks the
 * controlled player to the current cell and starts a 30 ms tick task that compares elapsed time
 * with the next cell's begin time. Pause and Resume swap m_currentTime between an elapsed offset
 * and a start timestamp, and setCellFocused reposts itself to the document handler when called off
 * the main thread.
 */
package com.alvomex.android.browser.players;

import android.graphics.Paint;
import android.os.Looper;
import android.util.Log;

import com.alvomex.android.browser.exedoc.ExeActorElem;

import java.util.Timer;
import java.util.TimerTask;

public class DynamicTimedTextPlayer extends DynamicMenuPlayer {
	private static final String TAG = "DynamicTimedTextPlayer";
	/**
	 * Begin times in elapsed milliseconds, indexed like m_CellList; each entry is computed from
	 * the one before it in resetPane.
	 */
	private int[] m_timeSheet;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so Pause and resetPane create a new one;
	 * Stop sets it to null, so one of them must run before the next schedule.
	 */
	protected Timer iTickTimer;
	private static final String C_CRTLED_MEDIA_OBJ_LOCAL = "ctrledMediaID";
	class TTTimerTask extends TimerTask
	{
		@Override
		public void run() {
			// While a controlled element is known but its player is not yet resolved, each tick
			// retries, and the clock restarts from the moment the player appears, so no cell
			// advances before then.
			if (m_ctrledAVObj!=null &&  m_playerObj==null) {
				initCtrledAVObj();
				if (m_playerObj!=null) {
					m_currentTime = System.currentTimeMillis();
				}
			}else if (m_currenCell < (m_timeSheet.length-1)) {
				// With m_timeSheet {0,2000,5000} and cell 0, the tick at 2030 ms elapsed focuses
				// cell 1, and at 5000 ms it focuses cell 2, the last one, so playback stops; at
				// most one cell moves per tick.
				if ((System.currentTimeMillis() - m_currentTime)>= m_timeSheet[m_currenCell+1]) {
					setCellFocused(m_currenCell+1);
					if(m_currenCell==(m_timeSheet.length-1))
						Stop();
				}
			}else{
				Log.w(TAG," m_currenCell>=(m_timeSheet.length+1)");
				Stop();
			}
		}

	}

	/**
	 * While playing, the wall-clock time at which elapsed time was zero; while paused, the elapsed
	 * offset itself.
	 */
	private long m_currentTime;
	private int m_state = STOPED_STATE;

	private static final int PLAYING_STATE = 0;
	private static final int PAUSING_STATE = 1;
	private static final int STOPED_STATE = 2;
	private SoundPlayer m_playerObj;

	protected ExeActorElem m_ctrledAVObj;
	private String m_ctreldAVID;
	public DynamicTimedTextPlayer(ExeActorElem pModel) {
		super(pModel);
	}

	/**
	 * FontMetrics.top is negative and bottom positive, so their distance is the full line height,
	 * rounded by adding 0.5; for top -20.3 and bottom 5.1 this gives (int)25.9 = 25.
	 */
	protected final int getCellHeight()
	{
		Paint.FontMetrics v_fm = m_Paint.getFontMetrics();
		return (int)(Math.abs(v_fm.top - v_fm.bottom) + 0.5f);
	}

	@Override
	protected final int getCellDim(String pAttr, int pIndex) {
		int vres=-1;
		// Aqui daremos la altura de la celda para que se ajuste al tamaño de alto del layout.
		if (pIndex==3)//alto
			vres=(int) (1.5*getCellHeight());
		return vres;
	}


	@Override
	protected final void resetPane() {
		super.resetPane();
		int v_size = m_CellList.size();
		m_timeSheet = new int[v_size];
		int v_intCurr=0;
		for (int i=0;i<v_size;i++) {
			CellPanel v_Cell = m_CellList.elementAt(i);
			// getBeginValue receives the previous cell's begin time, so each entry can build on
			// the last; the first cell starts from 0.
			v_intCurr = v_Cell.getBeginValue(v_intCurr);
			m_timeSheet[i] = v_intCurr;
		}

		iTickTimer = new Timer();
	}

	@Override
	public boolean keyPressed(int pKeyCode) {
		boolean v_res = false;
		if (m_layout_type !=3)
			v_res = true;
		return v_res;
	}

	@Override
	public void Play(final int pDuration, final long pStartTime) {
		super.Play(pDuration, pStartTime);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (DynamicTimedTextPlayer.this._isLoadingState) {
						try {
							synchronized (_syncUIObj) {
								if (DynamicTimedTextPlayer.this._isLoadingState) {
									_syncUIObj.wait();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					long v_delay = 0;	
					// Playback resumes from the focused cell: for begin 2000, m_currentTime
					// becomes now minus 2000, so the first tick already sees 2000 ms elapsed.
					v_delay = m_timeSheet[m_currenCell];

					if (m_playerObj!=null && m_playerObj.getNativePlayer() != null) {
						try {
							m_playerObj.getNativePlayer().seekTo(m_timeSheet[m_currenCell]);
							m_playerObj.shouldStartNow();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// First tick after 30 ms, then every 30 ms.
					iTickTimer.schedule(new TTTimerTask(),30,30);
					m_currentTime = System.currentTimeMillis() - v_delay;
					m_state = PLAYING_STATE;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public final void Stop() {
		super.Stop();
		if (iTickTimer!=null){
			iTickTimer.cancel();
			iTickTimer = null;
		}
		m_state = STOPED_STATE;
	}

	@Override
	public final void Resume() {
		if (m_playerObj!=null) {
			if(m_playerObj.getNativePlayer() != null)
			{
				m_currentTime = m_playerObj.getNativePlayer().getCurrentPosition();
				int v_changeCell=m_currenCell;
				while(v_changeCell>0  && m_timeSheet[v_changeCell-1] > m_currentTime)
					v_changeCell--;
				if (v_changeCell!=m_currenCell) {
					setCellFocused(v_changeCell);
				}
			}
			if (m_playerObj.m_mediaLis != null)
				m_playerObj.m_mediaLis.Resume();
		}
		
		// Turns the elapsed offset back into a start timestamp; this needs the Timer that Pause
		// created, and ticks begin at once.
		m_currentTime =  System.currentTimeMillis() - m_currentTime;
		iTickTimer.schedule(new TTTimerTask(),0,30);
		m_state = PLAYING_STATE;
	}


	@Override
	public final void Pause() {
		if (iTickTimer!=null)
			iTickTimer.cancel();
		iTickTimer = new Timer();
		if (m_state==PLAYING_STATE)
		{
			m_currentTime = System.currentTimeMillis()  - m_currentTime;
		}
		else
			//*****set  m_currentTime, as a timesheet
			m_currentTime = m_timeSheet[m_currenCell];
		if (m_playerObj!=null) {
			if(m_playerObj.getNativePlayer() != null){
				try {
					m_playerObj.getNativePlayer().seekTo(m_timeSheet[m_currenCell]);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (m_playerObj.m_mediaLis != null)
				m_playerObj.m_mediaLis.Pause();
		}
		m_state = PAUSING_STATE;

	}

	@Override
	public final void setCellFocused(final int v_newFocused)
	{
		final int v_cellToFocus = v_newFocused;
		Looper mainLooper = Looper.getMainLooper();
		if(mainLooper.getThread()==Thread.currentThread())
		{
			super.setCellFocused(v_newFocused);
			if (m_state == PAUSING_STATE){
				//*****set  m_currentTime, as a timesheet
				m_currentTime = m_timeSheet[m_currenCell];
				if (m_playerObj!=null && m_playerObj.getNativePlayer() != null) {
					try {
						m_playerObj.getNativePlayer().seekTo(m_timeSheet[m_currenCell]);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		else
			// off the UI thread: repost the focus change to the document handler
			if(m_playerView!= null && iMedia!=null && 
			iMedia.iOwnerDocument._Handler!=null)
			iMedia.iOwnerDocument._Handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						setCellFocused(v_cellToFocus);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}

	@Override
	protected final boolean isTextBased()
	{
		return true;
	}


	private void findCtrledAudioVideoObj() {
		// A null or empty id clears the controlled element; otherwise it is looked up by "Exec"
		// plus the id from the document's first actor element.
		if (m_ctreldAVID != null && !m_ctreldAVID.equals(""))
			m_ctrledAVObj = (ExeActorElem) iMedia.iOwnerDocument.getFirstExeActorElem()
			.findElementByID("Exec" + m_ctreldAVID);
		else
			m_ctrledAVObj = null;
		initCtrledAVObj();
	}
	/**
	 * Also called from the tick task, which retries until the element has a player; the player is
	 * cast to SoundPlayer and mustPauseToWait is called on it.
	 */
	protected final void initCtrledAVObj() {
		if (m_ctrledAVObj != null){
			m_playerObj = (SoundPlayer) m_ctrledAVObj.getPlayer();
			if (m_playerObj != null)
				m_playerObj.mustPauseToWait();
		}
	}
	@Override
	protected final void updatePlayer(String pAttrName)
	{
		super.updatePlayer(pAttrName);
		// A null name means a full refresh, so the controlled element is resolved again then or
		// when ctrledMediaID changes.
		if (pAttrName == null || pAttrName.equals(C_CRTLED_MEDIA_OBJ_LOCAL)) {
			m_ctreldAVID = iMedia.getAttribute(C_CRTLED_MEDIA_OBJ_LOCAL);
			findCtrledAudioVideoObj();
		}
	}


}
