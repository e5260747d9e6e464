/*
 * Notifies an ExeElem when a timer fires, and what it sends depends on the type byte. INTERVAL
 * sends end-of-time once. TICK_MODE reports a progress fraction on each run until the stored
 * duration has passed, then sends end-of-time. Any other type, such as DELAY, sends begin-of-time
 * once. After the final notification the listener is cleared, so later runs send nothing, and
 * exceptions are printed rather than thrown.
 */
package com.alvomex.android.browser.exedoc;

import java.util.TimerTask;

/**
* Classe minuteur notifiant un ExeElem (debut, fin ou tic)
**/
public final class MMTimerTask extends TimerTask {
	
	private int m_defineDur;
	private long m_beginTime = -1;
	
	public MMTimerTask(ExeElem pClockListener , byte pType){
		this.iType = pType;
		iClockListener = pClockListener;
	}
	
	MMTimerTask(ExeElem pClockListener , byte pType,int p_Dur){
		this(pClockListener ,pType);
		m_defineDur = p_Dur;
	}
	
	public final void run(){
		try{
			switch(iType){
			case INTERVAL : {
				if (iClockListener!=null)
					iClockListener.notifyEndOfTime();
				
				iClockListener = null;
				break;
			}
			case TICK_MODE : {
				// The first tick only records the start time, and progress is measured from it:
				// with m_defineDur 1000, a run 250 ms later reports 0.25.
				if (m_beginTime==-1){
					m_beginTime = System.currentTimeMillis();
					}
					else{					
					final int v_currTime = (int) (System.currentTimeMillis() - m_beginTime);					
					// Once elapsed time reaches the duration, end-of-time replaces the tick, and
					// clearing the listener stops any further notifications.
					if (v_currTime < m_defineDur){
						iClockListener.notifyTick((float)v_currTime/m_defineDur);
					}else{
						if (iClockListener!=null)
							iClockListener.notifyEndOfTime();
							
							iClockListener = null;			
					}			
				}
				break;
			}
			default : {
				if (iClockListener!=null)
					iClockListener.notifyBeginOfTime();
				
				iClockListener = null;
				break;
			} 
			}
		}catch(Exception e){
			e.printStackTrace();
		}		
	}	

	protected final static byte DELAY = 0;
	protected final static byte INTERVAL = 1;
	protected final static byte TICK_MODE = 2;
	protected final static int TICK_DELAY = 100;
	
	private byte iType;
	
	private ExeElem iClockListener = null;
}
