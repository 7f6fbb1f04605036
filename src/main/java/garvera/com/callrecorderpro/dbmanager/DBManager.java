/*
 * Keeps one SQLiteOpenHelper per application context over three tables: calls, contacts to ignore
 * and contacts to record. The public queries build a selection and pass it to getCalls or
 * getContacts, which turn each row into a Call or a CallRecorder. getCalls also looks up each
 * call's contact photo, so every listed call costs one Contacts provider query. initializeDB has
 * to run before getInstance, which otherwise returns null. Deleting a call also removes its
 * recording file.
 */
package garvera.com.callrecorderpro.dbmanager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallRecorder;
import garvera.com.callrecorderpro.dbmodels.CallType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The recorded calls and the lists of contacts to ignore and to record, in SQLite. Calls are
 * listed newest first.
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "callrecorder.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CALLS = "Calls";
    private static final String TABLE_IGNORE = "IgnoreContacts";
    private static final String TABLE_RECORD = "RecordContacts";
    /**
     * Calls with equal dates fall back to the higher id, so calls stored in the same millisecond
     * still list in a stable, newest first order.
     */
    private static final String NEWEST_FIRST = "Date DESC, Id DESC";
    private static final String SAVED = "Favorite = 1";
    /**
     * Both placeholders get the same pattern, so a call matches when either its name or its number
     * contains the query.
     */
    private static final String MATCHES = "(Name LIKE ? OR IncomingNumber LIKE ?)";

    private static DBManager instance = null;
    private Context context;

    private DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Opens the database on the first call; later calls keep it while the application is the same.
     */
    public static void initializeDB(Context context) {
        // A new helper opens only when the application context differs, so activities and services
        // in one process share the same one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBManager(context.getApplicationContext());
        }
    }

    public static DBManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Favorite defaults to 0, so a new call is in the inbox but not among the saved calls
        // until an update sets it to 1. Date holds milliseconds since the epoch.
        db.execSQL("CREATE TABLE " + TABLE_CALLS + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, "
                + "IncomingNumber TEXT, FilePath TEXT, Type INTEGER, Duration INTEGER, Date INTEGER, "
                + "Favorite INTEGER NOT NULL DEFAULT 0, NoteTitle TEXT, NoteBody TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_IGNORE + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Number TEXT, ContactId INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_RECORD + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Number TEXT, ContactId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a recorded call and returns its id.
     */
    public long insertCall(String number, String name, CallType type, Date date, long duration, String filePath) {
        ContentValues values = new ContentValues();
        values.put("IncomingNumber", number);
        values.put("Name", name);
        values.put("Type", type.getType());
        values.put("Date", date.getTime());
        values.put("Duration", duration);
        values.put("FilePath", filePath);
        // insert returns the new row id, or -1 when the row could not be stored.
        return getWritableDatabase().insert(TABLE_CALLS, null, values);
    }

    public ArrayList<Call> getInboxCalls() {
        return getCalls(null, null, null);
    }

    public ArrayList<Call> getSavedCalls() {
        return getCalls(SAVED, null, null);
    }

    /**
     * The calls whose name or number contains the query.
     */
    public ArrayList<Call> getInboxCallsSearch(String query) {
        // The query is wrapped in % wildcards, e.g. "55" becomes "%55%" and matches any name or
        // number containing 55; a % or _ that the user types acts as a wildcard too.
        return getCalls(MATCHES, new String[]{"%" + query + "%", "%" + query + "%"}, null);
    }

    public ArrayList<Call> getSavedCallsSearch(String query) {
        return getCalls(SAVED + " AND " + MATCHES, new String[]{"%" + query + "%", "%" + query + "%"}, null);
    }

    /**
     * The calls of one number.
     */
    public ArrayList<Call> getCallsHistory(String number) {
        // This is exact text equality, so a number stored with different formatting, such as
        // spaces, is not matched here.
        return getCalls("IncomingNumber = ?", new String[]{String.valueOf(number)}, null);
    }

    public ArrayList<Call> getCallsHistorySaved(String number) {
        return getCalls(SAVED + " AND IncomingNumber = ?", new String[]{String.valueOf(number)}, null);
    }

    /**
     * The newest call, or null when none is stored.
     */
    public Call getCall() {
        // Limit "1" together with the newest first order returns only the latest call.
        ArrayList<Call> calls = getCalls(null, null, "1");
        return calls.isEmpty() ? null : calls.get(0);
    }

    /**
     * A list holding the call with this id, empty when there is none.
     */
    public ArrayList<Call> getEditNote(long id) {
        return getCalls("Id = ?", new String[]{String.valueOf(id)}, null);
    }

    public void updateCall(long id, ContentValues values) {
        // values may hold any Calls columns, e.g. Favorite to save a call, or NoteTitle and
        // NoteBody for its note; updateNote only forwards here.
        getWritableDatabase().update(TABLE_CALLS, values, "Id = ?", new String[]{String.valueOf(id)});
    }

    public void updateNote(long id, ContentValues values) {
        updateCall(id, values);
    }

    /**
     * Deletes the call and its recording file.
     */
    public void deleteCall(long id) {
        ArrayList<Call> calls = getEditNote(id);
        // The file path is read before the row is deleted; when there is no such row, the path is
        // null and only the row delete runs.
        deleteCall(id, calls.isEmpty() ? null : calls.get(0).getFilePath());
    }

    public void deleteCall(long id, String filePath) {
        getWritableDatabase().delete(TABLE_CALLS, "Id = ?", new String[]{String.valueOf(id)});
        if (filePath != null) {
            // File.delete returns false instead of throwing when the file is already gone, and the
            // row delete has already run by then.
            new File(filePath).delete();
        }
    }

    public ArrayList<CallRecorder> getIgnoreContacts() {
        return getContacts(TABLE_IGNORE);
    }

    public ArrayList<CallRecorder> getRecordContacts() {
        return getContacts(TABLE_RECORD);
    }

    public long addIgnoreContact(String name, String number, long contactId) {
        return addContact(TABLE_IGNORE, name, number, contactId);
    }

    public long addRecordContact(String name, String number, long contactId) {
        return addContact(TABLE_RECORD, name, number, contactId);
    }

    /**
     * Removes a contact from the list of contacts to ignore.
     */
    public void deleteIgnoreContact(long id) {
        getWritableDatabase().delete(TABLE_IGNORE, "Id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes a contact from the list of contacts to record.
     */
    public void deleteRecordContact(long id) {
        getWritableDatabase().delete(TABLE_RECORD, "Id = ?", new String[]{String.valueOf(id)});
    }

    private long addContact(String table, String name, String number, long contactId) {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("Number", number);
        // Nothing checks for duplicates, so adding the same number twice stores two rows.
        values.put("ContactId", contactId);
        return getWritableDatabase().insert(table, null, values);
    }

    private ArrayList<CallRecorder> getContacts(String table) {
        ArrayList<CallRecorder> contacts = new ArrayList<>();
        // Sorted by id, which follows insertion order because the ids autoincrement.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"Id", "Name", "Number", "ContactId"},
                null, null, null, null, "Id");
        try {
            while (cursor.moveToNext()) {
                contacts.add(new CallRecorder(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    private ArrayList<Call> getCalls(String selection, String[] selectionArgs, String limit) {
        ArrayList<Call> calls = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_CALLS, new String[]{"Id", "Name", "IncomingNumber",
                        "FilePath", "Type", "Duration", "Date", "Favorite", "NoteTitle", "NoteBody"},
                selection, selectionArgs, null, null, NEWEST_FIRST, limit);
        try {
            while (cursor.moveToNext()) {
                // The column indexes follow the projection order above, so any change to the
                // projection has to change every index here.
                calls.add(new Call(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        CallType.fromType(cursor.getInt(4)), cursor.getLong(5), new Date(cursor.getLong(6)),
                        cursor.getInt(7) != 0, cursor.getString(8), cursor.getString(9), getContactPhoto(cursor.getString(2))));
            }
        } finally {
            cursor.close();
        }
        return calls;
    }

    /**
     * The photo of the contact with this number from the Contacts provider, or null.
     */
    private byte[] getContactPhoto(String number) {
        // Calls stored without a number, e.g. from a hidden caller, skip the provider lookup.
        if (number == null || number.isEmpty()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // When several contacts share the number, only the first match's photo is used.
            if (!cursor.moveToFirst()) {
                return null;
            }
            InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(resolver,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0)));
            // openContactPhotoInputStream returns null for a contact that has no photo.
            if (photo == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int numRead;
            // Collects the photo in 1 KB steps until read returns -1 at the end of the stream.
            while ((numRead = photo.read(buf)) >= 0) {
                bytes.write(buf, 0, numRead);
            }
            photo.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // A read error yields no photo instead of failing the whole call list.
            return null;
        } finally {
            // The cursor is closed on every path, including the early returns.
            cursor.close();
        }
    }
}
