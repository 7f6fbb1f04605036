/*
 * Checks PreferencesActivity under Robolectric end to end. The first-launch prompt on MainActivity
 * leads here, and ticking recording stops the prompt. Each spinner choice is stored, and its
 * effect is then read from the screens that use it: theme, language, auto-delete and notes mode.
 * Every row and the Back and Up actions must start the expected screen. Activities are built from
 * the Intents that the previous activity recorded as started, so each test walks the same chain of
 * screens a user would. Spinner changes act through the main looper, so idle() must run before
 * their effects are read.
 */
package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.Spinner;

import garvera.com.callrecorderpro.Class.Globals;
import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.TestData;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: reaching it from the first-launch prompt, each setting and where it takes effect, its rows and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * The test application context used to read stored preferences directly.
     */
    private Context context;

    @Before
    public void setUp() {
        context = TestData.context();
        // Globals.data is reset to 2 before each test; only the tests that want the first-launch
        // prompt set it to 0.
        Globals.data = 2;
        ConfigurationManager.Init(context);
    }

    @Test
    public void firstLaunchPromptOpensSettingsWhereTickingRecordingEndsThePrompt() {
        // With Globals.data at 0 and recording not yet on after Init, starting the main screen
        // must show the prompt.
        Globals.data = 0;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.onalrt), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The positive button finishes the main screen and starts the settings screen, which is
        // then built from that same Intent.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());

        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, next).setup().get();
        CheckBox record = prefs.findViewById(R.id.chRecordCalls);
        assertFalse(record.isChecked());
        record.performClick();
        assertTrue(ConfigurationManager.getInstance().getServiceEnabled());

        // Counting the dialogs shown so far lets the test prove that the next main-screen start,
        // again with Globals.data at 0, adds none now that recording is on.
        int shown = ShadowDialog.getShownDialogs().size();
        Globals.data = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Reopened, the screen shows recording as on.
        PreferencesActivity again = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.chRecordCalls)).isChecked());
    }

    @Test
    public void chosenSettingsAreStoredAndTakeEffect() throws Exception {
        long noted = 0;
        // Seven calls aged 7 down to 1 minutes, numbered 555006 to 555000. The loop ends at i = 0,
        // so noted holds the newest call, 555000.
        for (int i = 6; i >= 0; i--) {
            noted = TestData.addCall("55500" + i, "Caller " + i, CallType.INCOMING, (i + 1) * 60_000L, false, new byte[]{(byte) i});
        }

        // The user reaches the settings from the main screen's menu.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(first).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(first).getNextStartedActivity();
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, open).setup().get();
        // Theme 1, language 5, auto-delete 0 and notes mode 2 are chosen here; the rest of the
        // test reads back what each one did.
        select(prefs, R.id.spTheme, 1);
        select(prefs, R.id.spLanguage, 5);
        select(prefs, R.id.spAutoDelete, 0);
        select(prefs, R.id.spNotesMode, 2);
        idle();
        // The language index is stored under "languageno" in the "inapp" preferences once the
        // looper has run.
        assertEquals(5, context.getSharedPreferences("inapp", Context.MODE_PRIVATE).getInt("languageno", -1));

        // Notes mode "note only": the note is stored, the call is not saved.
        Intent edit = new Intent(context, EditNoteActivity.class).putExtra("id", String.valueOf(noted)).putExtra("save", "");
        EditNoteActivity note = Robolectric.buildActivity(EditNoteActivity.class, edit).setup().get();
        ((EditText) note.findViewById(R.id.EtNoteBody)).setText("call back");
        // Leaving the note screen stores the body and starts the main screen.
        note.onBackPressed();
        Call call = TestData.db().getEditNote(noted).get(0);
        assertEquals("call back", call.getNoteBody());
        assertFalse(call.getFavorite());
        assertEquals(MainActivity.class.getName(), shadowOf(note).getNextStartedActivity().getComponent().getClassName());

        // Theme blue on the main screen, and only the five newest of the calls kept.
        prefs.onBackPressed();
        Intent next = shadowOf(prefs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertEquals(main.getResources().getColor(R.color.material_blue_700),
                ((ColorDrawable) main.findViewById(R.id.tabs).getBackground()).getColor());
        assertEquals(Locale.GERMANY, main.getResources().getConfiguration().locale);
        ArrayList<Call> inbox = TestData.db().getInboxCalls();
        // Of the seven calls aged 1 to 7 minutes, 555005 and 555006 are gone, and 555000 to 555004
        // remain newest first.
        assertEquals(5, inbox.size());
        assertEquals("555000", inbox.get(0).getIncomingNumber());
        assertEquals("555004", inbox.get(4).getIncomingNumber());

        // Reopened, the screen shows the stored choices.
        PreferencesActivity again = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // A fresh settings screen must load each spinner at the stored position.
        assertEquals(1, ((Spinner) again.findViewById(R.id.spTheme)).getSelectedItemPosition());
        assertEquals(5, ((Spinner) again.findViewById(R.id.spLanguage)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) again.findViewById(R.id.spAutoDelete)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.spNotesMode)).getSelectedItemPosition());
    }

    @Test
    public void rowsOpenTheirScreensAndBackAndUpReturnToMain() {
        assertOpens(R.id.rlIgnoreContacts, ContactsToIgnoreActivity.class);
        assertOpens(R.id.rlRecordContacts, ContactsToRecordActivity.class);

        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The cloud row finishes settings and starts the cloud screen with "pref" as its return
        // marker, where the main screen's drawer passes "main".
        prefs.findViewById(R.id.rlCloud).performClick();
        assertTrue(prefs.isFinishing());
        Intent cloud = shadowOf(prefs).getNextStartedActivity();
        assertEquals(CloudSettingActivity.class.getName(), cloud.getComponent().getClassName());
        assertEquals("google", cloud.getStringExtra("account"));
        assertEquals("pref", cloud.getStringExtra("backpress"));

        PreferencesActivity back = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Back and the Up item both finish settings and start the main screen; Up must also report
        // the item as handled.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        PreferencesActivity up = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertTrue(up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(up.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a fresh settings screen, clicks one row and checks which activity it started.
     */
    private void assertOpens(int row, Class<?> screen) {
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        prefs.findViewById(row).performClick();
        assertEquals(screen.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
    }

    private static void select(PreferencesActivity prefs, int spinner, int position) {
        ((Spinner) prefs.findViewById(spinner)).setSelection(position);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
