package ir.cyrofen.news.app.cyrofen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the one-time code found in the message (the first
 * run of four or more digits) to the listener; a timed-out retriever is reported as a timeout.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    private static final Pattern CODE = Pattern.compile("[0-9]{4,}");

    private OtpListener otpListener;

    public interface OtpListener {
        void onOTPReceived(String otp);

        void onTimeout();
    }

    public void setOtpListener(OtpListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || otpListener == null) return;
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                Matcher matcher = CODE.matcher(message);
                if (matcher.find()) otpListener.onOTPReceived(matcher.group());
                break;
            case CommonStatusCodes.TIMEOUT:
                otpListener.onTimeout();
                break;
        }
    }
}
