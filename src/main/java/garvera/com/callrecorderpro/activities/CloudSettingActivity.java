/*
 * Shows a cloud-backup settings screen that keeps three upload switches in a private preferences
 * file and, when the intent's "account" extra is exactly "google", runs a Google Drive client
 * through connecting, sign-in resolution and sign-out. onCreate picks a theme, reads the intent
 * extras, opens the database and calls init, which loads the switches and wires the click
 * handlers; onStart connects the client and onStop disconnects it. The connection callbacks feed
 * one another: onConnectionFailed saves the result, resolveSignInError launches its resolution
 * with request code 0, onActivityResult reconnects, and onConnected shows the sync row. Tapping
 * the sync row reads the saved calls and hands them to an upload task, chosen by network type and
 * the two network switches.
 */
package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garvera.com.callrecorderpro.GoogleDrive.GoogleDriveUploadFile;
import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import java.util.ArrayList;

public class CloudSettingActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Preference key for the auto-save switch; init reads it with a default of true, so a missing
     * entry counts as enabled.
     */
    public static final String PREFRENCE_AutoSaved = "AutoSave";
    /**
     * Static, so it is shared by every instance of this screen; onConnected sets it, while
     * sign-out and onStop clear it, and onClick reads it to choose between signing in and signing
     * out.
     */
    public static boolean isSignedInflag = false;


    /**
     * Set from the intent on each onCreate. Every Google branch tests it with String.matches,
     * which treats "google" as a regular expression over the whole string, so only the exact value
     * "google" qualifies.
     */
    public static String accountname;
    private static SharedPreferences AutomaticCallRecorderPreferences = null;
    /**
     * Built in onCreate only for the Google account; onStart, onStop, the click handlers and the
     * callbacks all use this one static instance.
     */
    public static GoogleApiClient mGoogleApiClient;
    SharedPreferences shared;
    private TextView TvloginSummary;
    /**
     * True while a resolution activity is open, so that onConnectionFailed does not replace the
     * saved result before onActivityResult clears it.
     */
    private boolean mIntentInProgress;
    /**
     * Set when the user asks to sign in, so that a later connection failure is resolved at once;
     * cleared by onConnected or by a resolution that did not return RESULT_OK.
     */
    private boolean mSignInClicked;
    private ConnectionResult mConnectionResult;
    private RelativeLayout rlsync;
    /**
     * The value "pref" makes back navigation open the preferences screen; any other value opens
     * the main screen.
     */
    private String backpressvalue;
    boolean autosaveflag;
    private TextView TvTVSynchronizedSummary;
    private TextView TvLoginTitle;
    private boolean wififlag, mobiledata;
    private ConnectivityManager connMgr;
    private ArrayList<Call> calls = null;
    private DBManager dbManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be chosen before super.onCreate and setContentView so the inflated
        // views use it. Values 0 to 4 map to the five styles; any other value keeps the theme
        // declared for the activity.
        ConfigurationManager.Init(this);

        if (ConfigurationManager.getInstance().getTheme() == 0) {
            setTheme(R.style.AppTheme);
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
        }
        else if (ConfigurationManager.getInstance().getTheme() == 1) {
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme2);
        }

        else if (ConfigurationManager.getInstance().getTheme() == 2) {
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme3);
        }
        else if (ConfigurationManager.getInstance().getTheme() == 3) {
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme4);
        }
        else if (ConfigurationManager.getInstance().getTheme() == 4) {
            Log.e("defult", "sefult" + ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme5);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloudsetting);

        shared = getSharedPreferences("inapp", MODE_PRIVATE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.action_settings));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent i = getIntent();
        // Both extras are later passed through matches, so the caller is expected to supply
        // "account" and "backpress".
        accountname = i.getStringExtra("account");
        backpressvalue = i.getStringExtra("backpress");


        // init, loggedIn, updateUI and all three checkbox listeners read from or write to this
        // same preferences file.
        AutomaticCallRecorderPreferences = getSharedPreferences("AngelRecorderPreferences", MODE_PRIVATE);

        // On a new instance the field is still null, so the database is initialized before its
        // singleton is fetched.
        if (dbManager == null) {

            DBManager.initializeDB(this);
            dbManager = DBManager.getInstance();
        }


        // init reads the preferences opened above, so it must run after that call.
        init();

        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // The client asks for the Drive API with file scope; it is only built here, and every
        // later use sits behind the same account test.
        if (accountname.matches("google")) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE).build();
        }


    }


    @Override
    protected void onResume() {


        super.onResume();
    }

    private void init() {
        TvloginSummary = (TextView) findViewById(R.id.TvloginSummary);

        CheckBox chCellularDataWarning = (CheckBox) findViewById(R.id.chCellularDataWarning);
        CheckBox chWiFionly = (CheckBox) findViewById(R.id.chWiFionly);
        CheckBox chAutosave = (CheckBox) findViewById(R.id.chAutosave);
        RelativeLayout rlcloud = (RelativeLayout) findViewById(R.id.rlcloud);

        rlsync = (RelativeLayout) findViewById(R.id.rlsync);
        TvTVSynchronizedSummary = (TextView) findViewById(R.id.TvTVSynchronizedSummary);
        TvLoginTitle = (TextView) findViewById(R.id.TvLoginTitle);

        // All three switches default to true, so a first run shows every box checked.
        autosaveflag = AutomaticCallRecorderPreferences.getBoolean(
                PREFRENCE_AutoSaved, true);
        wififlag = AutomaticCallRecorderPreferences.getBoolean("wifi",
                true);
        mobiledata = AutomaticCallRecorderPreferences.getBoolean("mobiledata",
                true);

        if (chAutosave != null) {
            if (autosaveflag) {
                chAutosave.setChecked(true);
            } else {
                chAutosave.setChecked(false);
            }
        }

        if (chWiFionly != null) {

            if (wififlag) {
                chWiFionly.setChecked(true);
            } else {
                chWiFionly.setChecked(false);
            }
        }

        if (chCellularDataWarning != null) {

            if (mobiledata) {
                chCellularDataWarning.setChecked(true);
            } else {
                chCellularDataWarning.setChecked(false);
            }
        }


        // The listeners are attached only after the boxes are set from the stored values, so the
        // setChecked calls above cause no writes back.
        if (chAutosave != null) {
            chAutosave
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                SharedPreferences.Editor editor = AutomaticCallRecorderPreferences
                                        .edit();
                                editor.putBoolean(PREFRENCE_AutoSaved, true);
                                editor.apply();
                            } else {
                                SharedPreferences.Editor editor = AutomaticCallRecorderPreferences
                                        .edit();
                                editor.putBoolean(PREFRENCE_AutoSaved, false);
                                editor.apply();
                            }
                        }
                    });
        }

        if (chCellularDataWarning != null) {

            chCellularDataWarning
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {

                            // Each change writes its own Editor; apply stores the value without
                            // blocking the UI thread.
                            SharedPreferences.Editor editor = AutomaticCallRecorderPreferences
                                    .edit();
                            if (isChecked) {
                                editor.putBoolean("mobiledata",
                                        true);
                                editor.apply();
                            } else {
                                editor.putBoolean("mobiledata",
                                        false);
                                editor.apply();
                            }

                        }
                    });

        }

        if (chWiFionly != null) {

            chWiFionly
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView, boolean isChecked) {

                            SharedPreferences.Editor editor = AutomaticCallRecorderPreferences
                                    .edit();
                            if (isChecked) {
                                editor.putBoolean("wifi",
                                        true);
                                editor.apply();
                            } else {
                                editor.putBoolean("wifi",
                                        false);
                                editor.apply();
                            }

                        }
                    });

        }


        // For a Google account the summary starts with the login prompt; updateUI replaces it once
        // the connection state is known.
        if (accountname.matches("google")) {
            TvloginSummary.setText(getString(R.string.LoginToGoogleDrive));
        }

        if (rlcloud != null) {
            rlcloud.setOnClickListener(this);
        }
        rlsync.setOnClickListener(this);

    }


    /**
     * Stores the current account name when logged in, or "google" when not, and swaps the title
     * and summary texts. Unlike updateUI, it leaves the sync row's visibility unchanged.
     */
    private void loggedIn(boolean userLoggedIn) {
        SharedPreferences.Editor editor = AutomaticCallRecorderPreferences
                .edit();

        if (userLoggedIn) {
            editor = AutomaticCallRecorderPreferences
                    .edit();
            editor.putString("account", accountname);
            editor.apply();
        } else {
            editor = AutomaticCallRecorderPreferences
                    .edit();
            editor.putString("account", "google");
            editor.apply();
        }

        TvLoginTitle.setText(userLoggedIn ? getString(R.string.Logout)
                : getString(R.string.Login));
        TvloginSummary
                .setText(userLoggedIn ? getString(R.string.LogOutFromDropBox)
                        : getString(R.string.LoginToDropBox));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow goes through onBackPressed, so it reaches the same target
        // screen as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rlcloud) {

            // For the Google account the cloud row toggles: signed in leads to sign-out, and
            // signed out starts sign-in.
            if (accountname.matches("google")) {
                if (isSignedInflag) {
                    signOutFromGplus();
                    Log.e("signOutFromGplus after",
                            "signOutFromGplus " + isSignedInflag);

                } else {
                    signInWithGplus();
                }

            }
        } else if (v.getId() == R.id.rlsync) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.SyncHeader), Toast.LENGTH_LONG).show();

            NetworkInfo wifi = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // The switches are read again here because the checkbox listeners write only to
            // preferences, not to these fields.
            wififlag = AutomaticCallRecorderPreferences.getBoolean("wifi",
                    true);
            mobiledata = AutomaticCallRecorderPreferences.getBoolean(
                    "mobiledata", true);

            if (accountname.matches("google")) {

                // With Wi-Fi only on, the upload runs only while Wi-Fi is connected or connecting,
                // and a toast is shown otherwise. With it off, Wi-Fi uploads at once; mobile data
                // uploads after the dialog when the warning is on, or at once when it is off; with
                // neither network connected, nothing happens past the first toast.
                if (wififlag) {
                    if (wifi.isConnectedOrConnecting()) {

                        calls = dbManager.getSavedCalls();
                        new GoogleDriveUploadFile(getApplicationContext(),
                                mGoogleApiClient, calls).execute();
                    } else {


                        Toast.makeText(getApplicationContext(),
                                getString(R.string.wifinotavailable),
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    if (wifi.isConnectedOrConnecting()) {

                        calls = dbManager.getSavedCalls();
                        new GoogleDriveUploadFile(getApplicationContext(),
                                mGoogleApiClient, calls).execute();
                    } else if (mobile != null && mobile.isConnectedOrConnecting()) {

                        // Ask before uploading over mobile data when the warning is enabled
                        if (mobiledata) {
                            // The dialog cannot be cancelled by touching outside it or pressing
                            // back, so the user has to pick one of its two buttons.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CloudSettingActivity.this);

                            alertDialogBuilder.setTitle(getString(R.string.mobiledataalert));
                            alertDialogBuilder.setMessage(getString(R.string.mobiledataalertmessage))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.postive), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The saved calls are read again when the user
                                            // confirms, so the upload gets the list as it is at
                                            // that moment.
                                            calls = dbManager.getSavedCalls();

                                            new GoogleDriveUploadFile(getApplicationContext(),
                                                    mGoogleApiClient, calls).execute();
                                        }
                                    }).setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {

                            calls = dbManager.getSavedCalls();
                            new GoogleDriveUploadFile(getApplicationContext(),
                                    mGoogleApiClient, calls).execute();
                        }


                    }

                }
            }

        }
    }

    // Connect to Google Drive when the activity starts
    @Override
    protected void onStart() {
        super.onStart();
        // Logs the client reference, which is null here unless a Google account built it in some
        // earlier onCreate.
        Log.e("start cloudsetting", "" + mGoogleApiClient);

        if (accountname.matches("google")) {
            mGoogleApiClient.connect();
        }
    }

    // Disconnect when the activity is no longer visible
    @Override
    protected void onStop() {
        super.onStop();
        if (accountname.matches("google")) {
            // Disconnects only a connected client; the flag is cleared either way.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            // The next start signs in again through onConnected.
            isSignedInflag = false;
        }
    }

    private void resolveSignInError() {
        // Uses the result saved by onConnectionFailed; a result without a resolution does nothing.
        // Before any failure is saved, connecting again brings one, and mSignInClicked resolves it.
        if (mConnectionResult == null) {
            mGoogleApiClient.connect();
        } else if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                // Request code 0 is the value onActivityResult checks for, which ties the result
                // of the resolution back to this flow.
                mConnectionResult.startResolutionForResult(this, 0);
            } catch (IntentSender.SendIntentException e) {
                // we need to reconnect
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        // Only the sign-in resolution, started with request code 0, is handled here.
        if (requestCode == 0) {
            // A cancelled or failed resolution clears mSignInClicked, so the reconnect below saves
            // the next failure without opening another resolution, which would otherwise prompt
            // the user in a loop.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            // Reconnecting is skipped when a connect is already pending, to avoid starting a
            // second one.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure with no resolution shows the Play services error dialog and is not saved, so
        // resolveSignInError will not try to act on it.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0)
                    .show();
            return;
        }

        // While a resolution is open, further failures are ignored so that mConnectionResult keeps
        // the result being resolved.
        if (!mIntentInProgress) {
            mConnectionResult = result;

            if (mSignInClicked) {
                resolveSignInError();
            }

        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A successful connection counts as signed in: it clears the pending sign-in request and
        // shows the sync row through updateUI.
        isSignedInflag = true;
        mSignInClicked = false;
        updateUI(true);
    }

    private void updateUI(boolean isSignedIn) {

        // Signed in stores the current account name and shows the sync row with its Drive summary;
        // signed out stores "google", hides the row, and switches the texts to the login prompt.
        SharedPreferences.Editor editor = AutomaticCallRecorderPreferences
                .edit();
        if (isSignedIn) {
            editor.putString("account", accountname);
            editor.apply();
            TvTVSynchronizedSummary
                    .setText(getString(R.string.SynchronizeSummaryGoogleDrive));
            rlsync.setVisibility(View.VISIBLE);
        } else {
            editor.putString("account", "google");
            editor.apply();
            rlsync.setVisibility(View.GONE);
        }

        TvLoginTitle.setText(isSignedIn ? getString(R.string.Logout)
                : getString(R.string.Login));
        TvloginSummary
                .setText(isSignedIn ? getString(R.string.LogOutFromGoogleDrive)
                        : getString(R.string.LoginToGoogleDrive));
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Starts a reconnect and shows the signed-out state until onConnected reports success
        // again.
        mGoogleApiClient.connect();
        updateUI(false);
    }

    /**
     * Sign-in into google
     */
    private void signInWithGplus() {
        // Ignored while a connect is pending; otherwise it marks the request so that
        // resolveSignInError, or a later failure, starts the account resolution.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;

            resolveSignInError();
        }
    }

    /**
     * Sign-out from google
     */
    private void signOutFromGplus() {
        isSignedInflag = false;

        // This clears the chosen account and reconnects the client; because mSignInClicked is not
        // set, any failure from that reconnect is only saved and not resolved.
        mGoogleApiClient.clearDefaultAccountAndReconnect();
        Log.e("sign out", "signout");
        updateUI(false);
    }


    @Override
    public void onBackPressed() {
        // The base call finishes this activity, and then the screen chosen by backpressvalue is
        // opened: the preferences screen for "pref", the main screen otherwise.
        super.onBackPressed();
        if (backpressvalue.matches("pref")) {
            finish();
            startActivity(new Intent(this, PreferencesActivity.class));
        } else {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        }

    }
}
