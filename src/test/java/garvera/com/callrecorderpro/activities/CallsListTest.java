/*
 * Each test seeds calls through TestData, then starts MainActivity with start(), so the screen
 * loads exactly what was stored. Rows are read back through the Inbox and Saved fragments found in
 * the fragment manager. The tests check newest-first order, day-header grouping, the empty state,
 * row taps that open the detail screens and finish the main one, and auto delete. They also check
 * that all three list adapters' photo downloaders read the photo stream from its start.
 */
package garvera.com.callrecorderpro.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import garvera.com.callrecorderpro.Class.Globals;
import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.adapter.CallsListAdapter;
import garvera.com.callrecorderpro.adapter.CallsListSavedAdapter;
import garvera.com.callrecorderpro.adapter.DeleteAllAdapter;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Inbox and Saved lists of the main screen: order, day headers, auto delete and row taps. */
@RunWith(RobolectricTestRunner.class)
public class CallsListTest {

    /**
     * Milliseconds in one day, used to put a call on an earlier calendar day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Set by start(); page(), list() and tapRow() read it, so they must run after start().
     */
    private MainActivity main;

    @Before
    public void resetState() {
        // This static value outlives a single test, so it is reset to the same value before each
        // one.
        Globals.data = 2;
        // Re-initialises the configuration singleton with this test's application, since each test
        // gets a fresh one.
        ConfigurationManager.Init(TestData.context());
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks the activity posted, so lists filled after setup are in place before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the root view of the first added fragment of the given class; throws AssertionError
     * when there is none.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    private StickyListHeadersListView list(Class<? extends Fragment> type) {
        return page(type).findViewById(R.id.calls_listView);
    }

    /**
     * Builds each row with a null convertView and reads its phoneNumber_textView, which the tests
     * expect to hold the name. This covers every adapter row, not only those the list has laid
     * out.
     */
    private static List<String> rowNames(StickyListHeadersListView list) {
        List<String> names = new ArrayList<>();
        StickyListHeadersAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.getWrappedList());
            names.add(((TextView) row.findViewById(R.id.phoneNumber_textView)).getText().toString());
        }
        return names;
    }

    private Intent tapRow(StickyListHeadersListView list, int position) {
        ListView inner = list.getWrappedList();
        // getChildAt counts only laid-out children, so this relies on the row being on screen. It
        // returns the intent the tap started, or null if none was started.
        inner.performItemClick(inner.getChildAt(position), position, inner.getItemIdAtPosition(position));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void inboxListsEveryCallNewestFirstUnderDayHeaders() throws Exception {
        // Stored out of order: ages of 3 days, 1 s and 2 s give the expected order Newest, Middle,
        // Old.
        TestData.addCall("111", "Old", CallType.INCOMING, 3 * DAY, false, new byte[]{1});
        TestData.addCall("222", "Newest", CallType.OUTGOING, 1_000, false, new byte[]{1});
        TestData.addCall("333", "Middle", CallType.INCOMING, 2_000, true, new byte[]{1});
        start();

        StickyListHeadersListView inbox = list(Inbox.class);
        assertEquals(View.VISIBLE, inbox.getVisibility());
        assertEquals(List.of("Newest", "Middle", "Old"), rowNames(inbox));
        StickyListHeadersAdapter adapter = inbox.getAdapter();
        // Rows from the same day share a header id, while the three-day-old row gets its own.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        Date oldDay = new Date(System.currentTimeMillis() - 3 * DAY);
        TextView header = (TextView) adapter.getHeaderView(2, null, inbox.getWrappedList()).findViewById(R.id.text1);
        // Expects the header as weekday, month name, two-digit day and year, formatted in the US
        // locale.
        assertEquals(new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(oldDay), header.getText().toString());
    }

    @Test
    public void savedTabListsOnlySavedCallsAndOpensThem() throws Exception {
        TestData.addCall("111", "Kept", CallType.INCOMING, 5_000, true, new byte[]{1});
        TestData.addCall("222", "Plain", CallType.INCOMING, 1_000, false, new byte[]{1});
        TestData.addCall("333", "Also kept", CallType.OUTGOING, 3_000, true, new byte[]{1});
        start();

        StickyListHeadersListView saved = list(Saved.class);
        // Only the two saved calls appear, newest first: 3 s old before 5 s old. The unsaved 1 s
        // call is left out.
        assertEquals(List.of("Also kept", "Kept"), rowNames(saved));
        Intent open = tapRow(saved, 1);
        assertEquals(ItemSelectSavedActivity.class.getName(), open.getComponent().getClassName());
        // The position extra equals the tapped row's index within the Saved list.
        assertEquals(1, open.getIntExtra("position", -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapOnInboxRowOpensThatCall() throws Exception {
        TestData.addCall("111", "First", CallType.INCOMING, 2_000, false, new byte[]{1});
        TestData.addCall("222", "Second", CallType.INCOMING, 1_000, false, new byte[]{1});
        start();

        Intent open = tapRow(list(Inbox.class), 1);
        assertEquals(ItemSelectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("position", -1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void contactPhotoStreamIsReadFromItsStartOnEveryRedraw() throws Exception {
        byte[] photo = {1, 2, 3};
        InputStream stream = new ByteArrayInputStream(photo);
        // The same stream object goes to all three downloaders. Because the first read consumes
        // it, the later checks pass only if each downloader starts from the beginning of the
        // stream rather than where the last read stopped.
        for (BaseImageDownloader downloader : List.of(new CallsListAdapter.StreamImageDownloader(TestData.context()),
                new CallsListSavedAdapter.StreamImageDownloader(TestData.context()), new DeleteAllAdapter.StreamImageDownloader(TestData.context()))) {
            assertArrayEquals(photo, downloader.getStream("stream://" + stream.hashCode(), stream).readAllBytes());
        }
    }

    @Test
    public void emptyListsShowTheNoDataMessage() {
        start();
        // With no calls, Inbox shows its no-data text and hides the list; for Saved, only the text
        // is checked.
        assertEquals(View.VISIBLE, page(Inbox.class).findViewById(R.id.noData_textView).getVisibility());
        assertEquals(View.GONE, list(Inbox.class).getVisibility());
        assertEquals(View.VISIBLE, page(Saved.class).findViewById(R.id.noData_textView).getVisibility());
    }

    @Test
    public void autoDeleteKeepsTheFiveNewestCalls() throws Exception {
        // Sets an auto delete period of 0, under which the test expects only the five newest calls
        // to survive start-up.
        ConfigurationManager.getInstance().setAutoDeletePeriod(0);
        for (int age = 1; age <= 7; age++) {
            // Numbers 101 to 107 with ages of 1 to 7 minutes, so Call 1 is the newest and Calls 6
            // and 7 are the two oldest.
            TestData.addCall("10" + age, "Call " + age, CallType.INCOMING, age * 60_000L, false, new byte[]{1});
        }
        // Read before start(), while all seven exist, to keep their file paths; the loop below
        // expects this list newest first.
        List<Call> before = TestData.db().getInboxCalls();
        start();

        assertEquals(List.of("Call 1", "Call 2", "Call 3", "Call 4", "Call 5"), rowNames(list(Inbox.class)));
        assertEquals(5, TestData.db().getInboxCalls().size());
        for (int i = 0; i < 7; i++) {
            // Auto delete must remove the recording files as well as the rows, so only indexes 0
            // to 4 keep a file.
            assertEquals("file of call " + (i + 1), i < 5, new File(before.get(i).getFilePath()).exists());
        }
    }
}
