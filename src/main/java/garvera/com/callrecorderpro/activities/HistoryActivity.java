package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.adapter.HistoryAdapter;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Shows the call history for the number passed in the "number" intent extra. The extra is passed
 * to the query as is, even when it is absent.
 */
public class HistoryActivity extends AppCompatActivity {

    //Local objects.
    private ArrayList<Call> calls = null;
    private DBManager dbManager = null;
    SharedPreferences shared;

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     *                           Bundle contains the data it most recently supplied in
     *                           and onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Init must run before any getInstance call. The theme has to be set before super.onCreate
        // and setContentView, or the inflated views keep the activity's declared theme.
        ConfigurationManager.Init(this);

        //Set the theme chosen in the configuration.
        if (ConfigurationManager.getInstance().getTheme() == 0) {
            // Theme codes 0 to 4 map to AppTheme through AppTheme5. Any other value leaves the
            // declared theme in place.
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

        //Call the superclass and perform parent operations.
        super.onCreate(savedInstanceState);

        //Set the content view.

        setContentView(R.layout.activity_history);
        shared = getSharedPreferences("inapp", Context.MODE_PRIVATE);
        //Setup the toolbar.
        toolbar();

        //Get intent data.
        String number = getIntent().getStringExtra("number");

        //Get the instance of database manager.
        if (dbManager == null) {
            // initializeDB has to run before getInstance. The field starts null on every new
            // instance, so this branch runs on each onCreate.
            DBManager.initializeDB(this);
            dbManager = DBManager.getInstance();
        }

        //Get the calls.
        calls = dbManager.getCallsHistory(number);

        //Initial the activity.
        init();


    }

    /**
     * Initial the activity.
     */
    private void init() {
        //Set the views.
        TextView noData_textView = (TextView) findViewById(R.id.noData_textView);
        StickyListHeadersListView calls_listView = (StickyListHeadersListView) findViewById(R.id.calls_listView);

        //Set the adapter.
        HistoryAdapter historyAdapter = new HistoryAdapter(this, R.layout.call_item, calls);

        //Update the UI (based of items).
        if (calls.size() <= 0) {
            // With no calls the adapter is never attached, so the list stays empty and only the
            // message shows. The null checks let layouts without these views still load.
            if (noData_textView != null) {
                noData_textView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noData_textView != null) {
                noData_textView.setVisibility(View.GONE);
            }

            if (calls_listView != null) {
                calls_listView.setAdapter(historyAdapter);
            }
        }
    }

    /**
     * Setup's the toolbar.
     */
    private void toolbar() {
        //Set the toolbar.
        if (getSupportActionBar() != null) {
            // getSupportActionBar is null when the theme has no action bar; then no title and no
            // Up arrow are set.
            getSupportActionBar().setTitle(getString(R.string.ContactHistory));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }


    /**
     * Take care of popping the fragment back stack or finishing the activity
     * as appropriate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow is routed to onBackPressed, so it behaves exactly like Back instead of
            // opening a parent activity.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
