/*
 * Shows either the inbox or the saved calls from DBManager in a sticky-header list whose rows can
 * be checked, and deletes the checked calls after a confirmation dialog. The int selectionflag (0
 * for inbox, 1 for saved) is the shared state: the action bar dropdown sets it, and onResume, the
 * options menu, the search box and the delete actions all read it to pick the DB query and the
 * adapter class. Row clicks record checked rows in selectedItems. The delete methods walk that
 * array, call dbManager.deleteCall for each key and then reload the list. The static SelectionMode
 * flag is raised while the screen is active and cleared in onPause, and a counter in the "inapp"
 * preferences is bumped on each create and checked on back press.
 */
package garvera.com.callrecorderpro.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import garvera.com.callrecorderpro.Class.CheckableLinearLayout;
import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.adapter.CallsListAdapter_multipleselection;
import garvera.com.callrecorderpro.adapter.CallsListSavedAdapter_multipleselection;
import garvera.com.callrecorderpro.adapter.CustomSpinnerAdapter;
import garvera.com.callrecorderpro.adapter.CustomSpinnerAdapter2;
import garvera.com.callrecorderpro.adapter.CustomSpinnerAdapterCyan;
import garvera.com.callrecorderpro.adapter.CustomSpinnerAdapterGreen;
import garvera.com.callrecorderpro.adapter.CustomSpinnerAdapterYellow;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MultiselectionActivity extends AppCompatActivity implements ActionBar.OnNavigationListener, SearchView.OnQueryTextListener {

    /**
     * Static, so other classes can read it without an instance. It is set true in onCreate,
     * onResume, onCreateOptionsMenu, onOptionsItemSelected and the delete paths, and set false
     * only in onPause.
     */
    public static boolean SelectionMode = false;
    /**
     * Static cache that onCreate fills only while it is still null, so it outlives single activity
     * instances.
     */
    private  static  ConfigurationManager configurationManager = null;
    /**
     * Copied from Global.pro_version in onCreate. onBackPressed runs the interstitial branch only
     * when it equals "no".
     */
    private String Inapp;
    /**
     * Captured in onCreateOptionsMenu so that navigation and delete callbacks can hide or show the
     * two delete actions later.
     */
    private MenuItem action_delete, action_deleteSelected;
    ArrayAdapter<String> adapter;
    /**
     * Preferences file "inapp", which holds the "searchad" counter read in onCreate and
     * onBackPressed.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    private CallsListSavedAdapter_multipleselection callsListSavedAdapter = null;
    ArrayList<Call> calls = null;
    private CallsListAdapter_multipleselection callsListAdapter = null;
    private StickyListHeadersListView callsListView = null;
    /**
     * Stays 0 and serves only as the default value for the preference reads in onCreate.
     */
    int count = 0;
    private DBManager dbManager = null;
    /**
     * Maps a clicked row's view id to true. Unchecking removes the entry, so size() counts only
     * the checked rows. A fresh array replaces it in onCreate, onResume and after every confirmed
     * delete.
     */
    private SparseBooleanArray selectedItems = null;
    /**
     * 0 means the inbox list is active and 1 means the saved list. onNavigationItemSelected is the
     * only writer.
     */
    int selectionflag = 0;
    private TextView noRecordsMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView inflate any views.
        // Indices 0–4 map to AppTheme through AppTheme5, and any other value keeps the manifest
        // theme.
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
        setContentView(R.layout.activity_multiselection);
        // The editor is created once here and reused by onBackPressed.
        shared = getSharedPreferences("inapp", MODE_PRIVATE);
        editor = shared.edit();
        // toolbar() needs the content view, so it runs after setContentView.
        Inapp = Global.pro_version;
        toolbar();

        //counter for ad
        int countad = shared.getInt("searchad", count);
        Log.e("item select on create", "" + countad);
        editor.putInt("searchad", countad + 1);
        editor.apply();


        // Logs a separate "ad" key; nothing in this class writes it.
        Log.e("item select on create", "" + shared.getInt("ad", count));

        MultiselectionActivity.SelectionMode = true;

        //initializing the db manager object
        if (dbManager == null) {
            DBManager.initializeDB(this);
            dbManager = DBManager.getInstance();
        }
        if (configurationManager == null) {
            ConfigurationManager.Init(getApplicationContext());
            configurationManager = ConfigurationManager.getInstance();
        }
        // Starts with no checked rows.
        selectedItems = new SparseBooleanArray();

    }

    @Override
    protected void onPause() {
        // Clears the static flag whenever the screen leaves the foreground; onResume raises it
        // again.
        super.onPause();
        MultiselectionActivity.SelectionMode = false;
    }

    /**
     * Finds the empty-state text and the list view, then turns the action bar into a
     * list-navigation dropdown. Its entries are Inbox (position 0) and Saved (position 1), the
     * same positions onNavigationItemSelected maps to selectionflag.
     */
    private void toolbar() {
        //getting calls list view reference
        noRecordsMessage = findViewById(R.id.noData_textView);
        callsListView = findViewById(R.id.calls_listView);
        //creating the custom spinner adapter for the current theme
        addItemsToSpinner();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }
        final ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.Inbox));
        list.add(getString(R.string.Saved));

        // Each theme index selects its own row layout, and all of them bind the label to
        // R.id.tvCategory. For an index outside 0–4, adapter keeps its previous value, which is
        // null on a new instance.
        if (ConfigurationManager.getInstance().getTheme() == 0) {
            adapter = new ArrayAdapter<String>(this, R.layout.spinner_row, R.id.tvCategory, list);
        } else if (ConfigurationManager.getInstance().getTheme() == 1) {
            adapter = new ArrayAdapter<String>(this, R.layout.spinner_row2, R.id.tvCategory, list);

        } else if (ConfigurationManager.getInstance().getTheme() == 2) {
            adapter = new ArrayAdapter<String>(this, R.layout.spinner_rowgreen, R.id.tvCategory, list);

        } else if (ConfigurationManager.getInstance().getTheme() == 3) {
            adapter = new ArrayAdapter<String>(this, R.layout.spinner_rowyellow, R.id.tvCategory, list);

        } else if (ConfigurationManager.getInstance().getTheme() == 4) {
            adapter = new ArrayAdapter<String>(this, R.layout.spinner_rowcyan, R.id.tvCategory, list);

        }


        // Registering this activity as the callback routes dropdown picks to
        // onNavigationItemSelected.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        // Set the ListNavigationCallbacks for the ActionBar
        getSupportActionBar().setListNavigationCallbacks(adapter, this);


    }

    /**
     * Reloads the list for the current selectionflag every time the screen returns, for example
     * after DeleteAllActivity. The selection is reset because the rows come from a newly built
     * adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //if flag is 0 then inbox calls are displayed
        // if flag is 1 then saved calls are displayed
//Inbox
        MultiselectionActivity.SelectionMode = true;
        if (selectionflag == 0) {
            calls = dbManager.getInboxCalls();
            // An empty result shows the no-data message and hides the list; otherwise the reverse.
            if (calls.size() <= 0) {
                noRecordsMessage.setVisibility(View.VISIBLE);
                callsListView.setVisibility(View.GONE);
            } else {
                callsListView.setVisibility(View.VISIBLE);
                MultiselectionActivity.SelectionMode = true;
                callsListAdapter = new CallsListAdapter_multipleselection(this, R.layout.call_item, calls);
                noRecordsMessage.setVisibility(View.GONE);
                callsListView.setAdapter(callsListAdapter);
            }
            selectedItems = new SparseBooleanArray();
//Saved
        } else {
            calls = dbManager.getSavedCalls();
            if (calls.size() <= 0) {
                noRecordsMessage.setVisibility(View.VISIBLE);
                callsListView.setVisibility(View.GONE);
            } else {
                callsListView.setVisibility(View.VISIBLE);
                MultiselectionActivity.SelectionMode = true;
                callsListSavedAdapter = new CallsListSavedAdapter_multipleselection(this, R.layout.call_item, calls);
                noRecordsMessage.setVisibility(View.GONE);
                callsListView.setAdapter(callsListSavedAdapter);
            }
            selectedItems = new SparseBooleanArray();

        }
    }


    //creating the themed custom spinner adapter
    private void addItemsToSpinner() {
        final ArrayList<String> list = new ArrayList<>();
        list.add("Inbox");
        list.add("Saved");

        if (ConfigurationManager.getInstance().getTheme() == 0) {
            new CustomSpinnerAdapter(MultiselectionActivity.this.getApplicationContext(), list);
        } else if (ConfigurationManager.getInstance().getTheme() == 1) {
            new CustomSpinnerAdapter2(MultiselectionActivity.this.getApplicationContext(), list);
        } else if (ConfigurationManager.getInstance().getTheme() == 2) {
            new CustomSpinnerAdapterGreen(MultiselectionActivity.this.getApplicationContext(), list);
        } else if (ConfigurationManager.getInstance().getTheme() == 3) {
            new CustomSpinnerAdapterYellow(MultiselectionActivity.this.getApplicationContext(), list);
        } else if (ConfigurationManager.getInstance().getTheme() == 4) {
            new CustomSpinnerAdapterCyan(MultiselectionActivity.this.getApplicationContext(), list);
        }
    }

    /**
     * Inflates the contextual menu, connects the search view to this activity's query callbacks
     * and stores the two delete items. Both delete items are hidden when the active list is empty.
     * The calls field is also refreshed from the DB here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Initialize the menu
        getMenuInflater().inflate(R.menu.contextual_calls_list, menu);

        //Search menu configurations
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Uses the searchable configuration registered for this component.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        MultiselectionActivity.SelectionMode = true;

        action_deleteSelected = menu.findItem(R.id.action_deleteSelected);
        action_delete = menu.findItem(R.id.action_delete);

        if (selectionflag == 0) {
            calls = dbManager.getInboxCalls();
            if (calls.size() <= 0) {
                menu.findItem(R.id.action_deleteSelected).setVisible(false);
                action_delete.setVisible(false);


            }
        } else {
            calls = dbManager.getSavedCalls();
            if (calls.size() <= 0) {
                menu.findItem(R.id.action_deleteSelected).setVisible(false);
                action_delete.setVisible(false);

            }
        }


        return true;
    }


    //Returning to the main screen after back press
    @Override
    public void onBackPressed() {
        finish();

        //AD start
        int count = shared.getInt("searchad", 0);
        Log.e("item select back", "" + count);
        // matches() needs the whole string to match the regex "no", which for this literal has the
        // same effect as equals.
        if (count == 3 && Inapp.matches("no")) {
            editor.putInt("searchad", 0);
            editor.commit();

            showInterstitial();
            startActivity(new Intent(MultiselectionActivity.this, MainActivity.class));
        } else {
            startActivity(new Intent(MultiselectionActivity.this, MainActivity.class));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MultiselectionActivity.SelectionMode = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_deleteSelected:
                if (selectionflag != 0) {
                    deleteSelectedsaved();


                } else {
                    deleteSelected();

                }

                break;


            case R.id.action_delete:
                finish();

                Intent deleteall = new Intent(MultiselectionActivity.this, DeleteAllActivity.class);
                // The flag travels as a String, "0" or "1", under the key "selectionflag".
                deleteall.putExtra("selectionflag", "" + selectionflag);
                startActivity(deleteall);
                break;

        }
        return true;
    }


    /**
     * Asks for confirmation, then deletes every checked inbox call and rebuilds the inbox list.
     * When nothing is checked it shows a toast and opens no dialog.
     */
    private void deleteSelected() {
        // The size is taken when the dialog is built, and the positive button loops over that
        // count.
        final int end = selectedItems.size();
        //get confirmation from the user to delete the calls
        if (selectedItems.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.onalrtdeletes))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.postive), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Keys are view ids recorded by the row click listener, and keyAt
                            // returns them in ascending order. For example, with {12:true,
                            // 40:true}, end is 2, and deleteCall(12) then deleteCall(40) run.
                            for (int i = 0; i < end; i++) {
                                if (selectedItems.valueAt(i)) {
                                    dbManager.deleteCall(selectedItems.keyAt(i));
                                }
                            }

                            //after deleting the list of calls, adapter is reset
                            selectedItems = new SparseBooleanArray();
                            // Reloads from the DB so that the list reflects the deletions.
                            calls = dbManager.getInboxCalls();

                            // With nothing left, both delete actions are hidden as well as the
                            // list.
                            if (calls.size() <= 0) {
                                noRecordsMessage.setVisibility(View.VISIBLE);
                                callsListView.setVisibility(View.GONE);
                                action_deleteSelected.setVisible(false);
                                action_delete.setVisible(false);
                            } else {
                                callsListView.setVisibility(View.VISIBLE);
                                MultiselectionActivity.SelectionMode = true;
                                callsListAdapter = new CallsListAdapter_multipleselection(MultiselectionActivity.this, R.layout.call_item, calls);
                                noRecordsMessage.setVisibility(View.GONE);
                                callsListView.setAdapter(callsListAdapter);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //if the user do not want to delete the call, the dialog is cancelled
                            dialog.cancel();

                            // Cancelling keeps selectedItems as it was, so the same rows can still
                            // be deleted later.
                            Log.e("selected calls value", "" + selectedItems.size());

                        }
                    });
            //creating an alert dialog based on the configurations mentioned above
            final AlertDialog alertDialog = alertDialogBuilder.create();

            //Showing the alert dialog
            alertDialog.show();

        } else {

            // Reached only when size() is 0, so the message starts with "0 ".
            Toast.makeText(this, selectedItems.size() + " " + getString(R.string.messageSelectedItems), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saved-list counterpart of deleteSelected, with the same confirmation and delete loop. It
     * reloads from getSavedCalls and rebinds with the saved-calls adapter.
     */
    private void deleteSelectedsaved() {
        final int end = selectedItems.size();
        //get confirmation from the user to delete the calls
        if (selectedItems.size() > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getString(R.string.onalrtdeletes))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.postive), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            for (int i = 0; i < end; i++) {
                                if (selectedItems.valueAt(i)) {
                                    // Same key-to-deleteCall mapping as in the inbox variant.
                                    dbManager.deleteCall(selectedItems.keyAt(i));

                                }
                            }

                            //after deleting the list of calls, adapter is reset
                            selectedItems = new SparseBooleanArray();
                            // Reloads the saved calls after the deletions.
                            calls = dbManager.getSavedCalls();
                            if (calls.size() <= 0) {
                                noRecordsMessage.setVisibility(View.VISIBLE);
                                callsListView.setVisibility(View.GONE);
                                action_deleteSelected.setVisible(false);
                                action_delete.setVisible(false);
                            } else {
                                callsListView.setVisibility(View.VISIBLE);
                                MultiselectionActivity.SelectionMode = true;
                                callsListSavedAdapter = new CallsListSavedAdapter_multipleselection(MultiselectionActivity.this, R.layout.call_item, calls);
                                noRecordsMessage.setVisibility(View.GONE);
                                callsListView.setAdapter(callsListSavedAdapter);
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //if the user do not want to delete the call, the dialog is cancelled
                            dialog.cancel();

                            Log.e("selected calls value", "" + selectedItems.size());
                        }
                    });
            //creating an alert dialog based on the configurations mentioned above
            final AlertDialog alertDialog = alertDialogBuilder.create();

            //Showing the alert dialog
            alertDialog.show();

        } else {
            Toast.makeText(this, selectedItems.size() + " " + getString(R.string.messageSelectedItems), Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        if (position == 1) {
            selectionflag = 1;
            calls = dbManager.getSavedCalls();
            if (calls.size() <= 0) {
                noRecordsMessage.setVisibility(View.VISIBLE);
                callsListView.setVisibility(View.GONE);
                action_deleteSelected.setVisible(false);
                action_delete.setVisible(false);

            } else {
                callsListView.setVisibility(View.VISIBLE);
                action_deleteSelected.setVisible(true);
                action_delete.setVisible(true);
                callsListSavedAdapter = new CallsListSavedAdapter_multipleselection(this, R.layout.call_item, calls);
                noRecordsMessage.setVisibility(View.GONE);
                callsListView.setAdapter(callsListSavedAdapter);

                callsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

                        // The clicked row's view id becomes the key that deleteSelectedsaved later
                        // passes to deleteCall.
                        int id = view.getId();
                        // Every row must be a CheckableLinearLayout, or the cast throws. A checked
                        // row is stored and an unchecked row is removed, so clicking the same row
                        // twice leaves size() unchanged.
                        boolean isChkd = ((CheckableLinearLayout) view).isChecked();
                        if (isChkd) {
                            selectedItems.put(id, true);
                            Log.e("posi", position + "idd " + id);
                        } else {
                            selectedItems.delete(id);
                        }
                    }

                });
            }

        } else {
            // Any position other than 1, including 0, falls back to the inbox.
            selectionflag = 0;

            calls = dbManager.getInboxCalls();
            if (calls.size() <= 0) {
                action_deleteSelected.setVisible(false);
                action_delete.setVisible(false);
                noRecordsMessage.setVisibility(View.VISIBLE);
                callsListView.setVisibility(View.GONE);
            } else {
                callsListView.setVisibility(View.VISIBLE);
                action_deleteSelected.setVisible(true);
                action_delete.setVisible(true);
                callsListAdapter = new CallsListAdapter_multipleselection(this, R.layout.call_item, calls);
                noRecordsMessage.setVisibility(View.GONE);
                callsListView.setAdapter(callsListAdapter);

                callsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

                        // Same id bookkeeping as the saved branch; deleteSelected consumes it for
                        // inbox calls.
                        int id = view.getId();
                        boolean isChkd = ((CheckableLinearLayout) view).isChecked();
                        if (isChkd) {
                            selectedItems.put(id, true);
                            Log.e("posi", position + "idd " + id);
                        } else {
                            selectedItems.delete(id);
                        }
                    }

                });
            }

        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        boolean flag = false;

        //if flag is 0 then inbox calls are searched
        // if flag is 1 then saved calls are searched
        if (selectionflag == 0) {
            calls = dbManager.getInboxCallsSearch(query);
            if (calls.size() <= 0) {
                noRecordsMessage.setVisibility(View.VISIBLE);
                callsListView.setVisibility(View.GONE);
            } else {
                callsListView.setVisibility(View.VISIBLE);
                callsListAdapter = new CallsListAdapter_multipleselection(this, R.layout.deletecall_item, calls);
                noRecordsMessage.setVisibility(View.GONE);
                callsListView.setAdapter(callsListAdapter);
                flag = true;
            }
        } else {
            calls = dbManager.getSavedCallsSearch(query);
            if (calls.size() <= 0) {
                noRecordsMessage.setVisibility(View.VISIBLE);
                callsListView.setVisibility(View.GONE);

            } else {
                callsListView.setVisibility(View.VISIBLE);
                callsListSavedAdapter = new CallsListSavedAdapter_multipleselection(this, R.layout.call_item, calls);
                noRecordsMessage.setVisibility(View.GONE);
                callsListView.setAdapter(callsListSavedAdapter);
                flag = true;
            }

        }
        // false means the query matched nothing and the empty message is showing.
        return flag;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Called from onBackPressed when the "searchad" counter reaches 3. Its body is empty here.
     */
    protected void showInterstitial() {
    }
}
