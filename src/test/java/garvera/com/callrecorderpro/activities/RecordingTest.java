/*
 * Plays phone calls through CallReceiver and RecordService under Robolectric and follows one
 * recording through every stage. The stages are the stored Call row, the notification, the
 * encryption service, and playback of the decrypted copy. Each call is a series of broadcasts: the
 * receiver handles each one and starts RecordService, and the test feeds that Intent to a service
 * controller built anew for each call. Later tests check that the receiver's broadcasts for
 * outgoing, ignored, disabled and unlisted calls lead to the expected rows or to none.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone call from the broadcast to the stored, notified and encrypted recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /** What the microphone would have recorded; longer than the app's 1024-byte cipher buffers. */
    private static final byte[] MICROPHONE = "hello from the microphone ".repeat(100).getBytes();

    private Application app;
    /**
     * Rebuilt by phoneCall for each call; broadcast() sends each RecordService start to it.
     */
    private ServiceController<RecordService> service;
    /**
     * Increases with each start command, so every start the service sees has its own id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        TestData.forgetFileProviderFolders();
        app = RuntimeEnvironment.getApplication();
        MainActivity.numMessages = 0;
        ConfigurationManager.Init(app);
        // Recording starts switched on, so a test that expects nothing to be recorded switches it
        // off itself.
        ConfigurationManager.getInstance().setServiceEnabled(true);
    }

    /**
     * The number is null for the off-hook and idle states, which carry only a state.
     */
    private static Intent phoneState(String state, String number) {
        return new Intent("android.intent.action.PHONE_STATE")
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    /** Lets the receiver handle the broadcast and feeds the service intent it started to the service. */
    private void broadcast(Intent intent) {
        new CallReceiver().onReceive(app, intent);
        Intent started = shadowOf(app).getNextStartedService();
        // Every broadcast, even for a call that is later not recorded, must start RecordService;
        // any filtering happens inside the service.
        assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, ++startId);
    }

    /**
     * Plays one call through the receiver: its first broadcast, off hook and idle. Robolectric's
     * MediaRecorder creates no file, so the microphone's bytes are then written to the recording
     * file of the call stored, before anything reads it.
     */
    private void phoneCall(Intent first) throws Exception {
        service = Robolectric.buildService(RecordService.class).create();
        broadcast(first);
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null));
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        // getCall returns the newest stored call, or null when none was stored; in that case no
        // file is written.
        Call stored = TestData.db().getCall();
        if (stored != null && !new File(stored.getFilePath()).exists()) {
            try (FileOutputStream out = new FileOutputStream(stored.getFilePath())) {
                out.write(MICROPHONE);
            }
        }
    }

    private void incomingCall(String number) throws Exception {
        phoneCall(phoneState(TelephonyManager.EXTRA_STATE_RINGING, number));
    }

    @Test
    public void incomingCallIsStoredNotifiedEncryptedAndPlayable() throws Exception {
        incomingCall("5550301");

        ArrayList<Call> calls = TestData.db().getInboxCalls();
        assertEquals(1, calls.size());
        Call call = calls.get(0);
        assertEquals("5550301", call.getIncomingNumber());
        assertEquals(CallType.INCOMING, call.getType());
        // The static counter counts one stored call, and setUp reset it to zero.
        assertEquals(1, MainActivity.numMessages);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1234; tapping it opens the note editor for this
        // call's id, passed as a string.
        Notification notification = shadowOf(manager).getNotification(1234);
        assertNotNull(notification);
        Intent note = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EditNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("" + call.getId(), note.getStringExtra("id"));

        // The services the broadcasts started have already been taken from the queue, so the next
        // one is the encryption request, carrying the path and call id.
        Intent encrypt = shadowOf(app).getNextStartedService();
        assertEquals(EncryptService.class.getName(), encrypt.getComponent().getClassName());
        String recording = call.getFilePath();
        assertEquals(new File(app.getFilesDir(), "recordings"), new File(recording).getParentFile());
        assertEquals(recording, encrypt.getStringExtra("path"));
        assertEquals("" + call.getId(), encrypt.getStringExtra("callid"));

        PausedExecutorService background = new PausedExecutorService();
        // Holding AsyncTask work in a paused executor lets the test see that startCommand returns
        // before anything is encrypted.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Robolectric.buildService(EncryptService.class, encrypt).create().startCommand(0, 1);
        assertTrue("encryption waits for the background thread", new File(recording).exists());
        background.runAll();
        // The encrypted file keeps the recording's name up to its last dot and ends in ".dat".
        // Once runAll finishes, the original is deleted and the call's stored path points to the
        // ".dat" file.
        String dat = recording.substring(0, recording.lastIndexOf('.')) + ".dat";
        assertFalse(new File(recording).exists());
        assertEquals(dat, TestData.db().getEditNote(call.getId()).get(0).getFilePath());
        assertTrue(new File(dat).exists());

        Intent details = new Intent(app, ItemSelectActivity.class).putExtra("position", 0);
        ItemSelectActivity activity = Robolectric.buildActivity(ItemSelectActivity.class, details).setup().get();
        // Play decrypts into a fixed file in the cache. Matching the MICROPHONE bytes exactly
        // proves the whole round trip through encryption and decryption.
        activity.findViewById(R.id.rlplay).performClick();
        File played = new File(app.getCacheDir(), "123456789.mp3");
        assertArrayEquals(MICROPHONE, Files.readAllBytes(played.toPath()));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse("the main screen removes the decrypted copy", played.exists());
    }

    @Test
    public void outgoingCallIsStoredWithTheDialledNumber() throws Exception {
        // An outgoing call starts with the dialled number in EXTRA_PHONE_NUMBER instead of a
        // ringing state; it is stored in the same number field, with type OUTGOING.
        phoneCall(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550302"));

        List<Call> calls = TestData.db().getInboxCalls();
        assertEquals(1, calls.size());
        assertEquals("5550302", calls.get(0).getIncomingNumber());
        assertEquals(CallType.OUTGOING, calls.get(0).getType());
    }

    @Test
    public void onlyCallsAllowedBySettingsAndListsAreRecorded() throws Exception {
        TestData.db().addIgnoreContact("Ignored", "5550303", 1);
        // A number on the ignore list is not stored.
        incomingCall("5550303");
        assertTrue(TestData.db().getInboxCalls().isEmpty());

        ConfigurationManager.getInstance().setServiceEnabled(false);
        // With recording off, even an unlisted number is not stored.
        incomingCall("5550304");
        assertTrue(TestData.db().getInboxCalls().isEmpty());

        ConfigurationManager.getInstance().setServiceEnabled(true);
        // Once the record list holds a contact, only listed numbers are stored. An unlisted call
        // starts no further service and leaves the counter at zero.
        TestData.db().addRecordContact("Recorded", "5550305", 2);
        incomingCall("5550304");
        assertTrue(TestData.db().getInboxCalls().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, MainActivity.numMessages);

        incomingCall("5550305");
        assertEquals(1, TestData.db().getInboxCalls().size());
        assertEquals("5550305", TestData.db().getInboxCalls().get(0).getIncomingNumber());
    }
}
