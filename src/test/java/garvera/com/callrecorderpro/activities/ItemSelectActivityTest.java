/*
 * Covers the call details screens over recordings that are encrypted on disk. addEncryptedCall
 * stores each call with the AUDIO pattern and runs it through EncryptService, and each screen is
 * opened by list position. Playing or sharing must hand on a content URI whose bytes, read through
 * the content resolver, equal AUDIO again. chosen checks the chooser and audio intent that a tap
 * starts, and call reads a call back by id, returning null once it is deleted. Other tests cover
 * saving, deleting, the shown time, caller actions, a missing file and the saved-only variant.
 */
package garvera.com.callrecorderpro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call details screens: playing, sharing, saving, deleting and the actions on the caller. */
@RunWith(RobolectricTestRunner.class)
public class ItemSelectActivityTest {

    /** Longer than the 1024-byte buffers the app encrypts and decrypts with. */
    private static final byte[] AUDIO = audio();

    /**
     * Each byte is i * 31 + 7 truncated to a byte, so the content varies. The 3000 bytes split
     * into two full 1024-byte blocks and a last block of 952, so a partial block is exercised too.
     */
    private static byte[] audio() {
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        return bytes;
    }

    /** Stores a call and encrypts its recording with the app's EncryptService. */
    private static long addEncryptedCall(String number, long ageMillis, boolean saved) throws Exception {
        long id = TestData.addCall(number, number, CallType.INCOMING, ageMillis, saved, AUDIO);
        Intent intent = new Intent(TestData.context(), EncryptService.class)
                .putExtra("path", call(id).getFilePath())
                .putExtra("callid", "" + id);
        // The service is created and given one start command, with flags 0 and start id 1,
        // carrying the file path and the call id as a string. Afterwards the stored path ends in
        // .dat and no longer reads as AUDIO, as the play test checks.
        Robolectric.buildService(EncryptService.class, intent).create().startCommand(0, 1);
        return id;
    }

    private static Call call(long id) {
        ArrayList<Call> calls = TestData.db().getEditNote(id);
        // Returns null when no row matches, which the delete tests use to show that the call is
        // gone.
        return calls.isEmpty() ? null : calls.get(0);
    }

    /** The decrypted copy stays in the app's private cache. */
    private static File tempMp3() {
        return new File(TestData.context().getCacheDir(), "123456789.mp3");
    }

