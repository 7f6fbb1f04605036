/*
 * Sets up the app's main screen. Before the layout is inflated, it applies a saved color theme and
 * picks a display locale from the device country and the values kept in the "inapp" preferences
 * file. It then builds a two-tab pager and a side drawer whose rows open settings, cloud backup,
 * sharing, call history and the upgrade page. Theme index 0 to 4 from ConfigurationManager drives
 * the activity style, the tab strip color and the drawer artwork alike. ConfigurationManager.Init
 * runs before any getInstance call, DBManager is initialized on first use in initMenu, and
 * onResume clears a pending notification and a cached temporary file.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garvera.com.callrecorderpro.Class.Globals;
import garvera.com.callrecorderpro.Class.SlidingTabLayout;
import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.adapter.ViewPagerAdapter;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;

import java.io.File;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements View.OnClickListener itself, so every drawer row registered in initMenu reports to
 * the single onClick below, which tells the rows apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The drawer container; the toggle listens to it, and onPrepareOptionsMenu and the home button
     * query or change its open state through mDrawerList.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The left drawer panel itself, passed to isDrawerOpen, openDrawer and closeDrawer.
     */
    private RelativeLayout mDrawerList;
    /**
     * Title shown while the drawer is open; after onCreate both it and mTitle hold the same label
     * string.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Cached singleton reference, filled in onCreate; most code here still calls
     * ConfigurationManager.getInstance() directly.
     */
    private ConfigurationManager configurationManager = null;
    /**
     * Filled lazily by initMenu the first time it runs for this instance.
     */
    private DBManager dbManager = null;
    /**
     * Incoming number of the most recent call, set by initMenu and forwarded to HistoryActivity
     * when the recently used contact row is tapped; stays null when no call was loaded.
     */
    private String TempnoRecentlist;
    /**
     * Static reference to the current activity, reassigned on each onCreate.
     */
    public static Context globle_context;
    /**
     * Handle on the private "inapp" preferences file, which holds the detected country under
     * "language", the language index under "languageno" and the Base64 key under "key".
     */
    public SharedPreferences Inappprefereneces;
    /**
     * Receives the DES key generated the first time onCreate finds no stored key.
     */
    SecretKey key;
    /**
     * Eight bytes, the DES block size that an IvParameterSpec for DES/CBC requires.
     */
    private static byte[] iv = new byte[]{(byte) 0xB2, 0x12, (byte) 0xD5, (byte) 0xB2, 0x44, 0x21, (byte) 0xC3, (byte) 0xC3};
    Toolbar toolbar;
    /**
     * Static counter checked and reset by onResume; a positive value makes the next resume cancel
     * a notification.
     */
    public static int numMessages = 0;

    /**
     * Order matters here: theme and locale are applied before super.onCreate and setContentView,
     * because views already inflated would not pick up a later theme or configuration change. The
     * rest wires the tabs, the drawer, the one-time service prompt and the stored key.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Init must precede every getInstance call below, including the theme lookups on the next
        // lines.
        ConfigurationManager.Init(this);
        // Theme indexes 0 to 4 select AppTheme to AppTheme5; any other value leaves the theme
        // declared for the activity.
        if (ConfigurationManager.getInstance().getTheme() == 0) {
            setTheme(R.style.AppTheme);
        } else if (ConfigurationManager.getInstance().getTheme() == 1) {
            setTheme(R.style.AppTheme2);
        } else if (ConfigurationManager.getInstance().getTheme() == 2) {
            setTheme(R.style.AppTheme3);

        } else if (ConfigurationManager.getInstance().getTheme() == 3) {
            setTheme(R.style.AppTheme4);

        } else if (ConfigurationManager.getInstance().getTheme() == 4) {
            setTheme(R.style.AppTheme5);
        }

        // The current configuration is edited in place and pushed back with updateConfiguration
        // once a locale is chosen; if no branch assigns a locale, it keeps the current one.
        Configuration config = getResources().getConfiguration();
        Inappprefereneces = getSharedPreferences("inapp", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = Inappprefereneces.edit();

        // The stored value is the country code seen at the last detection; the default "no" marks
        // a first launch where nothing has been saved yet.
        String language = Inappprefereneces.getString("language", "no");

        // String.matches compares against a regular expression, which for plain letters acts as a
        // whole-string equality test. On first launch the current country is saved and mapped to a
        // locale and a languageno index.
        if (language.matches("no")) {
            // Each apply writes the editor's pending values asynchronously; repeated calls on the
            // same editor simply persist the accumulated values.
            edit.putString("language", Locale.getDefault().getCountry());
            edit.apply();
            // Country codes are tested in a fixed order and the first match wins. Example: a
            // device set to country DE gets Locale.GERMANY and languageno 5.
            if (Locale.getDefault().getCountry().matches("US")) {
                config.locale = Locale.ENGLISH;

                edit.putInt("languageno", 0);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("GB")) {
                config.locale = Locale.UK;

                edit.putInt("languageno", 3);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("DE")) {
                config.locale = Locale.GERMANY;
                edit.putInt("languageno", 5);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("TR")) {
                config.locale = new Locale("tr");
                edit.putInt("languageno", 12);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("PL")) {
                config.locale = new Locale("pl");
                edit.putInt("languageno", 8);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("NL")) {
                config.locale = new Locale("nl");
                edit.putInt("languageno", 2);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("PT")) {
                config.locale = new Locale("pt");
                edit.putInt("languageno", 9);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("IT")) {
                config.locale = Locale.ITALIAN;
                edit.putInt("languageno", 7);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("FR")) {
                config.locale = new Locale("fr");
                edit.putInt("languageno", 4);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("AE") || Locale.getDefault().getCountry().matches("EG")) {
                config.locale = new Locale("ar");
                edit.putInt("languageno", 1);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("ID")) {
                config.locale = new Locale("id");
                edit.putInt("languageno", 6);
                edit.apply();
            } else if (Locale.getDefault().getLanguage().matches("es") && !Locale.getDefault().getCountry().matches("ES")) {
                config.locale = new Locale("es");
                edit.putInt("languageno", 10);
                edit.apply();
            } else if (Locale.getDefault().getCountry().matches("ES")) {
                config.locale = new Locale("es");
                edit.putInt("languageno", 11);
                edit.apply();
            } else {
                config.locale = Locale.ENGLISH;
                edit.putInt("languageno", 0);
                edit.apply();
            }


        } else {
            // When the country matches the last detection, the locale comes from
            // ConfigurationManager.getLanguage(). It is read with the same numbering this method
            // writes under languageno: 0 English, 1 ar, 2 nl, 3 UK, 4 fr, 5 German, 6 id, 7
            // Italian, 8 pl, 9 pt, 10 and 11 es, 12 tr. An index outside 0 to 12 leaves the locale
            // unchanged.
            if (language.matches(Locale.getDefault().getCountry())) {
                Log.e("Mainactivity", "" + ConfigurationManager.getInstance().getLanguage());
                if (ConfigurationManager.getInstance().getLanguage() == 0) {

                    config.locale = Locale.ENGLISH;
                } else if (ConfigurationManager.getInstance().getLanguage() == 1) {

                    config.locale = new Locale("ar");
                } else if (ConfigurationManager.getInstance().getLanguage() == 2) {

                    config.locale = new Locale("nl");
                } else if (ConfigurationManager.getInstance().getLanguage() == 3) {

                    config.locale = Locale.UK;
                } else if (ConfigurationManager.getInstance().getLanguage() == 4) {

                    config.locale = new Locale("fr");
                } else if (ConfigurationManager.getInstance().getLanguage() == 5) {

                    config.locale = Locale.GERMANY;
                } else if (ConfigurationManager.getInstance().getLanguage() == 6) {

                    config.locale = new Locale("id");
                } else if (ConfigurationManager.getInstance().getLanguage() == 7) {

                    config.locale = Locale.ITALIAN;
                } else if (ConfigurationManager.getInstance().getLanguage() == 8) {

                    config.locale = new Locale("pl");
                } else if (ConfigurationManager.getInstance().getLanguage() == 9) {

                    config.locale = new Locale("pt");
                } else if (ConfigurationManager.getInstance().getLanguage() == 10) {

                    config.locale = new Locale("es");
                } else if (ConfigurationManager.getInstance().getLanguage() == 11) {

                    config.locale = new Locale("es");
                } else if (ConfigurationManager.getInstance().getLanguage() == 12) {

                    config.locale = new Locale("tr");
                }
            } else {
                // The device country changed since the last launch, so detection repeats exactly
                // as on first launch and overwrites both stored values. Example: a stored "GB"
                // with the device now in FR yields the fr locale and index 4.
                edit.putString("language", Locale.getDefault().getCountry());
                edit.apply();
                if (Locale.getDefault().getCountry().matches("US")) {
                    config.locale = Locale.ENGLISH;

                    edit.putInt("languageno", 0);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("GB")) {
                    config.locale = Locale.UK;

                    edit.putInt("languageno", 3);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("DE")) {
                    config.locale = Locale.GERMANY;
                    edit.putInt("languageno", 5);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("TR")) {
                    config.locale = new Locale("tr");
                    edit.putInt("languageno", 12);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("PL")) {
                    config.locale = new Locale("pl");
                    edit.putInt("languageno", 8);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("NL")) {
                    config.locale = new Locale("nl");
                    edit.putInt("languageno", 2);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("PT")) {
                    config.locale = new Locale("pt");
                    edit.putInt("languageno", 9);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("IT")) {
                    config.locale = Locale.ITALIAN;
                    edit.putInt("languageno", 7);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("FR")) {
                    config.locale = new Locale("fr");
                    edit.putInt("languageno", 4);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("AE") || Locale.getDefault().getCountry().matches("EG")) {
                    config.locale = new Locale("ar");
                    edit.putInt("languageno", 1);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("ID")) {
                    config.locale = new Locale("id");
                    edit.putInt("languageno", 6);
                    edit.apply();
                } else if (Locale.getDefault().getLanguage().matches("es") && !Locale.getDefault().getCountry().matches("ES")) {
                    config.locale = new Locale("es");
                    edit.putInt("languageno", 10);
                    edit.apply();
                } else if (Locale.getDefault().getCountry().matches("ES")) {
                    config.locale = new Locale("es");
                    edit.putInt("languageno", 11);
                    edit.apply();
                } else {
                    config.locale = Locale.ENGLISH;
                    edit.putInt("languageno", 0);
                    edit.apply();
                }
            }
        }

        // Applies the chosen locale to this context's resources before the layout is inflated, so
        // the strings loaded below use it.
        getBaseContext().getResources().updateConfiguration(config, null);


        // Runs only after setTheme and the locale update, so the inflated views pick up both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String pro_version = Global.pro_version;
        globle_context = this;

        // The field starts null on each new instance, so this block runs once per onCreate and
        // caches the singleton.
        if (configurationManager == null) {
            ConfigurationManager.Init(this);
            configurationManager = ConfigurationManager.getInstance();
        }

        // getSupportActionBar returns null when the theme provides no action bar, hence the check.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setTitle(this.getString(R.string.MainActivity_label));

        }

        // The Inbox and Saved labels; ViewPagerAdapter receives them together with this activity
        // as context.
        CharSequence Titles[] = new CharSequence[]{this.getString(R.string.Inbox), this.getString(R.string.Saved)};
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);

        // Tab strip color follows the theme index: 1 blue, 2 red, 3 yellow, 4 cyan, and any other
        // value, including 0, green.
        if (tabLayout != null) {
            if (ConfigurationManager.getInstance().getTheme() == 1) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.material_blue_700));
            } else if (ConfigurationManager.getInstance().getTheme() == 2) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primaryRed));
            } else if (ConfigurationManager.getInstance().getTheme() == 3) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primaryYellow));
            } else if (ConfigurationManager.getInstance().getTheme() == 4) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primaryCyan));
            } else {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primaryGreen));
            }
        }
        // The adapter is built on the support fragment manager, so its pages are fragments managed
        // by this activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, this);


        if (pager != null) {
            pager.setAdapter(adapter);
        }

        // By this point the pager already has its adapter, and setViewPager below links the tab
        // strip to that pager.
        if (tabLayout != null) {
            if (ConfigurationManager.getInstance().getTheme() == 1) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.material_blue_700));
            } else if (ConfigurationManager.getInstance().getTheme() == 2) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primaryRed));
            } else if (ConfigurationManager.getInstance().getTheme() == 3) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primaryYellow));
            } else if (ConfigurationManager.getInstance().getTheme() == 4) {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primaryCyan));
            } else {
                tabLayout.setBackgroundColor(getResources().getColor(R.color.primaryGreen));
            }
            tabLayout.setDistributeEvenly(true); // To make the Tabs Fixed set this true, This makes the tabs Space Evenly in Available width

            // Setting the ViewPager For the SlidingTabsLayout
            tabLayout.setViewPager(pager);
        }

        // Both titles hold the activity label; the toggle callbacks swap between them on the
        // action bar.
        mTitle = mDrawerTitle = getResources().getString(R.string.MainActivity_label);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (RelativeLayout) findViewById(R.id.left_drawer);
        // Shadow drawable applied along the drawer's end edge.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
        // The toggle ties the drawer to the action bar home button; the two string resources
        // describe the open and close states for accessibility.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {

            // After the drawer closes, the title reverts, and invalidating the options menu makes
            // onPrepareOptionsMenu show the settings item again.
            @Override
            public void onDrawerClosed(View view) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mTitle);
                }
                supportInvalidateOptionsMenu();
            }

            // While the drawer is open, invalidating the menu lets onPrepareOptionsMenu hide the
            // settings item.
            @Override
            public void onDrawerOpened(View drawerView) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mDrawerTitle);
                }
                supportInvalidateOptionsMenu();
            }
        };

        // Registers the toggle, so drawer slides and open or close events reach the callbacks
        // above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Needs setContentView done, since it looks up the drawer rows by id.
        initMenu();

        // Globals.data is static, and it is set to 2 before the check. The enable prompt is
        // therefore offered at most once while that value stays 2, even when this activity is
        // recreated.
        if (Globals.data != 2) {
            Globals.data = 2;
            // The prompt appears only when the recording service is off in the saved
            // configuration.
            if (!ConfigurationManager.getInstance().getServiceEnabled()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // set dialog message
                alertDialogBuilder
                        .setMessage(getString(R.string.onalrt))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
                            // Finishes this screen before opening preferences, so going back from
                            // there does not return to this instance.
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                startActivity(new Intent(MainActivity.this, PreferencesActivity.class));
                            }
                        })
                        .setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                            // Only dismisses; the prompt does not come back because the static
                            // flag is already set.
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        }

        // The "key" preference holds a Base64-encoded DES key; "no" means none has been created
        // yet.
        String keystring = Inappprefereneces.getString("key", "no");
        if (keystring.matches("no")) {
            try {
                // Generates a fresh DES key with the provider's default settings.
                key = KeyGenerator.getInstance("DES").generateKey();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // The raw key bytes are stored as Base64 text, because preferences hold strings, not
            // byte arrays.
            String stringKeybase64 = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
            edit.putString("key", stringKeybase64);
            edit.apply();
        } else {
            AlgorithmParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher ecipher;
            try {
                ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                byte[] encodedKey = Base64.decode(keystring, Base64.DEFAULT);
                try {
                    ecipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encodedKey, 0, encodedKey.length, "DES"), ivParameterSpec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                e.printStackTrace();
            }

        }



    }

    /**
     * Prepares the drawer contents: themed header image, the recently used contact row, and click
     * listeners for every row found. Each view is null-checked, so the method tolerates layouts
     * that omit a row.
     */
    private void initMenu() {
        RelativeLayout rlcloudaccount = (RelativeLayout) findViewById(R.id.rlcloudaccount);
        RelativeLayout rlSetting = (RelativeLayout) findViewById(R.id.rlSetting);
        RelativeLayout rlshareapp = (RelativeLayout) findViewById(R.id.rlshareapp);
        RelativeLayout rlRecentlyUsedContacts = (RelativeLayout) findViewById(R.id.rlRecentlyUsedContacts);

        TextView tvrecentlyusedname = (TextView) findViewById(R.id.tvrecentlyusedname);
        View vbelowrecentlyusedcontacts = findViewById(R.id.vbelowrecentlyusedcontacts);
        ImageView ivprofile = (ImageView) findViewById(R.id.ivprofile);
        ImageView ivrecentlyuseduser = (ImageView) findViewById(R.id.ivrecentlyuseduser);

        RelativeLayout rlinapp = (RelativeLayout) findViewById(R.id.rlinapp);
        RelativeLayout rlsignout = (RelativeLayout) findViewById(R.id.rlsignout);

        // Header artwork follows the same theme mapping as the tab strip: 1 blue, 2 red, 3 yellow,
        // 4 cyan, otherwise green.
        if (ivprofile != null) {
            if (ConfigurationManager.getInstance().getTheme() == 1) {
                ivprofile.setImageResource(R.drawable.material_background_blue);
            } else if (ConfigurationManager.getInstance().getTheme() == 2) {
                ivprofile.setImageResource(R.drawable.material_background_red);
            } else if (ConfigurationManager.getInstance().getTheme() == 3) {
                ivprofile.setImageResource(R.drawable.material_background_yellow);
            } else if (ConfigurationManager.getInstance().getTheme() == 4) {
                ivprofile.setImageResource(R.drawable.material_background_cyan);
            } else {
                ivprofile.setImageResource(R.drawable.material_background_green);
            }
        }

        // DBManager.initializeDB receives the application context rather than the activity, and it
        // must run before getInstance.
        if (dbManager == null) {
            DBManager.initializeDB(getApplicationContext());
            dbManager = DBManager.getInstance();
        }
        // With the recently used contacts setting on, the row is shown and filled from
        // dbManager.getCall(). With it off, both the row and its divider are hidden.
        if (ConfigurationManager.getInstance().getRecentlyUsedContacts()) {
            Call recentCall = dbManager.getCall();
            // No call found: the row stays visible but its divider is hidden, and no name or
            // number is filled in.
            if (recentCall == null) {
                if (rlRecentlyUsedContacts != null) {
                    rlRecentlyUsedContacts.setVisibility(View.VISIBLE);
                }
                if (vbelowrecentlyusedcontacts != null) {
                    vbelowrecentlyusedcontacts.setVisibility(View.GONE);
                }
            } else {
                if (rlRecentlyUsedContacts != null) {
                    rlRecentlyUsedContacts.setVisibility(View.VISIBLE);
                }
                if (vbelowrecentlyusedcontacts != null) {
                    vbelowrecentlyusedcontacts.setVisibility(View.VISIBLE);
                }
                // Kept for onClick, which passes it to HistoryActivity.
                TempnoRecentlist = recentCall.getIncomingNumber();

                if (tvrecentlyusedname != null) {
                    tvrecentlyusedname.setText(recentCall.getName());
                }
                // The contact placeholder image follows the same theme index mapping as the
                // header.
                if (ConfigurationManager.getInstance().getTheme() == 1) {
                    if (ivrecentlyuseduser != null) {
                        ivrecentlyuseduser.setImageResource(R.drawable.ic_default_contact_photo_blue);
                    }
                } else if (ConfigurationManager.getInstance().getTheme() == 2) {
                    if (ivrecentlyuseduser != null) {
                        ivrecentlyuseduser.setImageResource(R.drawable.ic_default_contact_photo_red);
                    }
                } else if (ConfigurationManager.getInstance().getTheme() == 3) {
                    if (ivrecentlyuseduser != null) {
                        ivrecentlyuseduser.setImageResource(R.drawable.ic_default_contact_photo_yellow);
                    }
                } else if (ConfigurationManager.getInstance().getTheme() == 4) {
                    if (ivrecentlyuseduser != null) {
                        ivrecentlyuseduser.setImageResource(R.drawable.ic_default_contact_photo_cyan);
                    }
                } else {
                    if (ivrecentlyuseduser != null) {
                        ivrecentlyuseduser.setImageResource(R.drawable.ic_default_contact_photo_green);
                    }
                }
            }
        } else {
            if (rlRecentlyUsedContacts != null) {
                rlRecentlyUsedContacts.setVisibility(View.GONE);
            }
            if (vbelowrecentlyusedcontacts != null) {
                vbelowrecentlyusedcontacts.setVisibility(View.GONE);
            }
        }


        // Every row shares this activity as its listener; onClick dispatches on the view id.
        if (rlcloudaccount != null) {
            rlcloudaccount.setOnClickListener(this);
        }
        if (rlSetting != null) {
            rlSetting.setOnClickListener(this);
        }
        if (rlshareapp != null) {
            rlshareapp.setOnClickListener(this);
        }
        if (rlRecentlyUsedContacts != null) {
            rlRecentlyUsedContacts.setOnClickListener(this);
        }
        if (rlinapp != null) {
            rlinapp.setOnClickListener(this);
        }
        if (rlsignout != null) {
            rlsignout.setOnClickListener(this);
        }
        // In the pro edition the upgrade row is hidden, though its listener is already set.
        if (Global.pro_version.matches("yes")) {
            if (rlinapp != null) {
                rlinapp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on every return to this screen, including the first show after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A positive counter cancels the notification posted with id 1234; cancel only affects a
        // notification posted under that same id.
        if (numMessages > 0) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1234);
        }
        // Reset either way, so later resumes cancel nothing until the counter rises again.
        numMessages = 0;

        // The fixed-name decrypted copy that the call details screens leave in the cache is
        // removed each time this screen resumes. The result of the delete is only logged.
        File fileForDelete = new File(getCacheDir().getAbsolutePath() + "/123456789.mp3");
        if (fileForDelete.exists()) {
            Log.e("file deleted value", " " + fileForDelete.delete());
        }




    }


    /**
     * Inflates the main menu; returning true makes it visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Called again after each supportInvalidateOptionsMenu from the drawer callbacks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Hides the settings item while the drawer is open and shows it when the drawer is closed.
        menu.findItem(R.id.action_settings).setVisible(!mDrawerLayout.isDrawerOpen(mDrawerList));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for every item, so no selection falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Search and multiselection both open MultiselectionActivity.
            case R.id.action_search: {
                Intent multiSelectionIntent = new Intent(this, MultiselectionActivity.class);
                startActivity(multiSelectionIntent);
                break;
            }
            case R.id.action_help: {
                // Help and settings finish this activity first, so pressing back from them does
                // not come back to this instance.
                finish();
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            }

            case R.id.action_settings: {
                finish();
                Intent settingsIntent = new Intent(this, PreferencesActivity.class);
                startActivity(settingsIntent);
                break;
            }
            case R.id.action_multiselection: {
                Intent multiSelectionIntent = new Intent(this, MultiselectionActivity.class);
                startActivity(multiSelectionIntent);
                break;
            }
            default:
        }

        // The home button is handled here rather than by the toggle: it opens the drawer when
        // closed and closes it when open.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        }

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * The toggle is told of configuration changes so its indicator stays in step.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * One handler for every drawer row, chosen by view id; ids that match no branch do nothing.
     */
    @Override
    public void onClick(View v) {
        // Cloud backup is offered only when Global.pro_version is "yes"; otherwise a warning toast
        // appears.
        if (v.getId() == R.id.rlcloudaccount) {
            String Inapp = Global.pro_version;
            mDrawerLayout.closeDrawers();
            Log.e("inapp before", "" + Inapp);
            if (Inapp.matches("yes")) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_cloudaccount);
                dialog.setCancelable(true);
                dialog.show();


                // The row is looked up through dialog.findViewById after show, since it belongs to
                // the dialog layout rather than the activity.
                RelativeLayout rlgoogledrive = (RelativeLayout) dialog.findViewById(R.id.rlgoogledrive);

                rlgoogledrive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent isetting = new Intent(MainActivity.this, CloudSettingActivity.class);
                        isetting.putExtra("account", "google");
                        isetting.putExtra("backpress", "main");
                        MainActivity.this.startActivity(isetting);
                    }
                });
            } else {
                Toast.makeText(this, getString(R.string.Accountwarning), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.rlSetting) {
            // Like the settings menu item, this finishes the main screen before opening
            // preferences.
            finish();
            startActivity(new Intent(this, PreferencesActivity.class));
        } else if (v.getId() == R.id.rlRecentlyUsedContacts) {
            Intent historyIntent = new Intent(this, HistoryActivity.class);
            // The empty-string prefix turns the number into text; if no recent call was loaded,
            // the extra becomes the word "null".
            historyIntent.putExtra("number", "" + TempnoRecentlist);

            startActivity(historyIntent);
        } else if (v.getId() == R.id.rlshareapp) {
            mDrawerLayout.closeDrawers();
            // The shared text is a store link built from this app's own package name, so it
            // follows whichever package is installed.
            String shareBody = "http://play.google.com/store/apps/details?id=" + this.getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Advanced Call Recorder");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            // createChooser lets the user pick the target app, under the given title.
            startActivity(Intent.createChooser(sharingIntent, this.getString(R.string.shareintent)));
        } else if (v.getId() == R.id.rlinapp) {
            gotoProVersion();
            mDrawerLayout.closeDrawers();

        }
    }

    /**
     * Opens the pro edition's store page through ACTION_VIEW, handled by whichever installed app
     * accepts that URL.
     */
    private void gotoProVersion() {
        String url = "https://play.google.com/store/apps/details?id=garvera.com.callrecorder.pro";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void buyProduct(String item_id) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
