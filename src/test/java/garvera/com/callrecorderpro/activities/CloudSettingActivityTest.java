/*
 * Drives CloudSettingActivity with shadowed network state and an inline AsyncTask executor.
 * Results are checked through toasts and through the files that land in a drive folder under the
 * app's files directory. Saved calls come from TestData, and an unsaved call must never be
 * uploaded. start() passes the backpress extra, which decides the screen that back returns to.
 */
package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import garvera.com.callrecorderpro.Class.Globals;
import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Google Drive screen: reaching it, signing in and out, syncing saved recordings under the network rules, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingActivityTest {

    /**
     * Different contents and lengths, so each uploaded file can be matched to its own call.
     */
    private static final byte[] FIRST = {1, 2, 3};
    private static final byte[] SECOND = {4, 5, 6, 7};

    private Context context;
    private File drive;

    @Before
    public void setUp() {
        context = TestData.context();
        // The tests expect uploads under files/drive, so a missing folder means nothing was
        // uploaded.
        drive = new File(context.getFilesDir(), "drive");
        // This static sign-in flag survives between tests, so it is cleared to start each one
        // signed out.
        CloudSettingActivity.isSignedInflag = false;
        Globals.data = 2;
        // Runs AsyncTask background work on the calling thread, so an upload completes within the
        // click plus idle().
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @Test
    public void signInSyncsSavedRecordingsOverWifiAndSignOutHidesSync() throws Exception {
        // Looks up the stored call by its new id; the test expects its recording's file name to be
        // kept on upload.
        String first = new File(TestData.db().getEditNote(TestData.addCall("5550001", "Ann", CallType.INCOMING, 60_000, true, FIRST)).get(0).getFilePath()).getName();
        String second = new File(TestData.db().getEditNote(TestData.addCall("5550002", "Bob", CallType.OUTGOING, 120_000, true, SECOND)).get(0).getFilePath()).getName();
        // An unsaved call: its file must not reach the drive folder.
        TestData.addCall("5550003", "Cid", CallType.INCOMING, 180_000, false, new byte[]{9});
        CloudSettingActivity cloud = start("main");
        View sync = cloud.findViewById(R.id.rlsync);
        TextView login = cloud.findViewById(R.id.TvLoginTitle);
        assertEquals(View.GONE, sync.getVisibility());

        // A click on the cloud row while signed out signs in; the same click later signs out.
        cloud.findViewById(R.id.rlcloud).performClick();
        assertTrue(CloudSettingActivity.isSignedInflag);
        assertEquals(cloud.getString(R.string.Logout), login.getText().toString());
        assertEquals(View.VISIBLE, sync.getVisibility());

        // Wi-Fi only (the default) without Wi-Fi: nothing is uploaded.
        assertTrue(((CheckBox) cloud.findViewById(R.id.chWiFionly)).isChecked());
        // With Wi-Fi disconnected and mobile connected while Wi-Fi only is checked, sync is
        // refused.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        sync.performClick();
        idle();
        assertEquals(cloud.getString(R.string.wifinotavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(drive.exists());

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        sync.performClick();
        idle();
        assertEquals(cloud.getString(R.string.upload_done), ShadowToast.getTextOfLatestToast());
        // list() gives no defined order, so the names are sorted. rec_5550001_60000.m4a sorts
        // before rec_5550002_120000.m4a, which matches first, second.
        String[] uploaded = drive.list();
        Arrays.sort(uploaded);
        assertArrayEquals(new String[]{first, second}, uploaded);
        assertArrayEquals(FIRST, Files.readAllBytes(new File(drive, first).toPath()));
        assertArrayEquals(SECOND, Files.readAllBytes(new File(drive, second).toPath()));

        cloud.findViewById(R.id.rlcloud).performClick();
        assertFalse(CloudSettingActivity.isSignedInflag);
        assertEquals(View.GONE, sync.getVisibility());
        assertEquals(cloud.getString(R.string.Login), login.getText().toString());
    }

    @Test
    public void withoutWifiOnlyMobileDataUploadsOnlyAfterTheWarningIsConfirmed() throws Exception {
        TestData.addCall("5550001", "Ann", CallType.INCOMING, 60_000, true, FIRST);
        CloudSettingActivity cloud = start("main");
        cloud.findViewById(R.id.rlcloud).performClick();
        // Unchecks Wi-Fi only, which starts checked.
        cloud.findViewById(R.id.chWiFionly).performClick();
        setNetwork(ConnectivityManager.TYPE_WIFI, false);

        // A device without mobile networking has no mobile network info: only the sync toast shows.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With Wi-Fi off and no mobile info, sync shows only the SyncHeader toast and uploads
        // nothing.
        cloud.findViewById(R.id.rlsync).performClick();
        idle();
        assertEquals(cloud.getString(R.string.SyncHeader), ShadowToast.getTextOfLatestToast());
        assertFalse(drive.exists());

        setNetwork(ConnectivityManager.TYPE_MOBILE, true);

        cloud.findViewById(R.id.rlsync).performClick();
        idle();
        // Now that mobile data is connected, sync first asks through a warning dialog.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the warning uploads nothing.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(drive.exists());

        cloud.findViewById(R.id.rlsync).performClick();
        idle();
        warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming uploads the one saved call.
        assertEquals(1, drive.list().length);
    }

    @Test
    public void backReturnsToTheScreenThatOpenedIt() {
        CloudSettingActivity fromMain = start("main");
        fromMain.onBackPressed();
        // Back finishes the screen and starts the one named by the backpress extra.
        assertTrue(fromMain.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(fromMain).getNextStartedActivity().getComponent().getClassName());

        CloudSettingActivity fromPrefs = start("pref");
        fromPrefs.onBackPressed();
        assertEquals(PreferencesActivity.class.getName(), shadowOf(fromPrefs).getNextStartedActivity().getComponent().getClassName());
    }

    private CloudSettingActivity start(String backpress) {
        // The account extra is always google here; backpress is main for MainActivity or pref for
        // PreferencesActivity.
        Intent intent = new Intent(context, CloudSettingActivity.class).putExtra("account", "google").putExtra("backpress", backpress);
        return Robolectric.buildActivity(CloudSettingActivity.class, intent).setup().get();
    }

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the info for one network type, with subtype 0 and available set to true; the
        // connected flag sets both the detailed state and the plain state.
        shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static void idle() {
        // Runs what the activity posted to the main looper, such as AsyncTask results and toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
