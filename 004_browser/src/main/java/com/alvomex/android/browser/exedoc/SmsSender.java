/*
 * Runnable that sends message to address as one or more SMS parts, attaching a sent-broadcast
 * intent to each part. Callers set the three fields before run, and clear empties them afterwards.
 */
package com.alvomex.android.browser.exedoc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

final class SmsSender implements Runnable {
	
	protected String address;
	protected String message;
	protected Context context;
	
	public final void run() {
		try{
			SmsManager smsManager = SmsManager.getDefault();
			for(String text:smsManager.divideMessage(message)){
				smsManager.sendTextMessage(address, null, text, 
						PendingIntent.getBroadcast(context, 0, new Intent("com.alvomex.android.browser.exedoc.action.sendSMS"), 0), null);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected final void clear() {
		context = null;
		message = null;
		address = null;
	}

}
