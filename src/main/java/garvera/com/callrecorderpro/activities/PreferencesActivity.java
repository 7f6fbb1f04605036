/*
 * Shows the settings screen and writes each change through ConfigurationManager as soon as a check
 * box or spinner changes. onCreate applies the stored theme, fills the widgets from the stored
 * values and attaches the activity as the one listener for all of them; the handlers tell the
 * widgets apart by view id. Spinner positions are stored directly as setting codes, so each
 * spinner's entries must stay in the order of the codes ConfigurationManager uses. Leaving by back
 * or by the up arrow reopens MainActivity.
 */
package garvera.com.callrecorderpro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import garvera.com.callrecorderpro.R;

/**
 * The settings screen: recording on or off, theme, language, auto delete, the default notes mode
 * and the recently used contact, each stored as soon as it is changed, and the rows that open the
 * contact lists and the cloud account.
 */
public class PreferencesActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Indexed by the stored theme code, so this order must match the order of the theme spinner's
     * entries.
     */
    private static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme2, R.style.AppTheme3, R.style.AppTheme4, R.style.AppTheme5};
    private ConfigurationManager configurationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate; values outside 0 to 4 keep the manifest theme.
        ConfigurationManager.Init(this);
        configurationManager = ConfigurationManager.getInstance();
        if (configurationManager.getTheme() >= 0 && configurationManager.getTheme() < THEMES.length) {
            setTheme(THEMES[configurationManager.getTheme()]);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.action_settings));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // For the check boxes, the value is set before the listener is attached, so restoring it
        // does not call onCheckedChanged.
        initCheckBox(R.id.chRecordCalls, configurationManager.getServiceEnabled());
        initCheckBox(R.id.chRecentlyUsed, configurationManager.getRecentlyUsedContacts());
        initSpinner(R.id.spTheme, configurationManager.getTheme());
        initSpinner(R.id.spLanguage, configurationManager.getLanguage());
        initSpinner(R.id.spAutoDelete, configurationManager.getAutoDeletePeriod());
        initSpinner(R.id.spNotesMode, configurationManager.getNotesDefultMode());
        findViewById(R.id.rlIgnoreContacts).setOnClickListener(this);
        findViewById(R.id.rlRecordContacts).setOnClickListener(this);
        findViewById(R.id.rlCloud).setOnClickListener(this);
    }

    private void initCheckBox(int id, boolean checked) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void initSpinner(int id, int position) {
        Spinner spinner = (Spinner) findViewById(id);
        // A stored code outside the spinner's entries leaves the spinner on its first entry.
        if (position >= 0 && position < spinner.getCount()) {
            spinner.setSelection(position);
        }
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only two check boxes use this listener, so anything other than chRecordCalls is the
        // recently used box.
        if (buttonView.getId() == R.id.chRecordCalls) {
            configurationManager.setServiceEnabled(isChecked);
        } else {
            configurationManager.setRecentlyUsedContacts(isChecked);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The last else catches spNotesMode; a new spinner given this listener needs its own
        // branch, or its position would be stored as the notes mode. For example, the third auto
        // delete entry stores 2, which keeps 20 calls.
        if (parent.getId() == R.id.spTheme) {
            configurationManager.setTheme(position);
        } else if (parent.getId() == R.id.spLanguage) {
            configurationManager.setLanguage(position);
        } else if (parent.getId() == R.id.spAutoDelete) {
            configurationManager.setAutoDeletePeriod(position);
        } else {
            configurationManager.setNotesDefultMode(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        // The rlCloud row falls through to the last two branches.
        if (v.getId() == R.id.rlIgnoreContacts) {
            startActivity(new Intent(this, ContactsToIgnoreActivity.class));
        } else if (v.getId() == R.id.rlRecordContacts) {
            startActivity(new Intent(this, ContactsToRecordActivity.class));
        } else if (Global.pro_version.matches("yes")) {
            // The cloud screen opens a new settings screen when it is left, so this one finishes.
            finish();
            Intent cloud = new Intent(this, CloudSettingActivity.class);
            cloud.putExtra("account", "google");
            cloud.putExtra("backpress", "pref");
            startActivity(cloud);
        } else {
            Toast.makeText(this, getString(R.string.Accountwarning), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as back, so both reopen MainActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * MainActivity finished itself before opening this screen, so it is started again.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }
}
