/*
 * Exercises the note editor opened for one stored call. It must show the stored note and cancel a
 * posted notification. On back it must store the typed note and then mark the call saved, leave it
 * unsaved, or ask first. addCallWithNote creates an unsaved call with a starting note, open starts
 * the screen with the call id as a string and a save extra, and editAndGoBack types a new title
 * and body before pressing back. The tests that depend on the default mode set it through
 * setNotesMode before opening the screen.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The note editor of a call: loading the note, and storing it on back in each save mode. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteActivityTest {

    /**
     * The call is stored unsaved, so any favorite flag seen later was set by the editor.
     */
    private static long addCallWithNote() throws Exception {
        long id = TestData.addCall("5550201", "Ann", CallType.INCOMING, 1000, false, new byte[]{1, 2, 3});
        // The note goes in through updateNote under the NoteTitle and NoteBody keys, which gives
        // the editor something to load and overwrite.
        ContentValues note = new ContentValues();
        note.put("NoteTitle", "Old title");
        note.put("NoteBody", "Old body");
        TestData.db().updateNote(id, note);
        return id;
    }

    private static Call call(long id) {
        return TestData.db().getEditNote(id).get(0);
    }

    private static EditNoteActivity open(long id, String save) {
        Intent intent = new Intent(TestData.context(), EditNoteActivity.class)
                .putExtra("id", "" + id).putExtra("save", save);
        return Robolectric.buildActivity(EditNoteActivity.class, intent).setup().get();
    }

    /** Types a new note and presses back. */
    private static EditNoteActivity editAndGoBack(long id, String save, String title) {
        EditNoteActivity activity = open(id, save);
        ((EditText) activity.findViewById(R.id.Ettitle)).setText(title);
        ((EditText) activity.findViewById(R.id.EtNoteBody)).setText(title + " body");
        activity.onBackPressed();
        return activity;
    }

    private static void assertBackToMain(EditNoteActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The editor reads the mode from this shared configuration. As the tests below show, 0 asks, 1
     * saves the call along with the note, and 2 stores only the note.
     */
    private static void setNotesMode(int mode) {
        ConfigurationManager.Init(TestData.context());
        ConfigurationManager.getInstance().setNotesDefultMode(mode);
    }

    @Test
    public void openingFromTheNotificationLoadsTheNoteAndCancelsTheNotification() throws Exception {
        long id = addCallWithNote();
        NotificationManager manager = (NotificationManager) TestData.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel is created because the builder is given the channel id "test". Notification
        // 1234 is checked to exist so that its later absence shows the editor cancelled it.
        manager.createNotificationChannel(new NotificationChannel("test", "test", NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(1234, new Notification.Builder(TestData.context(), "test")
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle("recorded").build());
        assertNotNull(shadowOf(manager).getNotification(1234));

        // An empty save extra, with no mode set, still loads the stored note into both fields.
        EditNoteActivity activity = open(id, "");
        assertEquals("Old title", ((EditText) activity.findViewById(R.id.Ettitle)).getText().toString());
        assertEquals("Old body", ((EditText) activity.findViewById(R.id.EtNoteBody)).getText().toString());
        assertNull(shadowOf(manager).getNotification(1234));
    }

    @Test
    public void editModeStoresTheNoteWithoutAsking() throws Exception {
        setNotesMode(0);
        long id = addCallWithNote();

        // The "edit" extra stores the note on back without a dialog, even though mode 0 would
        // otherwise ask, and leaves the call unsaved.
        EditNoteActivity activity = editAndGoBack(id, "edit", "Edited");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Edited", call(id).getNoteTitle());
        assertEquals("Edited body", call(id).getNoteBody());
        assertFalse(call(id).getFavorite());
        assertBackToMain(activity);
    }

    @Test
    public void askModeSavesTheCallOnlyWhenConfirmed() throws Exception {
        setNotesMode(0);
        long yes = addCallWithNote();
        long no = addCallWithNote();

        EditNoteActivity confirmed = editAndGoBack(yes, "", "Yes");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the button click before the note and the favorite flag
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Yes", call(yes).getNoteTitle());
        assertTrue(call(yes).getFavorite());
        assertBackToMain(confirmed);

        // Declining still stores the new note; only the saved flag stays false.
        EditNoteActivity declined = editAndGoBack(no, "", "No");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No", call(no).getNoteTitle());
        assertEquals("No body", call(no).getNoteBody());
        assertFalse(call(no).getFavorite());
        assertBackToMain(declined);
    }

    @Test
    public void saveAndNoteOnlyModesStoreWithoutAsking() throws Exception {
        long saved = addCallWithNote();
        long noteOnly = addCallWithNote();

        // The mode is switched between the two calls, so each edit sees the mode set just before
        // it.
        setNotesMode(1);
        EditNoteActivity first = editAndGoBack(saved, "", "Saved");
        assertEquals("Saved", call(saved).getNoteTitle());
        assertTrue(call(saved).getFavorite());
        assertBackToMain(first);

        setNotesMode(2);
        EditNoteActivity second = editAndGoBack(noteOnly, "", "Note only");
        assertEquals("Note only body", call(noteOnly).getNoteBody());
        assertFalse(call(noteOnly).getFavorite());
        assertBackToMain(second);
        // No dialog appeared in either mode.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
