/*
 * Runs DBManager queries under Robolectric against calls stored through TestData, and checks the
 * ignore-contact and record-contact lists kept beside them. Calls are inserted out of age order,
 * so passing assertions show the queries sort by age, newest first, rather than by insertion or
 * id. The saved, search and history queries return subsets of that same ordering. The contact test
 * shows that the two lists are kept apart, including where their ids coincide.
 */
package garvera.com.callrecorderpro.dbmanager;

import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallRecorder;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The call queries (order, saved, search, history, by id) and the ignore and record contact lists. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    @Test
    public void callQueriesListNewestFirstAndFilterBySavedNameAndNumber() throws Exception {
        DBManager db = TestData.db();
        // On an empty database getCall returns null instead of throwing.
        assertNull(db.getCall());

        // Stored out of date order, so neither insertion order nor id order gives newest first.
        long alice = TestData.addCall("5551234", "Alice Smith", CallType.INCOMING, 2 * 3600_000L, true, new byte[]{1});
        long bob = TestData.addCall("5559876", "Bob Jones", CallType.OUTGOING, 3600_000L, false, new byte[]{2});
        long carol = TestData.addCall("5550000", "Carol King", CallType.INCOMING, 3 * 3600_000L, true, new byte[]{3});
        long aliceAgain = TestData.addCall("5551234", "Alice Smith", CallType.OUTGOING, 4 * 3600_000L, false, new byte[]{4});

        assertEquals(List.of(bob, alice, carol, aliceAgain), ids(db.getInboxCalls()));
        // getCall returns the newest call, the first one in the inbox order.
        assertEquals(bob, db.getCall().getId());
        // Saved calls are those added with true, kept in the same newest-first order.
        assertEquals(List.of(alice, carol), ids(db.getSavedCalls()));

        // Searches match substrings of name or number: "b Jo" inside "Bob Jones", "500" inside
        // "5550000", and "1234" in both of Alice's rows.
        assertEquals(List.of(bob), ids(db.getInboxCallsSearch("b Jo")));
        assertEquals(List.of(carol), ids(db.getInboxCallsSearch("500")));
        assertEquals(List.of(alice, aliceAgain), ids(db.getInboxCallsSearch("1234")));
        assertEquals(List.of(alice), ids(db.getSavedCallsSearch("Alice")));
        // Bob is not saved, so a saved search for his number finds nothing.
        assertEquals(List.of(), ids(db.getSavedCallsSearch("9876")));

        // History is per number; the saved variant keeps only Alice's saved call.
        assertEquals(List.of(alice, aliceAgain), ids(db.getCallsHistory("5551234")));
        assertEquals(List.of(alice), ids(db.getCallsHistorySaved("5551234")));

        Call carolCall = db.getEditNote(carol).get(0);
        assertEquals("Carol King", carolCall.getName());
        assertEquals("5550000", carolCall.getIncomingNumber());
        File recording = new File(carolCall.getFilePath());
        // Deleting a call removes its row, so getEditNote then returns an empty list, and it also
        // deletes the recording file.
        db.deleteCall(carol);
        assertTrue(db.getEditNote(carol).isEmpty());
        assertFalse(recording.exists());
    }

    @Test
    public void ignoreAndRecordContactListsAreSeparate() {
        DBManager db = TestData.db();
        // Each add returns the new row's id; the third argument is read back as the contact id.
        long ignoredAnn = db.addIgnoreContact("Ann", "111", 7);
        long ignoredBen = db.addIgnoreContact("Ben", "222", 8);
        long recordedCid = db.addRecordContact("Cid", "333", 9);

        // Both lists come back in insertion order, and each holds only its own entries.
        assertEquals(List.of("Ann", "Ben"), names(db.getIgnoreContacts()));
        assertEquals(List.of("Cid"), names(db.getRecordContacts()));
        assertEquals("111", db.getIgnoreContacts().get(0).getNumber());
        assertEquals(7, db.getIgnoreContacts().get(0).getContactid());

        // Each delete touches only its own list, even where ids coincide.
        db.deleteIgnoreContact(ignoredAnn);
        db.deleteRecordContact(ignoredBen);
        assertEquals(List.of("Ben"), names(db.getIgnoreContacts()));
        assertEquals(List.of("Cid"), names(db.getRecordContacts()));
        db.deleteRecordContact(recordedCid);
        assertTrue(db.getRecordContacts().isEmpty());
        assertEquals(List.of("Ben"), names(db.getIgnoreContacts()));
    }

    private static List<Long> ids(List<Call> calls) {
        List<Long> ids = new ArrayList<>();
        for (Call call : calls) {
            ids.add(call.getId());
        }
        return ids;
    }

    private static List<String> names(List<CallRecorder> contacts) {
        List<String> names = new ArrayList<>();
        for (CallRecorder contact : contacts) {
            names.add(contact.getName());
        }
        return names;
    }
}
