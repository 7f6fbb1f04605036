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
 * Same screen, layout and title as HistoryActivity. Only the query differs: it lists saved calls
 * for the number in the "number" intent extra, passed on as is even when missing.
 */
public class HistorySavedActivity extends AppCompatActivity {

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

        // Init must precede getInstance. The theme must be applied before super.onCreate and
        // setContentView, otherwise the views are inflated with the declared theme.
        ConfigurationManager.Init(this);

        //Set the theme chosen in the configuration.
        if (ConfigurationManager.getInstance().getTheme() == 0) {
            // Codes 0 to 4 select AppTheme to AppTheme5. Any other code keeps the declared theme.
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
            // The database must be initialized before getInstance. The field is null on every new
            // instance, so this always runs in onCreate.
            DBManager.initializeDB(this);
            dbManager = DBManager.getInstance();
        }

        //Get the calls.
        calls = dbManager.getCallsHistorySaved(number);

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
            // An empty result shows the message and never attaches the adapter. The null checks
            // let the screen load if a view is missing from the layout.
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
            // Skipped entirely when the theme provides no action bar.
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

            // Up is handled as Back, returning to whatever screen started this one.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
