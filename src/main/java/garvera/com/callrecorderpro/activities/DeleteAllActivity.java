/*
 * Shows the inbox or saved call recordings, lets the user tick rows one by one or all at once with
 * a header checkbox, and deletes the ticked calls from the database after a confirmation dialog.
 * The intent extra "selectionflag" chooses the list: "0" loads inbox calls and anything else loads
 * saved calls, and every reload (creation, resume, menu creation, after deletion) follows that
 * same choice. The ticked calls are kept as call ids in a SparseBooleanArray, and the action bar
 * title shows how many there are. The static MultiselectionActivity.SelectionMode flag is set true
 * while this screen is active and false when it pauses.
 */
package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import garvera.com.callrecorderpro.Class.CheckableLinearLayout;
import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.adapter.DeleteAllAdapter;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Acts as both the row click listener of the list and the change listener of the select-all
 * checkbox, so both paths edit the same selectedItems set.
 */
public class DeleteAllActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    SharedPreferences shared;
    ActionBar actionBar;
    private StickyListHeadersListView callsListView;
    private ConfigurationManager configurationManager = null;
    private ArrayList<Call> calls;
    private DBManager dbManager = null;
    /**
     * Holds the "selectionflag" extra; later code compares it to "0" to pick inbox versus saved
     * calls.
     */
    private String flagadaptervalue;
    private DeleteAllAdapter deleteAllAdapter;
    /**
     * Static, so the reference outlives this instance and is shared by every instance; toolbar()
     * reassigns it on each creation.
     */
    public static CheckBox chall;
    /**
     * Kept from onCreateOptionsMenu so the delete dialog can hide this item once the list becomes
     * empty.
     */
    private MenuItem deleteall;
    private TextView noRecordsMessage;
    /**
     * Maps call id to true for each ticked call; its size is the count shown in the title and
     * drives the select-all logic.
     */
    private SparseBooleanArray selectedItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Applies the theme stored in the configuration manager
        ConfigurationManager.Init(DeleteAllActivity.this);
        // The theme must be applied before super.onCreate and setContentView to affect the
        // inflated views; a stored value outside 0 to 4 leaves the activity's default theme.
        if (ConfigurationManager.getInstance().getTheme() == 0) {
            setTheme(R.style.AppTheme);
        } else if (ConfigurationManager.getInstance().getTheme() == 1) {
            setTheme(R.style.AppTheme2);
        } else if (ConfigurationManager.getInstance().getTheme() == 2) {
            setTheme(R.style.AppTheme3);
        } else if (ConfigurationManager.getInstance().getTheme() == 3) {
            setTheme(R.style.AppTheme4);
        } else if (ConfigurationManager.getInstance().getTheme() == 4) {
            setTheme(R.style.AppTheme5);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deleteall);

        shared = getSharedPreferences("inapp", Context.MODE_PRIVATE);

        // Set before the list is built and set again on resume, menu creation and menu clicks, and
        // cleared only in onPause.
        MultiselectionActivity.SelectionMode = true;
        final Bundle extras = getIntent().getExtras();
        // getString returns null when the key is absent, which the check below handles by falling
        // back to saved calls.
        flagadaptervalue = extras.getString("selectionflag");

        //Initializes and get the instances if the related class
        // objects, in singleton fashion
        // for the dbManager and configurationManager classes
        if (dbManager == null) {
            DBManager.initializeDB(DeleteAllActivity.this);
            dbManager = DBManager.getInstance();
        }
        if (configurationManager == null) {
            ConfigurationManager.Init(getApplicationContext());
            configurationManager = ConfigurationManager.getInstance();
        }

        //Populates the calls array with the user saved or
        //inbox calls (depending on which one is currently being shown
        if (flagadaptervalue != null && flagadaptervalue.equals("0")) {
            // Loaded before toolbar() because toolbar() reads calls.size() and hands the list to
            // the adapter.
            calls = dbManager.getInboxCalls();
        } else {
            calls = dbManager.getSavedCalls();
        }

        // Creates the selection set last; onResume runs after onCreate and replaces both the list
        // and this set anyway.
        toolbar();

        selectedItems = new SparseBooleanArray();
    }

    /**
     * Binds the views, shows either the list with its checkbox or the empty message, sets up the
     * up button and title, and attaches the adapter plus both listeners.
     */
    private void toolbar() {

        noRecordsMessage = (TextView) findViewById(R.id.noData_textView);
        callsListView = (StickyListHeadersListView) findViewById(R.id.calls_listView);
        chall = (CheckBox) findViewById(R.id.chall);
        //Calls list population
        if (calls.size() <= 0) {
            // With no calls the select-all box and list are hidden so nothing can be selected.
            chall.setVisibility(View.GONE);
            noRecordsMessage.setVisibility(View.VISIBLE);
            callsListView.setVisibility(View.GONE);

        } else {
            chall.setVisibility(View.VISIBLE);
            noRecordsMessage.setVisibility(View.GONE);
            callsListView.setVisibility(View.VISIBLE);

        }
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        // Unlike the line above, this call is not guarded against a missing action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        actionBar = this.getSupportActionBar();

        // Starts with the initial selection title; onResume soon overwrites it with the count or
        // the no-data text.
        this.getSupportActionBar().setTitle(R.string.intialselected);

        //Sets the adapter on the list view
        //and sets the callsListView items click listener
        deleteAllAdapter = new DeleteAllAdapter(this, R.layout.deletecall_item, calls,actionBar);
        // This first adapter uses the deletecall_item layout and has check-all turned off; the
        // adapters built on resume and after deletion use call_item instead.
        deleteAllAdapter.setIsadaptercheckall(false);
        callsListView.setAdapter(deleteAllAdapter);
        callsListView.setOnItemClickListener(this);
        chall.setOnCheckedChangeListener(this);

    }

    /**
     * Reloads the chosen list from the database, rebuilds the adapter, and resets the selection to
     * zero each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Populates the calls array with the user saved or
        //inbox calls (depending on which one is currently being shown
        MultiselectionActivity.SelectionMode = true;
        Log.e("check resume", "checkresume");
        // matches is a whole-string regex match, so only the exact string "0" selects the inbox
        // list.
        if (flagadaptervalue.matches("0")) {

            //Get Call records stored in the database
            calls = dbManager.getInboxCalls();
            //Calls list population

            if (calls.size() <= 0) {
                //Display no records message
                noRecordsMessage.setVisibility(View.VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.messageNoData);
                }
                callsListView.setVisibility(View.GONE);
                chall.setVisibility(View.GONE);

            } else {
                chall.setVisibility(View.VISIBLE);
                //Hide no records message
                callsListView.setVisibility(View.VISIBLE);
                MultiselectionActivity.SelectionMode = true;
                deleteAllAdapter = new DeleteAllAdapter(this, R.layout.call_item, calls, actionBar);
                noRecordsMessage.setVisibility(View.GONE);
                //Sets the adapter on the list view
                callsListView.setAdapter(deleteAllAdapter);

            }
            // setChecked(false) runs before the set is replaced, so onCheckedChanged still sees
            // the old selection and, if every call was ticked, clears the list's check marks.
            if (chall.isChecked()) {
                chall.setChecked(false);
                selectedItems = new SparseBooleanArray();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("" + selectedItems.size());
                }
            } else {
                selectedItems = new SparseBooleanArray();
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("" + selectedItems.size());
                }
            }
        } else {
            //Get Call records stored in the database
            calls = dbManager.getSavedCalls();
            //Calls list population

            if (calls.size() <= 0) {
                //Display no records message
                noRecordsMessage.setVisibility(View.VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(R.string.messageNoData);
                }
                callsListView.setVisibility(View.GONE);
                chall.setVisibility(View.GONE);

            } else {
                callsListView.setVisibility(View.VISIBLE);
                chall.setVisibility(View.VISIBLE);
                //Hide no records message
                MultiselectionActivity.SelectionMode = true;
                deleteAllAdapter = new DeleteAllAdapter(this, R.layout.call_item, calls, actionBar);
                noRecordsMessage.setVisibility(View.GONE);
                //Sets the adapter on the list view
                callsListView.setAdapter(deleteAllAdapter);

            }
            // Same reset as the inbox branch, but the title update here is not null-guarded.
            if (chall.isChecked()){
                chall.setChecked(false);
                selectedItems = new SparseBooleanArray();
                getSupportActionBar().setTitle("" + selectedItems.size());
            }else {
                selectedItems = new SparseBooleanArray();
                getSupportActionBar().setTitle("" + selectedItems.size());

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the shared flag so other screens see that selection mode is no longer active.
        MultiselectionActivity.SelectionMode = false;

    }

    /**
     * Reloads the chosen list only to decide whether the delete item is shown; with zero calls it
     * is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.deleteall, menu);
        MultiselectionActivity.SelectionMode = true;
        deleteall = menu.findItem(R.id.deleteall);
        if (flagadaptervalue.matches("0")) {

            //Get Call records stored in the database
            calls = dbManager.getInboxCalls();
            if (calls.size() <= 0) {
                menu.findItem(R.id.deleteall).setVisible(false);
            }
        } else {
            //Get Call records stored in the database
            calls = dbManager.getSavedCalls();
            if (calls.size() <= 0) {
                menu.findItem(R.id.deleteall).setVisible(false);
            }
        }

        return true;
    }

    /**
     * Up navigation goes through onBackPressed, and the delete item opens the confirmation flow;
     * the method always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        MultiselectionActivity.SelectionMode = true;

        switch (item.getItemId()) {
            //Back button pressed
            case android.R.id.home:
                onBackPressed();
                break;
            //Delete all button pressed
            case R.id.deleteall:
                deleteSelected();
                break;
        }

        return true;
    }

    /**
     * Asks for confirmation when at least one call is ticked, then deletes, clears the selection
     * and refreshes the list and title; with nothing ticked it only shows a toast.
     */
    private void deleteSelected() {

        //Displays alert dialog to ask confirmation
        //prior to delete any/all saved calls
        final int end = selectedItems.size();
        // end is fixed before the dialog opens, and the positive button loops over that many
        // entries of the set.
        if (selectedItems.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DeleteAllActivity.this);
            alertDialogBuilder.setMessage(getString(R.string.onalrtdeletes)).setCancelable(false).setPositiveButton(getString(R.string.postive), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // Only entries whose value is true are deleted; each key is passed to
                    // deleteCall as the call id.
                    for (int i = 0; i < end; i++) {
                        if (selectedItems.valueAt(i)) {
                            dbManager.deleteCall(selectedItems.keyAt(i));
                        }
                    }
                    // After deletion the selection starts again at zero, and the refreshed title
                    // below shows "0".
                    selectedItems = new SparseBooleanArray();
                    if (flagadaptervalue.matches("0")) {

                        //Get Call records stored in the database
                        calls = dbManager.getInboxCalls();
                        //Calls list population

                        if (calls.size() <= 0) {
                            // Uses the menu item stored by onCreateOptionsMenu, so this relies on
                            // the menu having been created before the dialog is confirmed.
                            deleteall.setVisible(false);
                            //Display no records message
                            noRecordsMessage.setVisibility(View.VISIBLE);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(R.string.messageNoData);
                            }
                            callsListView.setVisibility(View.GONE);
                            chall.setVisibility(View.GONE);

                        } else {
                            MultiselectionActivity.SelectionMode = true;
                            deleteAllAdapter = new DeleteAllAdapter(DeleteAllActivity.this, R.layout.call_item, calls, actionBar);
                            callsListView.setVisibility(View.VISIBLE);
                            noRecordsMessage.setVisibility(View.GONE);
                            chall.setVisibility(View.VISIBLE);
                            //Sets the adapter on the list view
                            callsListView.setAdapter(deleteAllAdapter);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle("" + selectedItems.size());
                            }
                        }
                    } else {
                        //Get Call records stored in the database
                        calls = dbManager.getSavedCalls();
                        //Calls list population

                        if (calls.size() <= 0) {
                            deleteall.setVisible(false);
                            //Display no records message
                            noRecordsMessage.setVisibility(View.VISIBLE);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(R.string.messageNoData);
                            }
                            callsListView.setVisibility(View.GONE);
                            chall.setVisibility(View.GONE);

                        } else {
                            //Hide no records message
                            MultiselectionActivity.SelectionMode = true;
                            deleteAllAdapter = new DeleteAllAdapter(DeleteAllActivity.this, R.layout.call_item, calls, actionBar);
                            callsListView.setVisibility(View.VISIBLE);
                            noRecordsMessage.setVisibility(View.GONE);
                            chall.setVisibility(View.VISIBLE);
                            //Sets the adapter on the list view
                            callsListView.setAdapter(deleteAllAdapter);
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().setTitle("" + selectedItems.size());
                            }
                        }
                    }

                }
            }).setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                // Cancelling deletes nothing and keeps the selection; the title is rewritten with
                // the unchanged count.
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setTitle("" + selectedItems.size());
                    }

                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {
            // Reached only when the set is empty, so the toast text begins with "0".
            Toast.makeText(DeleteAllActivity.this, selectedItems.size() + " " + getString(R.string.messageSelectedItems), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Finishes this screen and starts MultiselectionActivity explicitly instead of relying on the
     * back stack.
     */
    @Override
    public void onBackPressed() {

        finish();
        Intent intent = new Intent(this,MultiselectionActivity.class);
        startActivity(intent);

    }



    /**
     * Updates the selection from one row tap, keying the set by the row view's id, which is the
     * same value later passed to deleteCall.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Handles single click item on the list view

        boolean isChkd;
        int idd = view.getId();

        // The row must be a CheckableLinearLayout; its current check state decides whether the id
        // is removed or added.
        isChkd= ((CheckableLinearLayout)view).isChecked();
        if (!isChkd){
            // Unticking a row also unticks select-all. That fires onCheckedChanged with false, but
            // the set is now one smaller than the list, so the other rows stay ticked; with 5
            // calls all ticked, unticking one leaves 4 and nothing else is cleared.
            selectedItems.delete(idd);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + selectedItems.size());
            }
            chall.setChecked(false);
        }
        else if (!chall.isChecked()) {
            // Ticked rows are added only while select-all is off; if it is already on, every id is
            // already in the set.
            selectedItems.put(idd, true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + selectedItems.size());
            }
            // When the count reaches the list size, for example the third tick in a list of 3,
            // select-all is ticked, and its listener rebuilds the set from all calls.
            if (selectedItems.size() == calls.size()){
                chall.setChecked(true);
            }
        }
    }

    /**
     * Handles the select-all checkbox, whether the user taps it or code calls setChecked on it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Ticking rebuilds the set from every call id and ticks every list position, so any
            // earlier partial selection is replaced.
            selectedItems = new SparseBooleanArray();

            for (int i = 0; i < calls.size(); i++) {
                int callId = (int) calls.get(i).getId();
                callsListView.setItemChecked(i, true);

                selectedItems.put(callId, true);
            }
            if (getSupportActionBar() != null) {

                getSupportActionBar().setTitle("" + selectedItems.size());
            }
        } else if (selectedItems.size() == calls.size()) {
            // Runs only when every call was selected, meaning the user unticked the box itself; an
            // untick caused by a row tap leaves a smaller set and skips this block.
            for (int i = 0; i < calls.size(); i++) {

                callsListView.setItemChecked(i,false);
            }
            // Empties the selection after clearing the list's check marks, so the title shows "0".
            selectedItems = new SparseBooleanArray();
            if (getSupportActionBar() != null) {

                getSupportActionBar().setTitle("" + selectedItems.size());
            }

        }


    }

}
