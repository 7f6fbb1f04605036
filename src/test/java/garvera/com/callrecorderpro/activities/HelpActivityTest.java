/*
 * Checks the help screen's title, that tapping the first text view starts the preferences screen
 * and finishes help, and that back on another instance starts the main screen.
 */
package garvera.com.callrecorderpro.activities;

import android.content.Intent;

import garvera.com.callrecorderpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpOpensSettingsAndBackReturnsToMain() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.help), help.getSupportActionBar().getTitle());

        help.findViewById(R.id.tv1).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(help.isFinishing());

        // A fresh instance is built because the first one is already finishing after the tap.
        HelpActivity again = Robolectric.buildActivity(HelpActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
