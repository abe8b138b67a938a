/*
 * Base receiver that turns SMS_RECEIVED broadcasts into SmsMessage arrays for a subclass's
 * onSmsReceived. register and unregister attach it to a context with a filter for that one action.
 * Any exception inside onReceive is logged rather than thrown.
 */
package com.zenvitor.android.common.help_classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;

import com.zenvitor.android.common.logging.AppLog;

abstract public class ReceiverSMS extends BroadcastReceiver {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
    		if (intent == null || intent.getAction() == null) {
    			return;
    		}
    	    if (intent.getAction().equals(SMS_RECEIVED)) {
    	        // The pdus extra holds one raw byte array per message part; each is parsed in
    	        // turn, so the array keeps that order.
    	        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
    	        if (pdus != null) {
    	            final SmsMessage[] messages = new SmsMessage[pdus.length];
    	            for (int i = 0; i < pdus.length; i++) {
    	                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
    	            }
    	            // Reached only for the SMS action with a pdus extra present; other intents
    	            // produce no call.
    	            onSmsReceived(messages);
    	        }
    	    }
		} catch (Exception e) {
			AppLog.logError(e);
		}
    }
    
    public void register(Context context){
    	IntentFilter intentFilter = new IntentFilter(SMS_RECEIVED);  
    	context.registerReceiver(this, intentFilter);
    }
    
	public void unregister(Context context){
		// Must pair with an earlier register on the same context; Android throws
		// IllegalArgumentException for a receiver that is not registered.
		context.unregisterReceiver(this);
    }
    
    abstract public void onSmsReceived(SmsMessage[] msgs);
}
