/*
 * Turns the two telephony broadcasts into start commands for RecordService. An outgoing call sends
 * outgoing=true with the dialled number. Any other broadcast forwards the phone state and the
 * incoming number, and either of these may be null. The service keeps the number and type in its
 * fields across these commands.
 */
package garvera.com.callrecorderpro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hands every phone state change and new outgoing call to RecordService.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, RecordService.class);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            service.putExtra("outgoing", true);
            service.putExtra("number", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        } else {
            service.putExtra("state", intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            service.putExtra("number", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        }
        context.startService(service);
    }
}
