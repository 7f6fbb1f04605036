/*
 * Drives MainActivity under Robolectric and checks what a user sees on it: the two-tab strip and
 * pager, the drawer and the screens its rows start, the recording prompt, the tab colour per
 * theme, the applied locale and the recently-used-contact row. Each test seeds settings or calls
 * through ConfigurationManager and TestData before start(), because the activity reads them while
 * it is being built. Some tests build it twice to compare two settings.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, drawer rows, the enable-recording prompt, theme and language. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before each test so none sees another's state. It sets Globals.data to 2 and the static
     * message counter to zero, and initialises ConfigurationManager again so getInstance() has an
     * instance. Tests that want the first-launch prompt set Globals.data to 0 themselves.
     */
    @Before
    public void resetState() {
        Globals.data = 2;
        MainActivity.numMessages = 0;
        ConfigurationManager.Init(TestData.context());
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume; the idle after it runs what
        // the activity posted to the main looper, such as a dialog, before the test looks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void tabsSwitchPagesAndDrawerRowsOpenTheirScreens() {
        MainActivity main = start();
        // The tabs view's first child is the strip, which holds one view per tab in order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
        assertEquals("Inbox", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Saved", ((TextView) strip.getChildAt(1)).getText().toString());
        strip.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.left_drawer);
        // The home item opens the left drawer, which only counts as open once its slide has run.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // no frames are drawn here, so step the slide animation by hand
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(left));

        // The account dialog's Google Drive row must start the cloud screen marked to return to
        // "main" and close the dialog.
        main.findViewById(R.id.rlcloudaccount).performClick();
        Dialog accounts = ShadowDialog.getLatestDialog();
        assertTrue(accounts.isShowing());
        accounts.findViewById(R.id.rlgoogledrive).performClick();
        Intent cloud = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudSettingActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals("google", cloud.getStringExtra("account"));
        assertEquals("main", cloud.getStringExtra("backpress"));
        assertFalse(accounts.isShowing());

        // Unlike the cloud row, the settings row also finishes the main screen.
        main.findViewById(R.id.rlSetting).performClick();
        assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noPromptWhenRecordingOnOrAlreadyOffered() {
        // With recording already on, there is no prompt. The second start, with recording off and
        // without resetting Globals.data, must still show none.
        Globals.data = 0;
        ConfigurationManager.getInstance().setServiceEnabled(true);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        ConfigurationManager.getInstance().setServiceEnabled(false);
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tabStripTakesTheThemeColour() {
        // Theme 1 must colour the strip material_blue_700, and theme 0 primaryGreen.
        ConfigurationManager.getInstance().setTheme(1);
        MainActivity blue = start();
        assertEquals(blue.getResources().getColor(R.color.material_blue_700),
                ((ColorDrawable) blue.findViewById(R.id.tabs).getBackground()).getColor());

        ConfigurationManager.getInstance().setTheme(0);
        MainActivity green = start();
        assertEquals(green.getResources().getColor(R.color.primaryGreen),
                ((ColorDrawable) green.findViewById(R.id.tabs).getBackground()).getColor());
    }

    @Test
    public void storedLanguageIsApplied() {
        // The stored country is the current locale's own, so only language index 5 can change the
        // locale, and it must become Germany.
        TestData.context().getSharedPreferences("inapp", 0).edit()
                .putString("language", Locale.getDefault().getCountry()).apply();
        ConfigurationManager.getInstance().setLanguage(5);
        MainActivity main = start();
        assertEquals(Locale.GERMANY, main.getResources().getConfiguration().locale);
    }

    @Test
    public void recentlyUsedRowShowsNewestCallUnlessTurnedOff() throws Exception {
        // The fourth argument acts as an age in milliseconds: 1 000 is newer than 60 000, so
        // "Newest" fills the row.
        TestData.addCall("111", "Older", CallType.INCOMING, 60_000, false, new byte[]{1});
        TestData.addCall("222", "Newest", CallType.OUTGOING, 1_000, false, new byte[]{1});
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRecentlyUsedContacts).getVisibility());
        assertEquals("Newest", ((TextView) main.findViewById(R.id.tvrecentlyusedname)).getText().toString());

        // With the setting off, the row is GONE even though calls are stored.
        ConfigurationManager.getInstance().setRecentlyUsedContacts(false);
        MainActivity off = start();
        assertEquals(View.GONE, off.findViewById(R.id.rlRecentlyUsedContacts).getVisibility());
    }
}
