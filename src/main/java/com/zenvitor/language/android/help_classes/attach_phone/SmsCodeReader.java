/*
 * Listens for incoming SMS while registered and reports the first verification code it finds. A
 * code is "P-" followed by four digits, with letter case ignored. In each batch only the first
 * message that matches is reported. startListening and stopListening register and unregister with
 * the app context and are expected to be called as a pair.
 */
package com.zenvitor.language.android.help_classes.attach_phone;

import android.telephony.SmsMessage;

import com.zenvitor.android.common.help_classes.ReceiverSMS;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeReader extends ReceiverSMS {

    private final CodeListener listener;

    /**
     * For example, "Your code p-4821" yields 4821, and "P-48213" also yields 4821 because find
     * needs no word boundary. "P-48" has too few digits and yields nothing.
     */
    private final Pattern CODE_PATTERN = Pattern.compile("P-(\\d{4})", Pattern.CASE_INSENSITIVE);

    public SmsCodeReader(CodeListener listener) {
        // A null listener is rejected here, so onSmsReceived can call it without a check.
        if (listener == null)
            throw new IllegalArgumentException("SmsCodeReader -> listener can't be null");
        this.listener = listener;
    }

    public void startListening() {
        register(ProgramAccess.getContext());
    }

    public void stopListening() {
        unregister(ProgramAccess.getContext());
    }

    /***
     * Event from os notifying a new sms message came
     */
    @Override
    public void onSmsReceived(SmsMessage[] messages) {
        for (SmsMessage msg  : messages) {
            if (msg == null)
                continue;

            String code = extractCode(msg.getMessageBody());
            if (code == null)
                continue;

            listener.onCodeRead(code);
            // Once a code is reported, the rest of the batch is ignored.
            break;
        }
    }

    public String extractCode(String message) {
        Matcher matcher = CODE_PATTERN.matcher(message);
        if (!matcher.find())
            return null;

        try {
            return matcher.group(1);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return null;

    }

    public interface CodeListener {
        void onCodeRead(String code);
    }
}
