/*
 * Exercises MultiselectionActivity under Robolectric against three stored calls: ticking rows and
 * deleting them, narrowing the list by search text, the toast when nothing is ticked, and the
 * delete-all hand-off. onNavigationItemSelected(0 or 1, 0) switches between the inbox list and the
 * saved list. The helpers then tap rows, confirm the delete dialog and read back what the list
 * adapter holds. Results are checked in three places: the database through TestData.db(), the
 * recording files on disk and the adapter's items.
 */
package garvera.com.callrecorderpro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import garvera.com.callrecorderpro.Class.CheckableLinearLayout;
import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ticking calls and deleting them, searching and opening delete-all on the multiselection screen. */
@RunWith(RobolectricTestRunner.class)
public class MultiselectionActivityTest {

    /**
     * Ids returned by TestData.addCall; the assertions compare lists of these ids.
     */
    private long alice, bob, carol;

    @Before
    public void storeCalls() throws Exception {
        // Newest first: Carol (saved), Bob (saved), Alice.
        alice = TestData.addCall("5551234", "Alice Smith", CallType.INCOMING, 3 * 3600_000L, false, new byte[]{1});
        // An age of 2 hours places Bob between Alice at 3 hours and Carol at 1 hour. The true flag
        // makes both Bob and Carol saved calls.
        bob = TestData.addCall("5559876", "Bob Jones", CallType.OUTGOING, 2 * 3600_000L, true, new byte[]{2});
        carol = TestData.addCall("5550000", "Carol King", CallType.INCOMING, 3600_000L, true, new byte[]{3});
    }

    @Test
    public void tickingTwoInboxCallsAndDeletingSelectedRemovesThemAndTheirFiles() {
        // The action bar navigation opens on Inbox by itself.
        MultiselectionActivity activity = Robolectric.buildActivity(MultiselectionActivity.class).setup().get();
        // The files are looked up before deleting, because a deleted call's row no longer yields a
        // path.
        File carolFile = file(carol), aliceFile = file(alice), bobFile = file(bob);

        // In the inbox, positions 0, 1 and 2 are Carol, Bob and Alice, so these taps tick Carol
        // and Alice.
        tap(activity, 0);
        tap(activity, 2);
        confirmDeleteSelected(activity);

        // Only the two ticked calls and their recordings go; Bob's row and file stay, and the list
        // shows only him.
        assertEquals(List.of(bob), ids(TestData.db().getInboxCalls()));
        assertFalse(carolFile.exists() || aliceFile.exists());
        assertTrue(bobFile.exists());
        assertEquals(List.of(bob), ids(listed(activity)));
    }

    @Test
    public void tickingBothSavedCallsAndDeletingSelectedLeavesTheUnsavedCall() {
        MultiselectionActivity activity = Robolectric.buildActivity(MultiselectionActivity.class).setup().get();
        // Position 1 shows the saved list, where Carol is at 0 and Bob at 1, so both are ticked.
        activity.onNavigationItemSelected(1, 0);
        File carolFile = file(carol), bobFile = file(bob);

        tap(activity, 0);
        tap(activity, 1);
        confirmDeleteSelected(activity);

        assertEquals(List.of(alice), ids(TestData.db().getInboxCalls()));
        assertFalse(carolFile.exists() || bobFile.exists());
        // With both saved calls gone the saved list is empty, so the no-data text shows, while
        // unsaved Alice remains in the inbox.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData_textView).getVisibility());
    }

    @Test
    public void searchShowsOnlyCallsMatchingPartOfTheNumberOrName() {
        MultiselectionActivity activity = Robolectric.buildActivity(MultiselectionActivity.class).setup().get();

        // Matching is by substring of the number or name: "9876" is inside Bob's number, and "ice
        // Sm" spans Alice's first and last name.
        activity.onQueryTextChange("9876");
        assertEquals(List.of(bob), ids(listed(activity)));
        activity.onQueryTextChange("ice Sm");
        assertEquals(List.of(alice), ids(listed(activity)));

        // Saved only searches the saved calls: Alice is not among them.
        activity.onNavigationItemSelected(1, 0);
        activity.onQueryTextChange("Carol");
        assertEquals(List.of(carol), ids(listed(activity)));
        activity.onQueryTextChange("Alice");
        // With no match the list view is hidden and the no-data text shown in its place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData_textView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.calls_listView).getVisibility());
    }

    @Test
    public void deleteSelectedWithNothingTickedOnlyToasts() {
        MultiselectionActivity activity = Robolectric.buildActivity(MultiselectionActivity.class).setup().get();
        // The toast is the ticked count, here 0, followed by the selected-items message.
        String expected = "0 " + activity.getString(R.string.messageSelectedItems);
        for (int position = 0; position < 2; position++) {
            activity.onNavigationItemSelected(position, 0);
            // The toast record is cleared on each pass, so the latest toast comes from this pass's
            // click.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(R.id.action_deleteSelected);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
        // No confirmation dialog may open, and all three calls must still be stored afterwards.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, TestData.db().getInboxCalls().size());
    }

    @Test
    public void deleteAllOpensDeleteAllActivityWithTheListFlag() {
        // Index i is the flag expected when navigation position i is selected: "0" for the inbox,
        // "1" for saved.
        String[] flags = {"0", "1"};
        for (int position = 0; position < 2; position++) {
            // A fresh activity is built on each pass, because delete-all finishes the one it runs
            // on.
            MultiselectionActivity activity = Robolectric.buildActivity(MultiselectionActivity.class).setup().get();
            activity.onNavigationItemSelected(position, 0);
            shadowOf(activity).clickMenuItem(R.id.action_delete);

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(DeleteAllActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(flags[position], next.getStringExtra("selectionflag"));
            assertTrue(activity.isFinishing());
        }
    }

    /** Taps the row at this position the way a finger does, once the list is laid out. */
    private static void tap(MultiselectionActivity activity, int position) {
        // Idling first lets the list lay out its rows, so child views exist to click.
        shadowOf(Looper.getMainLooper()).idle();
        StickyListHeadersListView list = activity.findViewById(R.id.calls_listView);
        ListView inner = list.getWrappedList();
        // Subtracting the first visible position turns the adapter position into an index among
        // the views on screen.
        View child = inner.getChildAt(position - inner.getFirstVisiblePosition());
        inner.performItemClick(child, position, inner.getItemIdAtPosition(position));
        // Each row sits inside the sticky list's WrapperView, so its checkable layout is unwrapped
        // to confirm the tap ticked it.
        assertTrue(((CheckableLinearLayout) ((WrapperView) child).getItem()).isChecked());
    }

    private static void confirmDeleteSelected(MultiselectionActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_deleteSelected);
        // The delete-selected item shows an AlertDialog. Pressing its positive button confirms,
        // and the idle then runs any work the deletion posted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Call> listed(MultiselectionActivity activity) {
        // Reads the calls in the order the adapter holds them, which is the order on screen.
        ListAdapter adapter = (ListAdapter) ((StickyListHeadersListView) activity.findViewById(R.id.calls_listView)).getAdapter();
        List<Call> calls = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            calls.add((Call) adapter.getItem(i));
        }
        return calls;
    }

    private static List<Long> ids(List<Call> calls) {
        List<Long> ids = new ArrayList<>();
        for (Call call : calls) {
            ids.add(call.getId());
        }
        return ids;
    }

    private static File file(long id) {
        // getEditNote returns a list for the id; its first call gives the recording path.
        return new File(TestData.db().getEditNote(id).get(0).getFilePath());
    }
}
