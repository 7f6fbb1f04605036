/*
 * Fills the database with calls for two numbers and opens the per-number history screens through
 * open, which passes the number as an extra. The rows are then read back through listedIds or a
 * rendered row view. HistoryActivity must list every call of the number newest first and
 * HistorySavedActivity only its saved ones. Both fall back to the no-data text when the number has
 * no calls.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;

/** The history screens of one number: all its calls, or only its saved ones. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private static <T extends Activity> T open(Class<T> screen, String number) {
        Intent intent = new Intent(TestData.context(), screen).putExtra("number", number);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The ids of the listed calls, in list order. */
    private static List<Long> listedIds(Activity history) {
        ListAdapter adapter = ((StickyListHeadersListView) history.findViewById(R.id.calls_listView)).getWrappedList().getAdapter();
        List<Long> ids = new ArrayList<>();
        // A null adapter counts as an empty list instead of failing the loop.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((Call) adapter.getItem(i)).getId());
        }
        return ids;
    }

    @Test
    public void historyListsOnlyThatNumbersCalls() throws Exception {
        // Ages of 60 and 1 seconds make newer the first row. Only older is saved, so the saved
        // screen lists it alone, and the call for 999 must appear on neither screen.
        long older = TestData.addCall("555", "Ann", CallType.OUTGOING, 60_000, true, new byte[]{1});
        long newer = TestData.addCall("555", "Ann", CallType.INCOMING, 1_000, false, new byte[]{1});
        TestData.addCall("999", "Bob", CallType.INCOMING, 2_000, true, new byte[]{1});

        HistoryActivity history = open(HistoryActivity.class, "555");
        assertEquals(history.getString(R.string.ContactHistory), history.getSupportActionBar().getTitle());
        assertEquals(List.of(newer, older), listedIds(history));
        assertEquals(View.GONE, history.findViewById(R.id.noData_textView).getVisibility());

        HistorySavedActivity saved = open(HistorySavedActivity.class, "555");
        assertEquals(List.of(older), listedIds(saved));
    }

    @Test
    public void callFromAnEarlierDayShowsItsTimeInsteadOfHoursAgo() throws Exception {
        // 26 hours ago: the time of day alone would read as two hours ago.
        long id = TestData.addCall("555", "Ann", CallType.INCOMING, 26 * 3_600_000L, false, new byte[]{1});
        // The expected clock time is formatted from the call's stored date, in US locale as hours,
        // minutes and AM/PM, so the check does not depend on the current time.
        String hour = new SimpleDateFormat("hh.mm a", Locale.US).format(TestData.db().getEditNote(id).get(0).getDate());

        StickyListHeadersListView list = open(HistoryActivity.class, "555").findViewById(R.id.calls_listView);
        // The row is rendered straight from the adapter at position 0, with the wrapped list as
        // parent, so no layout pass is needed.
        View row = list.getAdapter().getView(0, null, list.getWrappedList());
        assertEquals(" " + hour, ((TextView) row.findViewById(R.id.date_textView)).getText().toString());
    }

    @Test
    public void numberWithoutCallsShowsNoData() throws Exception {
        // A call for another number keeps the database non-empty, so the empty state has to come
        // from filtering by number.
        TestData.addCall("999", "Bob", CallType.INCOMING, 2_000, true, new byte[]{1});
        assertEquals(View.VISIBLE, open(HistoryActivity.class, "555").findViewById(R.id.noData_textView).getVisibility());
        assertEquals(View.VISIBLE, open(HistorySavedActivity.class, "555").findViewById(R.id.noData_textView).getVisibility());
    }
}
