package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in SharedPreferences. The language code lives in the "inapp"
 * preferences as "languageno", where MainActivity writes it on launch.
 */
public class ConfigurationManager {

    /**
     * Auto delete codes 0 to 3 keep 5, 10, 20 or 100 calls; this one keeps them all.
     */
    public static final int KEEP_ALL_CALLS = 4;

    private static ConfigurationManager instance = null;
    private Context context;
    private SharedPreferences settings;
    private SharedPreferences inapp;

    private ConfigurationManager(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        inapp = context.getSharedPreferences("inapp", Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call; later calls keep it while the application is the same.
     */
    public static void Init(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ConfigurationManager(context.getApplicationContext());
        }
    }

    public static ConfigurationManager getInstance() {
        return instance;
    }

    /**
     * 0 green, 1 blue, 2 red, 3 yellow, 4 cyan.
     */
    public int getTheme() {
        return settings.getInt("theme", 0);
    }

    public void setTheme(int theme) {
        settings.edit().putInt("theme", theme).apply();
    }

    /**
     * The language code of MainActivity, 0 to 12.
     */
    public int getLanguage() {
        return inapp.getInt("languageno", 0);
    }

    public void setLanguage(int language) {
        inapp.edit().putInt("languageno", language).apply();
    }

    public int getAutoDeletePeriod() {
        return settings.getInt("autodelete", KEEP_ALL_CALLS);
    }

    public void setAutoDeletePeriod(int period) {
        settings.edit().putInt("autodelete", period).apply();
    }

    /**
     * 0 asks whether to save the call with its note, 1 saves it, 2 keeps the note only.
     */
    public int getNotesDefultMode() {
        return settings.getInt("notesmode", 0);
    }

    public void setNotesDefultMode(int mode) {
        settings.edit().putInt("notesmode", mode).apply();
    }

    public boolean getRecentlyUsedContacts() {
        return settings.getBoolean("recentlyused", true);
    }

    public void setRecentlyUsedContacts(boolean show) {
        settings.edit().putBoolean("recentlyused", show).apply();
    }

    /**
     * Whether calls are recorded.
     */
    public boolean getServiceEnabled() {
        return settings.getBoolean("service", false);
    }

    public void setServiceEnabled(boolean enabled) {
        settings.edit().putBoolean("service", enabled).apply();
    }
}
