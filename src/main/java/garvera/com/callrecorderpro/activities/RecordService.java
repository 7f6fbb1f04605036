/*
 * Drives call recording as a small state machine fed by start commands from CallReceiver. Ringing
 * or an outgoing announcement sets the number and the call type. Off hook starts a MediaRecorder
 * into the app's files folder when the filters allow it. Idle stops the recorder, stores the call
 * through DBManager, posts a notification, starts EncryptService and stops the service. The fields
 * carry the number, type, file and start time from one command to the next, so they last only as
 * long as this service instance.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.CallRecorder;
import garvera.com.callrecorderpro.dbmodels.CallType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Records a call while it is off hook and, when it ends, stores it, posts the notification 1234
 * that opens its note and hands the file to EncryptService. CallReceiver starts it with the phone
 * "state" and the "number"; an outgoing call is announced first with "outgoing".
 */
public class RecordService extends Service {

    private static final String CHANNEL_ID = "recordings";
    private MediaRecorder recorder;
    private String number;
    /**
     * Defaults to incoming; an outgoing announcement switches it, and a later ringing state
     * switches it back.
     */
    private CallType type = CallType.INCOMING;
    private File file;
    private long startTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String state = intent.getStringExtra("state");
        if (intent.getBooleanExtra("outgoing", false)) {
            type = CallType.OUTGOING;
            number = intent.getStringExtra("number");
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            type = CallType.INCOMING;
            // A second broadcast of the same state may come without the number.
            if (intent.getStringExtra("number") != null) {
                number = intent.getStringExtra("number");
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && recorder == null && isToRecord()) {
            startRecording();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (recorder != null) {
                stopAndStore();
            }
            // Runs on every idle state, even when nothing was recorded, so a later call starts in
            // a fresh instance with default fields.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Recording must be on, the number not on the contacts to ignore, and on the contacts to
     * record when that list is not empty.
     */
    private boolean isToRecord() {
        // Both managers are initialised here because the service may run in a process where no
        // activity has done so.
        ConfigurationManager.Init(this);
        if (!ConfigurationManager.getInstance().getServiceEnabled()) {
            return false;
        }
        DBManager.initializeDB(this);
        ArrayList<CallRecorder> recordContacts = DBManager.getInstance().getRecordContacts();
        // Ignore wins over record, so a number on both lists is not recorded; with an empty record
        // list, every number that is not ignored is recorded.
        return !isListed(DBManager.getInstance().getIgnoreContacts())
                && (recordContacts.isEmpty() || isListed(recordContacts));
    }

    private boolean isListed(ArrayList<CallRecorder> contacts) {
        for (CallRecorder contact : contacts) {
            // PhoneNumberUtils.compare treats numbers that differ only in formatting as equal, so
            // a stored number need not match the broadcast text exactly.
            if (PhoneNumberUtils.compare(number, contact.getNumber())) {
                return true;
            }
        }
        return false;
    }

    private void startRecording() {
        File folder = new File(getFilesDir(), "recordings");
        folder.mkdirs();
        // Named by the current time in milliseconds, so each call gets its own file in the app's
        // private files folder.
        file = new File(folder, "call_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs its source, format, encoder and output file set in this order before
        // prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (IOException | RuntimeException e) {
            Log.e("RecordService", "recording failed " + e);
            recorder.release();
            recorder = null;
        }
    }

    private void stopAndStore() {
        try {
            // stop throws a RuntimeException when no valid audio was captured, e.g. when it is
            // stopped right after start; the call is still stored with its file path.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e("RecordService", "stop failed " + e);
        }
        recorder.release();
        recorder = null;

        String name = getContactName();
        DBManager.initializeDB(this);
        // The number stands in as the name when no contact matches. The duration is the end time
        // minus startTime, e.g. a start at 10000 ms and an end at 75000 ms gives 65000 ms.
        long id = DBManager.getInstance().insertCall(number, name != null ? name : number, type,
                new Date(startTime), System.currentTimeMillis() - startTime, file.getAbsolutePath());

        // This counter is the number shown on the notification; it is a static field of
        // MainActivity.
        MainActivity.numMessages++;
        notifyRecorded(id);

        Intent encrypt = new Intent(this, EncryptService.class);
        encrypt.putExtra("path", file.getAbsolutePath());
        encrypt.putExtra("callid", "" + id);
        startService(encrypt);
    }

    private String getContactName() {
        if (number == null) {
            return null;
        }
        // The lookup finds contacts whose stored numbers match this one, and the display name of
        // the first match is used.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Posts the notification that MainActivity and EditNoteActivity cancel by its id 1234.
     */
    private void notifyRecorded(long id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 on; creating a channel that already
        // exists keeps that channel's settings, so this can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.recordings_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent editNote = new Intent(this, EditNoteActivity.class);
        editNote.putExtra("id", "" + id);
        editNote.putExtra("save", "");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the notification opens the note of the newest recorded call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, editNote,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_title))
                .setContentText(getString(R.string.notification_text))
                .setNumber(MainActivity.numMessages)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // Posting under a fixed id replaces any earlier notification instead of adding one per
        // call.
        manager.notify(1234, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
