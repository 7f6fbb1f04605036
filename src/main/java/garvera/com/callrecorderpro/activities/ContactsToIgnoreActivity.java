/*
 * Lets the user keep a list of phone contacts that DBManager stores as contacts to ignore.
 * onCreate applies the saved theme, sets up the toolbar and list, and obtains the database
 * manager. onResume reloads the stored entries every time the screen returns. Any options item
 * other than Up opens the system phone picker; onActivityResult reads the picked number and
 * contact id, looks up a display name through getContactName and saves the entry. Tapping a row
 * opens a popup that either deletes the entry after a confirmation or opens the contact. The calls
 * list is shared by the adapter and the delete handler, so a row position indexes both.
 */
package garvera.com.callrecorderpro.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.adapter.ContactsIgnoreadpter;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.CallRecorder;

import java.util.ArrayList;

public class ContactsToIgnoreActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView LvContacts;
    /**
     * Rows last loaded in onResume; the adapter wraps this same list object, so removing an item
     * here and notifying the adapter updates the screen.
     */
    private ArrayList<CallRecorder> calls = null;
    private ContactsIgnoreadpter contactsIgnoreadopter;
    private DBManager dbManager = null;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme codes 0 to 4 each select one of five styles; any other value keeps the theme
        // declared for the activity. The style is set before super.onCreate and setContentView so
        // that the inflated layout uses it.
        ConfigurationManager.Init(this);
        if (ConfigurationManager.getInstance().getTheme() == 0) {
            setTheme(R.style.AppTheme);
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
        } else if (ConfigurationManager.getInstance().getTheme() == 1) {
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme2);
        } else if (ConfigurationManager.getInstance().getTheme() == 2) {
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme3);
        } else if (ConfigurationManager.getInstance().getTheme() == 3) {
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme4);
        } else if (ConfigurationManager.getInstance().getTheme() == 4) {
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme5);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignorecontact);
        shared = getSharedPreferences("inapp", MODE_PRIVATE);
        toolbar();

        // The field is null on every new instance, so this branch always runs here. The database
        // is initialised with the application context, which outlives the activity, before
        // getInstance is called.
        if (dbManager == null) {
            DBManager.initializeDB(getApplicationContext());
            dbManager = DBManager.getInstance();
        }
        init();

    }

    private void init() {
        // The click listener is attached only if the layout has the list, but onResume and
        // onItemClick use LvContacts without a null check.
        LvContacts = (ListView) findViewById(R.id.LvContacts);
        if (LvContacts != null) {
            LvContacts.setOnItemClickListener(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so it shows the database state after returning
        // from another screen. An empty result empties the list.
        calls = dbManager.getIgnoreContacts();
        // A new adapter wraps each freshly loaded list, so contactsIgnoreadopter and calls refer
        // to the same data when a row is clicked.
        if (calls.size() > 0) {
            contactsIgnoreadopter = new ContactsIgnoreadpter(getApplicationContext(), calls);
            LvContacts.setAdapter(contactsIgnoreadopter);
        } else {
            LvContacts.setAdapter(null);
        }
    }

    private void toolbar() {
        // getSupportActionBar returns null when the theme has no action bar, so every call is
        // guarded; the Up arrow enabled here is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.Contacs_to_ignore));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contacts, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up behaves like the Back key. Every other item opens a picker limited to phone entries,
        // with request code 1, which onActivityResult checks.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                startActivityForResult(intent, 1);
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // The picked phone is stored with its contact's name; onResume then shows it in the list.
        if (reqCode == 1 && resCode == RESULT_OK && data != null && data.getData() != null) {
            // The projection order fixes the indices used below: column 0 is the number and column
            // 1 is the contact id.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getContactName returns null when no contact matches the number; that null is
                    // passed on as the name.
                    dbManager.addIgnoreContact(getContactName(cursor.getString(0)), cursor.getString(0), cursor.getLong(1));
                }
                cursor.close();
            }
        }
    }

    /**
     * Returns the display name of the first contact whose phone matches number. It returns null
     * when the query gives no cursor or no rows, or when reading the row throws.
     */
    private String getContactName(String number) {

        String name = null;
        // encode PHONE CONTENT_FILTER_URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        // query time
        Cursor cursor = getContentResolver().query(contactUri, new String[]{
                PhoneLookup.DISPLAY_NAME
        }, null, null, null);

        if (cursor != null) {
            try {

                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            } catch (Throwable e) {
                // any failure yields no name
                name = null;
                cursor.close();
            }
        }
        return name;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, final int position, long location) {
        // position is final so that the menu and dialog callbacks, which run later, can use it to
        // index calls.
        PopupMenu popup = new PopupMenu(ContactsToIgnoreActivity.this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.listinglcontact, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {

                    // Cancel only closes the popup and leaves the entry untouched.
                    case R.id.Cancel:
                        popup.dismiss();
                        return true;

                    case R.id.Delete:
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ContactsToIgnoreActivity.this);
                        // setCancelable(false) stops Back or an outside tap from closing the
                        // dialog, so only the two buttons can close it.
                        alertDialogBuilder.setMessage(getString(R.string.onalrtcallremove)).setCancelable(false).setPositiveButton(getString(R.string.postive), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The database row is deleted by its own id before the
                                        // item at the same position is removed from calls. For
                                        // example, tapping the third row gives position 2, so
                                        // calls.get(2) is deleted and removed, and
                                        // notifyDataSetChanged redraws the list without it.
                                        dbManager.deleteIgnoreContact(calls.get(position).getId());
                                        calls.remove(position);
                                        contactsIgnoreadopter.notifyDataSetChanged();

                                    }
                                }

                        ).setNegativeButton(getString(R.string.negative),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        alertDialogBuilder.create().show();

                        return true;
                    case R.id.show_Contact:

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The contact id saved when the entry was picked is appended to the
                        // contacts content URI; id 42, for example, gives that URI ending in /42,
                        // which ACTION_VIEW opens in a contacts app.
                        Uri temp = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(calls.get(position).getContactid()));
                        intent.setData(temp);
                        startActivity(intent);
                        return true;

                }

                // Items outside the three cases are reported as not handled.
                return false;
            }
        });

        popup.show();

    }
}
