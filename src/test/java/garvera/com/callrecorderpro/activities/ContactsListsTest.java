/*
 * Registers FakeContacts as the contacts provider, then drives the ignore and record screens
 * through the add menu, a faked picker result and the row popup. One helper runs the same steps
 * for both screens, reading the stored list from the database through a supplier. The
 * cancelled-pick test covers both screens in one loop. It then checks that neither list gained a
 * row.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.CallRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The lists of contacts to ignore and to record: adding picked phones, showing and deleting them, and a cancelled pick. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListsTest {

    /** Two phones: data id 11 is Alice's (contact 101), data id 12 is Bob's (contact 102). */
    public static class FakeContacts extends ContentProvider {

        /**
         * Each row holds the phone data id, number, contact id and display name.
         */
        private static final String[][] PHONES = {{"11", "+1 555 0101", "101", "Alice"}, {"12", "0612345678", "102", "Bob"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> path = uri.getPathSegments();
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] phone : PHONES) {
                // For a phone URI ending in 11, this yields +1 555 0101 and 101. addRow throws if
                // the caller's projection does not have exactly two columns, and the values go in
                // projection order.
                if (uri.toString().startsWith(Phone.CONTENT_URI.toString()) && phone[0].equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{phone[1], phone[2]});
                } else if (path.get(0).equals("phone_lookup") && phone[1].equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{phone[3]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registers the fake under the contacts authority, so the screens' contact queries reach
        // it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void ignoreListAddsShowsAndDeletesPickedPhones() {
        pickShowAndDelete(ContactsToIgnoreActivity.class, () -> TestData.db().getIgnoreContacts());
    }

    @Test
    public void recordListAddsShowsAndDeletesPickedPhones() {
        pickShowAndDelete(ContactsToRecordActivity.class, () -> TestData.db().getRecordContacts());
    }

    @Test
    public void cancelledPickAddsNothing() {
        for (Class<? extends Activity> screen : List.of(ContactsToIgnoreActivity.class, ContactsToRecordActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            ShadowActivity shadow = shadowOf(controller.get());
            shadow.clickMenuItem(R.id.add_contact);
            // Although the result carries a valid phone URI, a RESULT_CANCELED pick must be
            // ignored.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent().setData(phone(11)));
            // Pausing and resuming makes the screen reload its list, as when the picker closes.
            controller.pause().resume();
            // While the list is empty, no adapter is set at all.
            assertNull(((ListView) controller.get().findViewById(R.id.LvContacts)).getAdapter());
        }
        assertEquals(0, TestData.db().getIgnoreContacts().size());
        assertEquals(0, TestData.db().getRecordContacts().size());
    }

    private void pickShowAndDelete(Class<? extends Activity> screen, Supplier<List<CallRecorder>> stored) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // Adds Alice (data id 11) and then Bob (12), so they are stored and shown in that order.
        for (long id : new long[]{11, 12}) {
            shadow.clickMenuItem(R.id.add_contact);
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            assertEquals(Phone.CONTENT_ITEM_TYPE, picker.intent.getType());
            assertEquals(1, picker.requestCode);
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(phone(id)));
            controller.pause().resume();
        }
        ListView list = activity.findViewById(R.id.LvContacts);
        // Each row shows the name with a leading space.
        assertEquals(" Alice", rowText(list, 0));
        assertEquals(" Bob", rowText(list, 1));
        assertEquals("+1 555 0101", stored.get().get(0).getNumber());
        assertEquals(102, stored.get().get(1).getContactid());

        PopupMenu popup = tapRow(list, 1);
        // Calls the popup's listener directly with the menu item, standing in for a tap on it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.show_Contact));
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Show contact opens the contact by its contact id 102, not by the phone data id 12.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "102"), view.getData());

        popup = tapRow(list, 1);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.Delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting takes effect only through the confirm dialog's positive button.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(" Alice", rowText(list, 0));
        assertEquals(1, stored.get().size());
        assertEquals("Alice", stored.get().get(0).getName());
    }

    private static PopupMenu tapRow(ListView list, int position) {
        // A row is built fresh and passed as the clicked view; the screens answer a tap with a
        // popup menu, fetched here as the latest one shown.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static String rowText(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tvSingleContcatname)).getText().toString();
    }

    private static Uri phone(long id) {
        return Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf(id));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
