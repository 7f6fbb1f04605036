package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.adapter.CallsListSavedAdapter;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the saved calls under sticky headers, trims them to the auto delete limit on every
 * refresh, and opens ItemSelectSavedActivity when a row is tapped.
 */
public class Saved extends Fragment {

    /**
     * The fragment's name
     */
    public static final String FRAGMENT_NAME = "Saved";

    /**
     * DBManager object instance
     */
    private DBManager dbManager = null;

    /**
     * List of calls
     */
    private ArrayList<Call> calls = null;

    /**
     * The application context
     */
    private Context appContext = null;

    /**
     * The content view
     */
    private View contentView = null;
    /**
     * The listView for displaying the list of calls
     */
    private StickyListHeadersListView callsListView = null;

    /**
     * The callsListAdapter adapter
     */
    private CallsListSavedAdapter callsListSaveAdapter = null;

    /**
     * The configuration manager
     */
    private ConfigurationManager configurationManager = null;

    /**
     * A flag that illustrates if the onResume callback was called for
     * the first time
     */
    private boolean isFirstTime = true;

    /**
     * The constructor
     */
    public Saved() {
        super();

        // getActivity() returns null until the fragment is attached, so this is normally null
        // here; onCreate fills it in.
        appContext = getActivity();
    }

    /**
     * @see Fragment#onCreate(Bundle)
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills in the context that the constructor could not get before attachment.
        if(appContext == null)
            appContext = getActivity();

        // Runs only on the first onCreate; later calls keep the DBManager and ConfigurationManager
        // instances already fetched.
        if(dbManager == null) {
            DBManager.initializeDB(appContext);
            dbManager = DBManager.getInstance();
        }

        if(configurationManager == null) {
            ConfigurationManager.Init(appContext);
            configurationManager = ConfigurationManager.getInstance();
        }
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the content view (the list of calls by default)
        contentView = inflater.inflate(R.layout.fragment_calls_list, container, false);

        callsListView = (StickyListHeadersListView)contentView.findViewById(R.id.calls_listView);
        // Load all the calls and display them
        refreshCallsList(contentView);

        return contentView;

    }
    /**
     * Needs configurationManager from onCreate and callsListView from onCreateView. Auto delete
     * period 0, 1, 2 and 3 keep at most 5, 10, 20 and 100 calls; any other value keeps them all.
     */
    public void refreshCallsList(View contentView) {
        updateCalls();
        // Keep only as many saved calls as the auto delete setting allows
        if(configurationManager.getAutoDeletePeriod()==0 && calls.size()>5)
            deleteAuto(5);
        else if(configurationManager.getAutoDeletePeriod()==1 && calls.size()>10)
            deleteAuto(10);
        else if(configurationManager.getAutoDeletePeriod()==2 && calls.size()>20)
            deleteAuto(20);
        else if(configurationManager.getAutoDeletePeriod()==3 && calls.size()>100)
            deleteAuto(100);

        // Get the "no records" text view
        TextView noRecordsMessage = (TextView) contentView.findViewById(R.id.noData_textView);

        // Check for any records
        if(calls.size() <= 0) {

            // Show the "no records" message instead of the list
            noRecordsMessage.setVisibility(View.VISIBLE);
            callsListView.setVisibility(View.GONE);
        } else {

			/*
             * Set up the adapter for displaying the list of calls
			 */
            callsListSaveAdapter = new CallsListSavedAdapter(getActivity(), R.layout.call_item, calls);
            noRecordsMessage.setVisibility(View.GONE);
            callsListView.setAdapter(callsListSaveAdapter);
            callsListView.setVisibility(View.VISIBLE);
            // The position passed on is an index into the list as loaded by this refresh, so the
            // opened activity must load the saved calls in the same order.
            callsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    getActivity().finish();
                    Intent i=new Intent(getActivity(),ItemSelectSavedActivity.class);
                    i.putExtra("position",position);
                    Log.e("position",""+position);
                    startActivity(i);
                }
            });
        }
    }
    /**
     * Deletes from the end of the list down to index value, so only the first value calls remain.
     * Going backwards keeps the indexes still to be visited valid; with 12 calls and value 10,
     * indexes 11 and 10 are removed. On an exception the loop stops, and calls already deleted
     * stay deleted.
     */
    private void deleteAuto(int value)
    {
        try {
            for (int j = calls.size() - 1; j >= value; j--) {
                // The database entry is removed before the list entry, so a failed delete leaves
                // the call in the list.
                dbManager.deleteCall(calls.get(j).getId(), calls.get(j).getFilePath());
                calls.remove(j);
            }
        } catch (Exception ex) {
            Log.e("deleteauto: ", ""+ex);
        }
    }
    public void updateCalls() {
        calls = dbManager.getSavedCalls();
    }

    /**
     * @see Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        /*
         * We don't have to refresh the calls list if it is the first time for
         * the Fragment to be resumed
         */
        if(isFirstTime) {
            // onCreateView has just refreshed the list, so the first resume skips a second load.
            isFirstTime = false;
        } else {
            // Later resumes reload from the database, picking up calls saved or deleted elsewhere.
            refreshCallsList(contentView);
        }
    }

    /**
     * @see Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
