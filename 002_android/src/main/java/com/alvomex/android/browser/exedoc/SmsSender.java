/*
 * Sends the text in message to address by SMS, split into as many parts as SmsManager needs.
 * context, message and address must be set before run, and clear drops them.
 */
package com.alvomex.android.browser.exedoc;

import java.util.ArrayList;
import java.util.Iterator;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

final class SmsSender implements Runnable {
	
    protected Context context;
    protected String message;
    protected String address;
	
    protected final void clear() {
        this.context = null;
    	this.message = null;
        this.address = null;
    }
    
	@Override
	public final void run() {
		try {
			SmsManager smsmgr = SmsManager.getDefault();
			ArrayList<String> msgList = smsmgr.divideMessage(this.message);
			Iterator<String> jter = msgList.iterator();
			while (jter.hasNext()) {
				String msg = jter.next();
				// Each part gets a broadcast PendingIntent that the system fires with the result
				// of sending that part.
				PendingIntent smsSentIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.alvomex.android.browser.exedoc.action.sendSMS"),0);
				smsmgr.sendTextMessage(this.address, null, msg, smsSentIntent, null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
