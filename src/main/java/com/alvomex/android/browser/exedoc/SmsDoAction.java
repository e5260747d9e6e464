/*
 * Sends m_text to m_addr as SMS through the default SmsManager, split into as many parts as the
 * carrier limit needs. The caller sets the fields before run, and destroy clears them.
 */
package com.alvomex.android.browser.exedoc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.List;

class SmsDoAction implements Runnable{
	
	protected String m_addr;
	protected String m_text;
	protected Context m_context;
	
	public void run() {
		try{
			final SmsManager sms = SmsManager.getDefault();

			// if message length is too long messages are divided
			final List<String> messages = sms.divideMessage(m_text);
			for (final String message: messages)
			{
				   // Each part gets an immutable broadcast PendingIntent for the custom send
				   // action as its sent callback; with the same request code and an equal Intent,
				   // all parts get the same PendingIntent.
				   PendingIntent pi = PendingIntent.getBroadcast(m_context, 0,
				       new Intent("com.alvomex.android.browser.exedoc.action.sendSMS"), PendingIntent.FLAG_IMMUTABLE);
				    
				sms.sendTextMessage(m_addr, null, message, pi, null);
			}
		}catch(Exception ex){
			// Any failure is printed, and the parts after it are not sent.
			ex.printStackTrace();
		}
	}
	
	protected final void destroy(){
		m_context = null;
		m_text = null;
		m_addr = null;
	}
	
	private final static String TAG = "SmsDoAction";

}
