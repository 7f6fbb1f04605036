/*
 * Displays one recorded call, chosen by its position in the inbox list, and carries out the
 * actions offered on the detail screen. onCreate applies the stored theme, loads the inbox calls
 * from DBManager and picks the call at the "position" extra. It then fills the views in init,
 * raises an "ad" counter in the "inapp" preferences and, when a Base64 key is stored, builds a
 * DES/CBC decrypting cipher. onClick routes each action; play and share may run decrypt to write
 * the recording into one shared cache file, and pauseflag records that this file was handed to
 * another app. onUserLeaveHint and onBackPressed delete that cache file, and onBackPressed also
 * resets the counter when it equals 3 in the "no" mode.
 */
package garvera.com.callrecorderpro.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.common.Utilities;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;
import garvera.com.callrecorderpro.dbmodels.CallType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shows the details of a recorded call and offers actions on it:
 * play, save as favorite, edit notes, delete, share, call back,
 * show the contact's call history and add the number to the contacts.
 * <p/>
 * Encrypted recordings are decrypted to a temporary file before playing or sharing.
 */
public class ItemSelectActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fixed eight-byte initialization vector, which matches the DES block size, wrapped in an
     * IvParameterSpec in onCreate. In CBC mode it must equal the one used when the recordings were
     * encrypted, or the output is wrong or fails its padding check.
     */
    private static byte[] iv = {(byte) 0xB2, 0x12, (byte) 0xD5, (byte) 0xB2, 0x44, 0x21, (byte) 0xC3, (byte) 0xC3};

    /**
     * The call being shown. It stays null when the position is not below the list size, and then
     * init fills no details and onClick ignores every click.
     */
    Call tempItemList;

    SharedPreferences shared;

    SharedPreferences.Editor editor;

    /**
     * Set true when a decrypted copy has just been handed to a chooser, so onUserLeaveHint keeps
     * the cache file while the other app reads it. onResume clears it only when a call is loaded.
     */
    boolean pauseflag;

    /**
     * outpath is assigned only in the play and share branches that decrypt. Until then the delete
     * paths build "null/123456789.mp3", which does not exist, so nothing is removed. Inapp holds
     * Global.pro_version and is compared with "no" to pick the mode.
     */
    private String outpath, Inapp;

    private int pos;

    /**
     * Fixed base name, so every decryption overwrites the same file, <cacheDir>/123456789.mp3, and
     * the cleanup code knows its path without extra state.
     */
    private String FileNameTemp="123456789";

    /**
     * Stays null when no key is stored or the cipher cannot be created. It is left uninitialized
     * if init rejects the key or the IV. decrypt reads the recording through it.
     */
    private Cipher dcipher;

    /**
     * Inbox list indexed by pos. It is reloaded after a favorite toggle so that onResume picks up
     * the updated object.
     */
    private ArrayList<Call> calls;

    private TextView tvnumber;

    DBManager dbManager;

    /**
     * Default value for the "ad" lookup in onCreate, so a missing entry counts from 0.
     */
    int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The configuration must be initialized before getInstance is used. The theme has to be
        // set before super.onCreate and setContentView so the layout inflates with it. Values 0 to
        // 4 map to AppTheme through AppTheme5, and any other value leaves the manifest theme.
        ConfigurationManager.Init(this);

        if(ConfigurationManager.getInstance().getTheme()==0) {
            this.setTheme(R.style.AppTheme);
            Log.e("defult","sefult"+ConfigurationManager.getInstance().getTheme());
        }else if(ConfigurationManager.getInstance().getTheme()==1){
            Log.e("defult","sefult"+ConfigurationManager.getInstance().getTheme());
            this.setTheme(R.style.AppTheme2);
        }
        else if(ConfigurationManager.getInstance().getTheme()==2){
            Log.e("defult","sefult"+ConfigurationManager.getInstance().getTheme());
            this.setTheme(R.style.AppTheme3);
        }

        else if(ConfigurationManager.getInstance().getTheme()==3){
            Log.e("defult","sefult"+ConfigurationManager.getInstance().getTheme());
            this.setTheme(R.style.AppTheme4);
        }

        else if(ConfigurationManager.getInstance().getTheme()==4){
            Log.e("defult","sefult"+ConfigurationManager.getInstance().getTheme());
            this.setTheme(R.style.AppTheme5);


        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemselect);

        // The "inapp" preferences hold the "ad" counter, "share_count" and the Base64 "key" used
        // below.
        shared = getSharedPreferences("inapp", Context.MODE_PRIVATE);

        editor= shared.edit();

        Inapp= Global.pro_version;

        toolbar();


        // The field is never assigned before this point in a new activity, so the database is
        // initialized on every create.
        if (dbManager == null) {
            DBManager.initializeDB(ItemSelectActivity.this);
            dbManager = DBManager.getInstance();
        }


        calls = dbManager.getInboxCalls();
        final Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the extra is absent, which selects the first call.
        pos = bundle.getInt("position");

        // An out-of-range position leaves tempItemList null instead of throwing.
        if (pos < calls.size()) {
            tempItemList = calls.get(pos);
        }
        init();



        // The counter rises once per onCreate. For example, a stored 2 becomes 3, and the next
        // back press in the "no" mode resets it to 0.
        int countad = shared.getInt("ad", count);

        Log.e("item select on create",""+ countad);

        editor.putInt("ad", countad + 1);

        editor.apply();

        Log.e("item select on create",""+shared.getInt("ad", count));

        String keystring = shared.getString("key", "no");

        // "no" is the default for a missing key, and then no cipher is built.
        if (!keystring.matches("no")) {

            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);




            try {

                dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

                // The stored string is decoded into the raw key bytes. A DES key spec needs eight
                // bytes, and all decoded bytes are passed to SecretKeySpec.
                byte[] encodedKey = Base64.decode(keystring, Base64.DEFAULT);

                try {

                    // Failures here and at getInstance are only printed, so the activity still
                    // opens. Decryption then runs with a null or uninitialized cipher.
                    dcipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encodedKey, 0, encodedKey.length, "DES"), paramSpec);

                } catch (InvalidKeyException | InvalidAlgorithmParameterException e2) {
                    e2.printStackTrace();
                }

            } catch (NoSuchAlgorithmException | NoSuchPaddingException e2) {
                e2.printStackTrace();
            }


        }

        if (tempItemList != null) {
            Log.e("itemselect", " path " + tempItemList.getFilePath());
        }
    }

    /**
     * Streams the input through a CipherInputStream in 1024-byte chunks, and the padding is
     * stripped when the stream ends. For example, a 4096-byte encrypted file yields between 4088
     * and 4095 bytes. All three streams are closed only on success; an IOException is printed and
     * the output may be partial.
     */
    private void decrypt(InputStream is, OutputStream os) {
        try {

            // Bytes read from in will be decrypted
            byte[] buf = new byte[1024];
            CipherInputStream cis = new CipherInputStream(is, dcipher);
            int numRead;
            // read returns -1 at the end of the stream, which ends the loop. Counts of 0 simply
            // repeat the read.
            while ((numRead = cis.read(buf)) >= 0) {
                os.write(buf, 0, numRead);
            }
            cis.close();
            is.close();
            os.close();
        } catch (IOException e) {
            System.out.println("I/O Error:" + e.getMessage());
        }

    }

    protected void showInterstitial() {


    }



    /**
     * Shows the up arrow. onOptionsItemSelected routes it to onBackPressed, so it gets the same
     * cleanup as the back key.
     */
    private void toolbar()
    {

        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes the displayed name, for example after the user added the number via the contacts
     * app. This text has no leading space, unlike the formatted text from init.
     */
    @Override
    protected void onResume() {
        super.onResume();



        if (tempItemList != null) {

            String contactName = getContactName(tempItemList.getIncomingNumber());
            if (contactName != null) {
                tvnumber.setText(contactName);

            }

            Log.e("onresume","onresume");
            pauseflag=false;
        }


        // Re-reads the call from the possibly reloaded list so a toggled favorite flag stays
        // current.
        if (pos < calls.size()) {
            tempItemList = calls.get(pos);
        }

    }

    /**
     * Binds the detail views, registers this activity as the listener on each of the eight action
     * rows, and fills the details when a call is loaded. Each view is null-checked so a layout
     * without it does not crash.
     */
    private void init() {

        tvnumber = (TextView) findViewById(R.id.tvnumber);
        TextView TvCalldate = (TextView) findViewById(R.id.TvCalldate);
        TextView TvCalltype = (TextView) findViewById(R.id.TvCalltype);
        TextView TvtimeElapsed = (TextView) findViewById(R.id.TvtimeElapsed);
        ImageView IvuserIcon = (ImageView) findViewById(R.id.imageView1);
        ImageView IvPhoneStatus = (ImageView) findViewById(R.id.IvPhoneStatus);


        RelativeLayout rlplay = (RelativeLayout) findViewById(R.id.rlplay);
        RelativeLayout rlsave = (RelativeLayout) findViewById(R.id.rlsave);
        RelativeLayout rlEditCallNotes = (RelativeLayout) findViewById(R.id.rlEditCallNotes);
        RelativeLayout rlDelete = (RelativeLayout) findViewById(R.id.rlDelete);
        RelativeLayout rlShare = (RelativeLayout) findViewById(R.id.rlShare);
        RelativeLayout rlCall = (RelativeLayout) findViewById(R.id.rlCall);
        RelativeLayout rlContactHistory = (RelativeLayout) findViewById(R.id.rlContactHistory);
        RelativeLayout rlAddtocontact = (RelativeLayout) findViewById(R.id.rlAddtocontact);


        if (rlplay != null) {
            rlplay.setOnClickListener(this);
        }

        if (rlsave != null) {

            rlsave.setOnClickListener(this);

        }

        if (rlEditCallNotes != null) {
            rlEditCallNotes.setOnClickListener(this);
        }

        if (rlDelete != null) {
            rlDelete.setOnClickListener(this);
        }

        if (rlShare != null) {
            rlShare.setOnClickListener(this);
        }

        if (rlCall != null) {
            rlCall.setOnClickListener(this);
        }

        if (rlContactHistory != null) {
            rlContactHistory.setOnClickListener(this);
        }

        if (rlAddtocontact != null) {
            rlAddtocontact.setOnClickListener(this);
        }

        Log.e("posItemselectr", "" + pos);
        if (tempItemList != null) {
            if (TvCalldate != null) {
                // The date is shown with the full weekday, day, month name, two-digit year and
                // 12-hour time with AM/PM, in US formatting.
                TvCalldate.setText(new SimpleDateFormat("EEEE dd-MMMM-yy hh.mm.ss a ", Locale.US).format(tempItemList.getDate()));
            }

            // Any type other than INCOMING is shown as an outgoing call.
            if (tempItemList.getType().getType() == CallType.INCOMING.getType()) {
                if (IvPhoneStatus != null) {
                    IvPhoneStatus.setImageResource(R.drawable.incoming);
                }
                if (TvCalltype != null) {
                    TvCalltype.setText(getString(R.string.incomingcall));
                }
            } else {
                if (IvPhoneStatus != null) {
                    IvPhoneStatus.setImageResource(R.drawable.outgoing);
                }
                if (TvCalltype != null) {
                    TvCalltype.setText(getString(R.string.outgoingcalls));
                }
            }

            // The photo is null for numbers not in the contacts, and then the default icon matches
            // the theme: blue, red, yellow or cyan for 1 to 4, and green otherwise.
            InputStream photo = getContactPhoto(tempItemList.getIncomingNumber());
            if (IvuserIcon != null) {
                if (photo != null) {
                    IvuserIcon.setImageBitmap(BitmapFactory.decodeStream(photo));
                } else {

                    if(ConfigurationManager.getInstance().getTheme()==1) {

                        IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_blue);

                    }

                    else if(ConfigurationManager.getInstance().getTheme()==2) {

                        IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_red);

                    }
                    else if(ConfigurationManager.getInstance().getTheme()==3) {

                        IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_yellow);

                    }
                    else if(ConfigurationManager.getInstance().getTheme()==4) {

                        IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_cyan);

                    }
                    else
                    IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_green);
                }
            }


            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" hh.mm.ss ", Locale.US);

            Date currentdate = new Date();

            String calltime = simpleDateFormat.format(tempItemList.getDate());

            String hoursstring = simpleDateFormat.format(tempItemList.getDate());

            // Milliseconds since the call, split into days, hours and minutes. A call 26 hours ago
            // gives elapsedDays 1 and shows only the clock time. A call 90 minutes ago gives 0
            // days, 1 hour and 30 minutes and shows "1 hours ago" with the time. A call 45 minutes
            // ago shows "45 minutes ago".
            long different = currentdate.getTime() - tempItemList.getDate().getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;

            if (TvtimeElapsed != null) {
                if (elapsedDays >= 1 || elapsedHours > 24) {

                    // The empty first argument makes each text start with a space.
                    TvtimeElapsed.setText(String.format("%s %s", "", calltime));
                } else if (elapsedHours < 1) {
                    TvtimeElapsed.setText(String.format("%s %s minutes ago", "", elapsedMinutes));
                } else {
                    TvtimeElapsed.setText(String.format("%s %s hours ago, %s", "", elapsedHours, hoursstring));
                }
            }




            // A known contact shows the name and hides the add-to-contact row. An unknown number
            // shows the raw number and makes the row visible.
            String contactName = getContactName(tempItemList.getIncomingNumber());
            if (contactName != null) {

                if(getSupportActionBar()!=null) {
                    getSupportActionBar().setTitle(getString(R.string.Calldetails));
                }
                tvnumber.setText(String.format("%s %s", "", contactName));


                if (rlAddtocontact != null)
                    rlAddtocontact.setVisibility(View.GONE);

            } else {
                if(getSupportActionBar()!=null) {
                    getSupportActionBar().setTitle(getString(R.string.Calldetails));
                }
                tvnumber.setText(String.format("%s %s", "", tempItemList.getIncomingNumber()));


                if (rlAddtocontact != null)
                    rlAddtocontact.setVisibility(View.VISIBLE);

            }
        }
    }


    /**
     * Looks up the number through PhoneLookup's filter URI and returns the display name of the
     * first row. It returns null when there is no cursor, no match, or any error while reading.
     */
    private String getContactName(String phoneNumber) {
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cur = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cur == null) {
            return null;
        }
        String contactName = null;
        try {
            if (cur.moveToFirst()) {
                contactName = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cur.close();
            return contactName;
        } catch (Throwable th) {
            cur.close();
        }
        return null;
    }

    /**
     * Calls getContactName first, so a contact photo costs two lookups. When the ID query returns
     * no row, contactId stays 0 and the photo lookup runs for ID 0.
     */
    private InputStream getContactPhoto(String phoneNumber) {
        InputStream photo = null;
        if (getContactName(phoneNumber) != null) {
            ContentResolver cr = getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cur = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cur == null) {
                return null;
            }
            long contactId = 0;
            try {
                if (cur.moveToFirst()) {
                    contactId = cur.getLong(cur.getColumnIndex(ContactsContract.PhoneLookup._ID));
                }
                cur.close();
                photo = getContactPhoto(contactId);
            } catch (Throwable th) {
                cur.close();
            }
        }
        return photo;
    }

    /**
     * Reads the PHOTO blob from the contact's photo directory and wraps its bytes in a stream. It
     * returns null when there is no cursor, no row, or a null blob.
     */
    private InputStream getContactPhoto(long contactId) {
        InputStream photoStream = null;
        Cursor cur = getContentResolver().query(Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY), new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cur == null) {
            return null;
        }
        try {
            if (cur.moveToFirst()) {
                byte[] data = cur.getBlob(0);
                if (data != null) {
                    photoStream = new ByteArrayInputStream(data);
                }
            }
            cur.close();
            return photoStream;
        } finally {
            cur.close();
        }
    }

    @Override
    public void onClick(View v) {
        // No action runs without a loaded call.
        if (tempItemList != null) {

            if (v.getId() == R.id.rlplay) {

                // The read permission flag lets the chosen player open the content URI.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                File file = new File(tempItemList.getFilePath());

                if (!file.exists()) {

                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.mediaPlayingFileError), Toast.LENGTH_LONG).show();
                } else {

                    // In the "no" mode every recording is decrypted whatever its extension.
                    // Otherwise only ".dat" files are decrypted, and other files are offered
                    // directly.
                    if (Inapp.matches("no")) {

                        outpath = getCacheDir().getAbsolutePath();

                        try {

                            // A FileNotFoundException is only printed, and the chooser still opens
                            // with whatever the cache file currently holds.
                            decrypt(new FileInputStream(tempItemList.getFilePath()),
                                    new FileOutputStream(new File(outpath +"/"+ FileNameTemp +".mp3")));



                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        File f = new File(outpath +"/"+ FileNameTemp +".mp3");

                        // Keeps the cache file when onUserLeaveHint fires as the chooser opens.
                        pauseflag = true;

                        viewIntent.setDataAndType(Utilities.getContentUri(this, f), "audio/*");

                        startActivity(Intent.createChooser(viewIntent, getString(R.string.Complete_action_using)));

                    } else

                    if (file.getName().endsWith(".dat")) {

                        outpath = getCacheDir().getAbsolutePath();


                        try {

                            decrypt(new FileInputStream(tempItemList.getFilePath()),
                                    new FileOutputStream(new File(outpath +"/"+ FileNameTemp +".mp3")));


                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }


                        File f = new File(outpath +"/"+ FileNameTemp +".mp3");

                        pauseflag = true;

                        viewIntent.setDataAndType(Utilities.getContentUri(this, f), "audio/*");

                        startActivity(Intent.createChooser(viewIntent, getString(R.string.Complete_action_using)));

                    } else {

                        viewIntent.setDataAndType(Utilities.getContentUri(this, file), "audio/*");

                        startActivity(Intent.createChooser(viewIntent, getString(R.string.Complete_action_using)));
                    }
                }

            } else if (v.getId() == R.id.rlsave) {

                final ContentValues cv = new ContentValues();

                // Flips the flag in memory, writes only the "Favorite" column, then reloads the
                // list so onResume reads the saved state.
                tempItemList.setFavorite(!tempItemList.getFavorite());

                cv.put("Favorite", tempItemList.getFavorite());

                Log.e("Favrit", "" + tempItemList.getFavorite());

                dbManager.updateCall(tempItemList.getId(), cv);

                calls = dbManager.getInboxCalls();

                Toast.makeText(getApplicationContext(), R.string.CallSaved, Toast.LENGTH_LONG).show();
            } else if (v.getId() == R.id.rlEditCallNotes) {

                Intent editNoteIntent = new Intent(ItemSelectActivity.this, EditNoteActivity.class);

                // The ID travels as a string, and "save" is sent empty.
                editNoteIntent.putExtra("id", "" + tempItemList.getId());
                editNoteIntent.putExtra("save", "");

                startActivity(editNoteIntent);

            } else if (v.getId() == R.id.rlDelete) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ItemSelectActivity.this);
                // The dialog cannot be dismissed outside its buttons. On confirm, the row is
                // deleted by ID only if the list is non-empty, then this screen finishes and
                // MainActivity starts.
                alertDialogBuilder.setMessage(getString(R.string.onalrtdelete)).setCancelable(false).setPositiveButton(getString(R.string.postive),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (calls.size() > 0) {
                                    dbManager.deleteCall(tempItemList.getId());
                                }


                                finish();

                                startActivity(new Intent(ItemSelectActivity.this, MainActivity.class));
                            }
                        }).setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            } else if (v.getId() == R.id.rlShare) {

                // Re-reads the mode on each share.
                Inapp= Global.pro_version;

                // The count defaults to 1 and rises after each share in the "no" mode, so 100
                // shares are allowed. Stored values 1 to 100 pass, the 100th share stores 101, and
                // later attempts show the warning.
                int Sharecount = shared.getInt("share_count",1);
                File file = new File(tempItemList.getFilePath());

                if (!file.exists()) {

                    Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.mediaPlayingFileError), Toast.LENGTH_LONG).show();

                } else {

                    if (Inapp.matches("no")) {

                        if(Sharecount>100) {

                            Toast.makeText(this,getString(R.string.ShareWarning),Toast.LENGTH_SHORT).show();

                        }
                        else {

                        outpath = getCacheDir().getAbsolutePath();


                        try {

                            decrypt(new FileInputStream(tempItemList.getFilePath()),
                                    new FileOutputStream(new File(outpath +"/"+ FileNameTemp +".mp3")));

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        pauseflag = true;

                        // Points to the same file as the concatenated path used by decrypt and the
                        // cleanup code.
                        Uri uri = Utilities.getContentUri(this, new File(outpath, FileNameTemp + ".mp3"));

                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.setType("audio/*");

                        share.putExtra(Intent.EXTRA_STREAM, uri);

                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(share, getString(R.string.ShareSoundFile)));

                            editor.putInt("share_count",Sharecount+1);

                            editor.commit();
                    }
                    } else if (tempItemList.getFilePath().endsWith(".dat")) {


                            outpath = getCacheDir().getAbsolutePath();


                        try {

                            // Same decryption path as the "no" mode, but without the share limit
                            // or counter update.
                            decrypt(new FileInputStream(tempItemList.getFilePath()),
                                    new FileOutputStream(new File(outpath +"/"+ FileNameTemp +".mp3")));

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        pauseflag = true;

                        Uri uri = Utilities.getContentUri(this, new File(outpath, FileNameTemp + ".mp3"));

                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.setType("audio/*");

                        share.putExtra(Intent.EXTRA_STREAM, uri);

                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(share, getString(R.string.ShareSoundFile)));


                    } else {

                        Uri uri = Utilities.getContentUri(this, new File(tempItemList.getFilePath()));

                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.setType("audio/*");

                        share.putExtra(Intent.EXTRA_STREAM, uri);

                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(share, getString(R.string.ShareSoundFile)));
                    }
                }


            } else if (v.getId() == R.id.rlCall) {

                try {

                    // ACTION_CALL dials immediately without showing the dialer. Only
                    // ActivityNotFoundException is caught here.
                    Intent my_callIntent = new Intent(Intent.ACTION_CALL);

                    my_callIntent.setData(Uri.parse("tel:" + tempItemList.getIncomingNumber()));

                    startActivity(my_callIntent);

                } catch (ActivityNotFoundException e) {


                    Toast.makeText(getApplicationContext(), "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (v.getId() == R.id.rlContactHistory) {



                // HistoryActivity receives the number as a string extra.
                Intent Callhistory = new Intent(this, HistoryActivity.class);

                Callhistory.putExtra("number", "" + tempItemList.getIncomingNumber());
                startActivity(Callhistory);
            } else if (v.getId() == R.id.rlAddtocontact) {

                // Opens the contacts app's insert screen prefilled with the number. onResume then
                // shows the new name on return.
                Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
                addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "" + tempItemList.getIncomingNumber());
                startActivity(addContactIntent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onUserLeaveHint() {
        // Deletes the cache file when the user leaves the app, except right after play or share.
        // In that case pauseflag is true until onResume, so the receiving app can still read the
        // file.
        if (!pauseflag) {

            Log.e("userhint ", "userhint");

            super.onUserLeaveHint();

            File file = new File(outpath +"/"+ FileNameTemp +".mp3");

            if (file.exists())
                Log.e("file deleted value", " " + file.delete());
        }
    }

    /**
     * Deletes the temporary decrypted file and goes back to the main screen.
     */
    @Override
    public void onBackPressed() {

        File file = new File(outpath +"/"+ FileNameTemp +".mp3");

        if (file.exists())
            Log.e("file deleted value", " " + file.delete());

        // finish only schedules closing, so the rest of this method still runs.
        finish();

        // In the "no" mode, the "ad" counter is reset to 0 only when it is exactly 3. In the other
        // mode it keeps rising without a reset here. Both branches start MainActivity.
        int countback = shared.getInt("ad",0);


        Log.e("item select back",""+countback);


        if (countback == 3 && Inapp.matches("no")) {

            editor.putInt("ad", 0);
            editor.commit();

            showInterstitial();
            startActivity(new Intent(ItemSelectActivity.this, MainActivity.class));

        } else {
            startActivity(new Intent(ItemSelectActivity.this, MainActivity.class));
        }



    }


}
