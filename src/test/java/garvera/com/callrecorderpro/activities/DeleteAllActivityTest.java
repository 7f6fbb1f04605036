/*
 * Drives the bulk-delete screen with Robolectric over three stored calls. It checks which rows get
 * ticked, the count shown in the action bar title, and which calls and recording files are left
 * after a confirmed delete. Each test opens the screen through open with a selection flag: "0"
 * lists all three calls and "1" only the two saved ones. Deleting goes through confirmDelete,
 * which clicks the menu item, confirms the dialog and idles the main looper before anything is
 * asserted.
 */
package garvera.com.callrecorderpro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Select-all, single row ticks, deleting the ticked calls and going back on the delete-all screen. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAllActivityTest {

    private long alice, bob, carol;

    /**
     * Ages of three, two and one hour put the rows in the order carol, bob, alice, so row 1 is
     * bob. Bob and carol are the saved calls, which is why the saved-only list counts two.
     */
    @Before
    public void storeCalls() throws Exception {
        // Newest first: Carol (saved), Bob (saved), Alice.
        alice = TestData.addCall("5551234", "Alice Smith", CallType.INCOMING, 3 * 3600_000L, false, new byte[]{1});
        bob = TestData.addCall("5559876", "Bob Jones", CallType.OUTGOING, 2 * 3600_000L, true, new byte[]{2});
        carol = TestData.addCall("5550000", "Carol King", CallType.INCOMING, 3600_000L, true, new byte[]{3});
    }

    @Test
    public void selectAllThenUntickingOneRowDeletesTheOthers() {
        DeleteAllActivity activity = open("0");
        CheckBox all = activity.findViewById(R.id.chall);
        ListView list = ((StickyListHeadersListView) activity.findViewById(R.id.calls_listView)).getWrappedList();

        all.performClick();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        assertTrue(checked.get(0) && checked.get(1) && checked.get(2));
        assertEquals("3", activity.getSupportActionBar().getTitle());

        // Bob is the second row.
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 1 becomes a child index by subtracting the first visible position,
        // because getChildAt counts only the rows on screen. The looper is idled first so the list
        // has its rows laid out. Unticking one row also clears select-all and drops the title from
        // 3 to 2.
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, list.getItemIdAtPosition(1));
        assertFalse(list.isItemChecked(1) || all.isChecked());
        assertEquals("2", activity.getSupportActionBar().getTitle());

        // The path is read before deleting so the later check can show that the unticked call kept
        // its recording on disk.
        String bobFile = TestData.db().getEditNote(bob).get(0).getFilePath();
        confirmDelete(activity);
        assertEquals(1, TestData.db().getInboxCalls().size());
        assertEquals(bob, TestData.db().getInboxCalls().get(0).getId());
        assertTrue(new File(bobFile).exists());
        assertTrue(TestData.db().getEditNote(alice).isEmpty() && TestData.db().getEditNote(carol).isEmpty());
    }

    @Test
    public void deletingAllTickedSavedCallsEmptiesTheList() {
        // Flag "1" lists only the saved calls, so select-all ticks two rows.
        DeleteAllActivity activity = open("1");
        ((CheckBox) activity.findViewById(R.id.chall)).performClick();
        assertEquals("2", activity.getSupportActionBar().getTitle());

        confirmDelete(activity);

        // Once every listed row is gone, the screen swaps the list for the no-data text and puts
        // that message in the title.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData_textView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.calls_listView).getVisibility());
        assertEquals(activity.getString(R.string.messageNoData), activity.getSupportActionBar().getTitle());
        // Only the saved calls were listed, so the unsaved one stays.
        assertEquals(alice, TestData.db().getInboxCalls().get(0).getId());
        assertEquals(1, TestData.db().getInboxCalls().size());
    }

    @Test
    public void deleteWithNothingTickedOnlyToastsAndBackReturnsToMultiselection() {
        DeleteAllActivity activity = open("0");
        // With no row ticked, the delete item shows a toast with the count 0 and opens no dialog,
        // so nothing is removed.
        shadowOf(activity).clickMenuItem(R.id.deleteall);
        assertEquals("0 " + activity.getString(R.string.messageSelectedItems), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, TestData.db().getInboxCalls().size());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(MultiselectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static DeleteAllActivity open(String selectionFlag) {
        Intent intent = new Intent(TestData.context(), DeleteAllActivity.class).putExtra("selectionflag", selectionFlag);
        return Robolectric.buildActivity(DeleteAllActivity.class, intent).setup().get();
    }

    /**
     * The main looper is idled after the positive click so work posted by the dialog's handler has
     * run before the caller checks the database and the views.
     */
    private static void confirmDelete(DeleteAllActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.deleteall);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
