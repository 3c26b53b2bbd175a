package cyrivan.in.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a received SMS and hands the first 4-digit code in its text to the listener.
 */
public class SMSReceiver extends BroadcastReceiver {

    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)");

    private OTPReceiveListener listener;

    public SMSReceiver(OTPReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A long SMS arrives in parts; their bodies together make the message.
        StringBuilder message = new StringBuilder();
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            message.append(sms.getMessageBody());
        }
        Matcher matcher = OTP_PATTERN.matcher(message);
        if (matcher.find()) {
            listener.onOTPReceived(matcher.group());
        }
    }

    public interface OTPReceiveListener {
        void onOTPReceived(String otp);
    }
}