    /** Reads a handed-on recording the way the receiving app does: through the content resolver. */
    private static byte[] read(Uri uri) throws Exception {
        // Only content URIs are accepted, so a plain file path handed on would fail here.
        assertEquals("content", uri.getScheme());
        try (InputStream in = TestData.context().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** Taps a row that hands the recording on, and returns the audio intent given to the chooser. */
    private static Intent chosen(ItemSelectActivity activity, int row, String action) {
        activity.findViewById(row).performClick();
        // The chooser wraps the real intent in EXTRA_INTENT. The read-grant flag is required so
        // the receiving app may open the content URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        assertEquals("audio/*", target.getType());
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return target;
    }

    @Before
    public void setUp() throws Exception {
        TestData.forgetFileProviderFolders();
        // The background work of any AsyncTask the screen starts runs at once on the calling
        // thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    private static ItemSelectActivity open(int position) {
        // The position is an int extra that indexes the list newest first.
        Intent intent = new Intent(TestData.context(), ItemSelectActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(ItemSelectActivity.class, intent).setup().get();
    }

    @Test
    public void playDecryptsTheRecordingAndBackDeletesIt() throws Exception {
        long id = addEncryptedCall("5550101", 1000, false);
        String dat = call(id).getFilePath();
        assertTrue(dat.endsWith(".dat"));
        // Before playing, the .dat file must differ from AUDIO, so equal bytes afterwards prove
        // that the screen decrypted it.
        assertFalse(Arrays.equals(AUDIO, Files.readAllBytes(new File(dat).toPath())));

        ItemSelectActivity activity = open(0);
        Intent view = chosen(activity, R.id.rlplay, Intent.ACTION_VIEW);
        assertArrayEquals(AUDIO, read(view.getData()));
        // The decrypted copy is also written to the cache file, which back must delete.
        assertArrayEquals(AUDIO, Files.readAllBytes(tempMp3().toPath()));

        activity.onBackPressed();
        assertFalse(tempMp3().exists());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareDecryptsTheRecording() throws Exception {
        addEncryptedCall("5550102", 1000, false);

        ItemSelectActivity activity = open(0);
        Intent send = chosen(activity, R.id.rlShare, Intent.ACTION_SEND);
        assertArrayEquals(AUDIO, read((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void saveMarksTheCallAndDeleteThenRemovesTheCallShown() throws Exception {
        // Ages of 60 and 1 seconds make position 1 the older call. Save and delete must both act
        // on older and leave newer and its file alone.
        long older = addEncryptedCall("5550103", 60_000, false);
        long newer = addEncryptedCall("5550104", 1000, false);
        String olderFile = call(older).getFilePath();

        ItemSelectActivity activity = open(1);
        activity.findViewById(R.id.rlsave).performClick();
        assertTrue(call(older).getFavorite());
        assertFalse(call(newer).getFavorite());
        assertEquals(activity.getString(R.string.CallSaved), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rlDelete).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the confirm click run before the deleted call and its
        // file are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(call(older));
        assertFalse(new File(olderFile).exists());
        assertTrue(call(newer) != null && new File(call(newer).getFilePath()).exists());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesTheCallShownWhenANewCallArrivedMeanwhile() throws Exception {
        long shown = addEncryptedCall("5550110", 60_000, false);
        ItemSelectActivity activity = open(0);
        // The new call arrives after the screen opened and now sits at position 0. Save and delete
        // must still act on the call shown, not on whatever that position now holds.
        long arrived = addEncryptedCall("5550111", 1000, false);

        activity.findViewById(R.id.rlsave).performClick();
        activity.findViewById(R.id.rlDelete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(call(shown));
        assertTrue(call(arrived) != null);
    }

    @Test
    public void elapsedTimeOfACallFromAnEarlierDayShowsItsTime() throws Exception {
        // 26 hours ago: the time of day alone would read as two hours ago.
        long id = addEncryptedCall("5550112", 26 * 3_600_000L, true);
        // The expected text is the call's own time of day with seconds, in US locale, padded by
        // spaces and prefixed by one more space. The full screen and the saved-only screen both
        // show it at position 0, because this is the only call.
        String time = new java.text.SimpleDateFormat(" hh.mm.ss ", java.util.Locale.US).format(call(id).getDate());

        TextView elapsed = (TextView) open(0).findViewById(R.id.TvtimeElapsed);
        assertEquals(" " + time, elapsed.getText().toString());
        Intent intent = new Intent(TestData.context(), ItemSelectSavedActivity.class).putExtra("position", 0);
        elapsed = (TextView) Robolectric.buildActivity(ItemSelectSavedActivity.class, intent).setup().get().findViewById(R.id.TvtimeElapsed);
        assertEquals(" " + time, elapsed.getText().toString());
    }

    @Test
    public void callerActionsStartTheirScreens() throws Exception {
        long id = addEncryptedCall("5550105", 1000, false);
        ItemSelectActivity activity = open(0);

        activity.findViewById(R.id.rlEditCallNotes).performClick();
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("" + id, note.getStringExtra("id"));
        // Notes are opened with an empty save extra, which the editor handles by the configured
        // mode.
        assertEquals("", note.getStringExtra("save"));

        activity.findViewById(R.id.rlCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:5550105"), dial.getData());

        activity.findViewById(R.id.rlContactHistory).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("5550105", history.getStringExtra("number"));

        View addToContact = activity.findViewById(R.id.rlAddtocontact);
        // The add-to-contact row must be visible for this call before it is tapped, and the insert
        // intent carries the number as the phone extra.
        assertEquals(View.VISIBLE, addToContact.getVisibility());
        addToContact.performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("5550105", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test
    public void missingRecordingIsReportedInsteadOfPlayedOrShared() throws Exception {
        long id = addEncryptedCall("5550106", 1000, false);
        // The encrypted file is removed after storing, so the row still exists but has no
        // recording.
        assertTrue(new File(call(id).getFilePath()).delete());
        ItemSelectActivity activity = open(0);
        String error = activity.getString(R.string.mediaPlayingFileError);

        activity.findViewById(R.id.rlplay).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the second check see only the toast from share.
        ShadowToast.reset();
        activity.findViewById(R.id.rlShare).performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Neither tap may start a chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedScreenShowsSavedCallWithoutSaveAndOpensSavedHistory() throws Exception {
        // There are two saved calls aged 120 and 60 seconds and one unsaved call. The saved list,
        // newest first, puts the older saved call at position 1, and the unsaved call must not
        // shift it.
        addEncryptedCall("5550107", 120_000, true);
        addEncryptedCall("5550108", 60_000, true);
        addEncryptedCall("5550109", 1000, false);

        Intent intent = new Intent(TestData.context(), ItemSelectSavedActivity.class).putExtra("position", 1);
        ItemSelectSavedActivity activity = Robolectric.buildActivity(ItemSelectSavedActivity.class, intent).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.tvnumber)).getText().toString().contains("5550107"));
        assertEquals(View.GONE, activity.findViewById(R.id.rlsave).getVisibility());

        activity.findViewById(R.id.rlContactHistory).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistorySavedActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("5550107", history.getStringExtra("number"));
    }

    @Test
    public void savedScreenOpenedPastTheEndOfTheListShowsNoCall() throws Exception {
        addEncryptedCall("5550113", 1000, true);

        // With one saved call, position 1 is past the end of the list. The screen must still open,
        // and play starts nothing.
        Intent intent = new Intent(TestData.context(), ItemSelectSavedActivity.class).putExtra("position", 1);
        ItemSelectSavedActivity activity = Robolectric.buildActivity(ItemSelectSavedActivity.class, intent).setup().get();
        activity.findViewById(R.id.rlplay).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
