package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.adapter.CallsListAdapter;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Fragment listing the inbox calls.
 */
public class Inbox extends Fragment {

    //Local fields.
    public final String FRAGMENT_NAME = "Inbox";
    private DBManager dbManager = null;
    private ArrayList<Call> calls = null;
    private Context appContext = null;

    //UI Objects.
    private View contentView = null;
    private StickyListHeadersListView callsListView = null;

    //Adapters.
    private CallsListAdapter callsListAdapter = null;

    //Configuration manager.
    private ConfigurationManager configurationManager = null;

    /**
     * Contextual Action bar.
     */
    private static ActionMode actionMode = null;

    //Properties.
    private boolean isFirstTime = true;


    /**
     * Default constructor.
     */
    public Inbox() {
        // getActivity() is null while the fragment is being constructed because it is not yet
        // attached, so onCreate assigns the context again.
        appContext = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onViewCreated, so the context is available by the time the database
        // and configuration are initialized.
        if (appContext == null) {
            appContext = this.getActivity();
        }
    }

    /**
     * Contains the code to initialize and draw the fragment the first time the fragment needs to be drawn.
     *
     * @param inflater           A given LayoutInflater
     * @param container          The parent view that the fragment's UI should be
     *                           attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState savedInstanceState will contain the saved state.
     * @return Returns a view of the current screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Set the content view.
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.fragment_calls_list, container, false);

        //Set the views.
        callsListView = (StickyListHeadersListView) contentView.findViewById(R.id.calls_listView);


        return contentView;
    }

    /**
     * Takes care of setting the adapters and other UI operations that need to take place before the views are drawn on the screen.
     *
     * @param view               the form fields.
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     *                           Bundle contains the data it most recently supplied in
     *                           and onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        //Initial the DB Manager.
        if (dbManager == null) {
            // initializeDB must precede getInstance, and Init must precede
            // ConfigurationManager.getInstance.
            DBManager.initializeDB(this.appContext);
            dbManager = DBManager.getInstance();
        }

        //Initial the Configuration.
        if (configurationManager == null) {
            ConfigurationManager.Init(this.appContext);
            configurationManager = ConfigurationManager.getInstance();
        }

        //Init and load the Call logs (includes getting the calls,and creating the adapter, adding the adapter to list view and showing the no record message if needed).
        this.refreshCallsList(contentView);


    }

    /**
     * Refresh call list.
     *
     * @param contentView The fragment's root view.
     */
    public void refreshCallsList(View contentView) {
        //Get all the calls.
        this.updateCalls();

        //Takes care of removing calls from Database and removing files if auto delete is on.
        if (configurationManager.getAutoDeletePeriod() == 0 && calls.size() > 5) {
            // Auto delete codes 0 to 3 keep at most 5, 10, 20 or 100 calls. Other codes keep
            // everything. Trimming runs before the UI update, so the list never shows deleted
            // rows.
            this.deleteAuto(5);
        } else if (configurationManager.getAutoDeletePeriod() == 1 && calls.size() > 10) {
            this.deleteAuto(10);
        } else if (configurationManager.getAutoDeletePeriod() == 2 && calls.size() > 20) {
            this.deleteAuto(20);
        } else if (configurationManager.getAutoDeletePeriod() == 3 && calls.size() > 100) {
            this.deleteAuto(100);
        }

        //Set the views.

        TextView noRecordsMessage = (TextView) contentView.findViewById(R.id.noData_textView);
        //Update the UI (based of items).
        if (calls.size() <= 0) {
            //Show no records message, hide list view.
            noRecordsMessage.setVisibility(View.VISIBLE);
            callsListView.setVisibility(View.GONE);
        } else {
            //Initial the adapter.
            callsListAdapter = new CallsListAdapter(getActivity(), R.layout.call_item, calls);

            //Hide no records message, set the adapter and show list view.
            noRecordsMessage.setVisibility(View.GONE);
            // Each refresh builds a new adapter and sets a new click listener, so repeated resumes
            // do not stack listeners.
            callsListView.setAdapter(callsListAdapter);
            callsListView.setVisibility(View.VISIBLE);

            callsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the list position is passed to ItemSelectActivity, not the call id.
                    // This activity is finished before the new one starts.
                    getActivity().finish();
                    Intent i = new Intent(getActivity(), ItemSelectActivity.class);
                    i.putExtra("position", position);
                    Log.e("position", "" + position);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Reload the inbox calls.
     */
    public void updateCalls() {
        //Get all the calls.
        Log.e("updateCalls: ", "updateCalls");
        // This replaces the list reference. The adapter keeps the old list until refreshCallsList
        // builds a new one.
        this.calls = dbManager.getInboxCalls();
    }

    /**
     * Takes care of removing calls from Database and removing files if auto delete is on.
     *
     * @param value Number of calls to keep.
     */
    private void deleteAuto(int value) {
        try {
            //Delete every call past the limit, newest kept.
            for (int index = (calls.size() - 1); (index >= value); index--) {
                dbManager.deleteCall(calls.get(index).getId(), calls.get(index).getFilePath()); //Delete the record and its file.
                calls.remove(index); //Remove the call.
            }
        } catch (Exception ex) {
            // An exception stops the loop. Calls already deleted stay removed, and the rest are
            // kept.
            Log.e("Delete Auto: ", "" + ex);
        }
    }


    /**
     * Return the action mode.
     *
     * @return Action mode.
     */
    public static ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Called when the fragment becomes visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        //only loading if we are not on first time.
        if (isFirstTime) {
            isFirstTime = false;
        } else {

            //Refresh the list.
            this.refreshCallsList(contentView);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
