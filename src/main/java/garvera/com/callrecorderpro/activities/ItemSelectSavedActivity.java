/*
 * Shows the details of one saved call recording and lets the user play, share, delete, annotate,
 * call back or add the caller to contacts. onCreate applies the stored theme, loads the saved
 * calls from DBManager, picks the one at the "position" extra, fills the views through init and
 * prepares a DES decryption cipher from a key in the "inapp" preferences. Play and share decrypt
 * the recording into one temporary .mp3 in the cache directory and hand it to another app.
 * pauseflag, set before launching that app and cleared in onResume, decides whether
 * onUserLeaveHint deletes the temporary file; onBackPressed always deletes it.
 */
package garvera.com.callrecorderpro.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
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

public class ItemSelectSavedActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Base name of the single temporary decrypted file in the cache directory; every play or share
     * overwrites the same file, and the cleanup methods delete it by this name.
     */
    private String FileNameTemp = "123456789";
    /**
     * Copy of Global.pro_version; the value "no" selects the branches that always decrypt before
     * play or share and that apply the share limit and the "ad" counter. It is read again at the
     * start of every share.
     */
    private String Inapp;
    /**
     * Decryption cipher built in onCreate from the stored "key" preference; it stays null when
     * that preference is absent and holds "no".
     */
    private Cipher dcipher;
    /**
     * Default passed when reading the "ad" preference in onCreate, so on first use the counter
     * starts from 0 and is stored as 1.
     */
    int count = 0;
    /**
     * Preferences file "inapp", which holds the "ad" counter, the "share_count" counter and the
     * Base64 "key".
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;
    /**
     * Call shown by this screen; it stays null when the "position" extra is not below the number
     * of saved calls, and then init fills nothing and onClick ignores every tap.
     */
    Call tempItemList;
    DBManager dbManager;
    private ArrayList<Call> calls;
    /**
     * Index into calls taken from the "position" extra; delete and onResume both use it to find
     * the call again.
     */
    private int pos;
    private TextView tvnumber;
    /**
     * Eight-byte initialization vector for the DES/CBC decryption, matching DES's eight-byte block
     * size.
     */
    private static final byte[] iv = {(byte) 0xB2, 0x12, (byte) 0xD5, (byte) 0xB2, 0x44, 0x21, (byte) 0xC3, (byte) 0xC3};
    /**
     * True after a decrypted copy has been handed to another app, so leaving for that app does not
     * delete the file it is about to read.
     */
    boolean pauseflag;
    /**
     * Cache directory path, set only when a recording is decrypted; the cleanup methods rebuild
     * the temporary file path from it.
     */
    private String outpath;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ConfigurationManager must be initialised before getInstance is used, and the theme is
        // set before super.onCreate and setContentView so it applies to the inflated layout. Theme
        // values 0 to 4 map to AppTheme through AppTheme5; any other value leaves the theme
        // unchanged.
        ConfigurationManager.Init(this);
        if (ConfigurationManager.getInstance().getTheme() == 0) {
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itemselect);
        shared = getSharedPreferences("inapp", Context.MODE_PRIVATE);
        editor = shared.edit();
        Inapp = Global.pro_version;

        toolbar();
        // dbManager is never set before this point, so the database is always initialised here
        // before the saved calls are read.
        if (dbManager == null) {
            DBManager.initializeDB(this);
            dbManager = DBManager.getInstance();

        }
        calls = dbManager.getSavedCalls();

        Bundle extras = getIntent().getExtras();

        pos = extras.getInt("position");
        // An out-of-range position leaves tempItemList null instead of throwing; init and onClick
        // both check for null.
        if (pos < calls.size()) {
            tempItemList = calls.get(pos);
        }

        init();




        // Counts how many times this screen has been opened. Example: a stored value of 2 becomes
        // 3, and onBackPressed then resets it to 0 and calls showInterstitial when the stored
        // value is "no".
        int countad = shared.getInt("ad", count);
        editor.putInt("ad", countad + 1);
        editor.apply();

        String keystring = shared.getString("key", "no");

        // Only a stored key builds the cipher. The key is decoded from Base64 and used with the
        // fixed IV in decrypt mode; algorithm, padding, key or IV errors are printed and leave
        // dcipher either null or uninitialised.
        if (!keystring.matches("no")) {
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

            try {
                dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                byte[] encodedKey = Base64.decode(keystring, Base64.DEFAULT);
                try {
                    dcipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encodedKey, 0, encodedKey.length, "DES"), paramSpec);
                } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                e.printStackTrace();
            }

        }
        if (tempItemList != null) {
            Log.e("itemselect", " path " + tempItemList.getFilePath());
        }
    }

    /**
     * Shows the up arrow in the action bar; onOptionsItemSelected sends its taps to onBackPressed.
     */
    private void toolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Routing the home button through onBackPressed makes the up arrow also delete the temporary
     * file, update the "ad" counter and open MainActivity.
     */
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
     * Refreshes the displayed name on return, since the user may have added the caller as a
     * contact through the add-to-contact button. Clearing pauseflag here means a later leave hint
     * deletes the temporary file again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tempItemList != null) {
            String contactName = getContactName(tempItemList.getIncomingNumber());


            if (contactName != null) {

                // Unlike init, this sets the bare contact name without the leading space that
                // init's format string adds.
                tvnumber.setText(contactName);
            }
            pauseflag = false;
        }
        if (pos < calls.size()) {
            tempItemList = calls.get(pos);
        }

    }

    /**
     * Finds the views, hides the save row, registers this activity as click listener for the seven
     * action rows, and when a call is selected fills in its date, direction, photo, elapsed time
     * and name. Each view is null-checked, so a layout without one of these ids is still accepted,
     * except tvnumber, which is used without a check.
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

        if (rlsave != null) {
            rlsave.setVisibility(View.GONE);
        }

        if (rlplay != null) rlplay.setOnClickListener(this);
        if (rlEditCallNotes != null) rlEditCallNotes.setOnClickListener(this);
        if (rlDelete != null) rlDelete.setOnClickListener(this);
        if (rlShare != null) rlShare.setOnClickListener(this);
        if (rlCall != null) rlCall.setOnClickListener(this);
        if (rlContactHistory != null) rlContactHistory.setOnClickListener(this);
        if (rlAddtocontact != null) rlAddtocontact.setOnClickListener(this);

        Log.e("posItemselectr", "" + pos);
        if (tempItemList != null) {
            // Reads the same element of calls again into a local variable that shadows the field
            // for the rest of this block.
            Call tempItemList = calls.get(pos);


            if (TvCalldate != null) {
                TvCalldate.setText(String.format("%s %s", "", new SimpleDateFormat("EEEE dd-MMMM-yy hh.mm.ss a ", Locale.US).format(tempItemList.getDate())));
            }


            // Only CallType.INCOMING gets the incoming icon and label; every other type is shown
            // as outgoing.
            if (tempItemList.getType().getType() == CallType.INCOMING.getType()) {
                if (IvPhoneStatus != null) IvPhoneStatus.setImageResource(R.drawable.incoming);

                if (TvCalltype != null) {
                    TvCalltype.setText(getString(R.string.incomingcall));
                }
            } else {
                if (IvPhoneStatus != null) IvPhoneStatus.setImageResource(R.drawable.outgoing);

                if (TvCalltype != null) {
                    TvCalltype.setText(getString(R.string.outgoingcalls));
                }
            }
            // A contact photo is used when one exists; otherwise the default picture is chosen by
            // theme, with theme 0 and any unlisted value getting the green one.
            InputStream photo = getContactPhoto(tempItemList.getIncomingNumber());
            if (IvuserIcon != null) {
                if (photo != null) {
                    IvuserIcon.setImageBitmap(BitmapFactory.decodeStream(photo));
                } else if (ConfigurationManager.getInstance().getTheme() == 1) {
                    IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_blue);
                } else if (ConfigurationManager.getInstance().getTheme() == 2) {
                    IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_red);
                } else if (ConfigurationManager.getInstance().getTheme() == 3) {
                    IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_yellow);
                } else if (ConfigurationManager.getInstance().getTheme() == 4) {
                    IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_cyan);
                } else IvuserIcon.setImageResource(R.drawable.ic_default_contact_photo_green);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" hh.mm.ss ", Locale.US);

            Date currentdate = new Date();
            String calltime = simpleDateFormat.format(tempItemList.getDate());
            String hoursstring = simpleDateFormat.format(tempItemList.getDate());

            //in milliseconds
            long diff = currentdate.getTime() - tempItemList.getDate().getTime();

            long diffMinutes = diff / (60 * 1000);
            long diffHours = diff / (60 * 60 * 1000);
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (TvtimeElapsed != null) {
                if (diffDays >= 1 || diffHours > 24) {
                    TvtimeElapsed.setText(String.format("%s %s", "", calltime));
                } else {
                    if (diffHours < 1) {
                        TvtimeElapsed.setText(String.format("%s %s %s %s", "", diffMinutes, getString(R.string.minutes), getString(R.string.ago)));
                    } else {

                        TvtimeElapsed.setText(String.format("%s %s %s %s, %s", "", diffHours, getString(R.string.hours), getString(R.string.ago), hoursstring));
                    }
                }
            }


            String contactName = getContactName(tempItemList.getIncomingNumber());


            // A number that matches a contact shows the contact name and hides the add-to-contact
            // row; an unknown number shows the raw number and offers that row.
            if (contactName != null) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.Calldetails));
                if (rlAddtocontact != null) rlAddtocontact.setVisibility(View.GONE);
                tvnumber.setText(String.format("%s %s", "", contactName));
            } else {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.Calldetails));
                tvnumber.setText(String.format("%s %s", "", tempItemList.getIncomingNumber()));

                if (rlAddtocontact != null) rlAddtocontact.setVisibility(View.VISIBLE);
            }


        }

    }

    /**
     * Streams the input through dcipher in 1024-byte chunks into the output until read returns -1,
     * then closes the cipher stream and both given streams. An IOException is printed to standard
     * output and is not passed to the caller, so callers cannot tell whether the output is
     * complete.
     */
    private void decrypt(InputStream is, OutputStream os) {
        try {

            byte[] buf = new byte[1024];
            // bytes at this stream are first decoded
            CipherInputStream cis = new CipherInputStream(is, dcipher);
            int numRead = 0;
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

    /**
     * Looks the number up through ContactsContract.PhoneLookup and returns the display name of the
     * first match. The result is null when there is no match, when the provider returns no cursor,
     * or when reading the row throws.
     */
    private String getContactName(String phoneNumber) {
        String contactName = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        // query phone number database for querying
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // now retrieve the person's name
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                }
                cursor.close();
            } catch (Throwable e) {
                cursor.close();
                contactName = null;
            }
        }


        // return the contact name if found
        return contactName;
    }

    /**
     * Checks first that the number belongs to a contact, then queries the same lookup for the
     * contact _ID and loads that contact's photo. If the lookup row has disappeared between the
     * two queries, contactid stays 0 and the photo query uses id 0. Any exception while reading
     * leaves the result null.
     */
    private InputStream getContactPhoto(String phoneNumber) {
        InputStream ins = null;
        // get the contactname
        String name = getContactName(phoneNumber);
        // if found
        if (name != null) {
            long contactid = 0;
            // Create query

            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            // run query
            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            // get contactid
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        contactid = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    }
                    cursor.close();
                    ins = getContactPhoto(contactid);
                } catch (Throwable e) {
                    cursor.close();
                }
            }
        }
        // return photoinputsteam
        return ins;
    }

    /**
     * Reads the PHOTO column of the first row in the contact's photo directory and wraps the bytes
     * in a ByteArrayInputStream; the result is null when there is no row or the blob is null. The
     * finally block closes the cursor on both paths.
     */
    private InputStream getContactPhoto(long contactid) {
        InputStream stream = null;
        // Create query for contact photo
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        // Perform the query
        Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        // Get the photo stream
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        stream = new ByteArrayInputStream(data);
                    }
                }
                cursor.close();
            } finally {
                cursor.close();
            }
        }
        return stream;
    }

    /**
     * Handles taps on the action rows, and every action uses the call selected in onCreate. Play
     * and share first check that the recording file exists and show an error toast otherwise.
     */
    @Override
    public void onClick(View v) {
        if (tempItemList != null) {
            if (v.getId() == R.id.rlplay) {
                // The read-URI grant lets the receiving player open the content Uri that
                // Utilities.getContentUri builds from the file.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                File file = new File(tempItemList.getFilePath());
                if (!file.exists()) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.mediaPlayingFileError), Toast.LENGTH_LONG).show();
                } else {
                    // When the stored value is "no" the recording is always decrypted before
                    // playback; otherwise only files named with ".dat" are decrypted and any other
                    // file is handed over as it is.
                    if (Inapp.matches("no")) {
                        outpath = getCacheDir().getAbsolutePath();

                        try {
                            decrypt(new FileInputStream(tempItemList.getFilePath()), new FileOutputStream(new File(outpath + "/" + FileNameTemp + ".mp3")));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        File f = new File(outpath + "/" + FileNameTemp + ".mp3");


                        // Set before startActivity so that leaving for the chosen player does not
                        // trigger the deletion in onUserLeaveHint.
                        pauseflag = true;

                        viewIntent.setDataAndType(Utilities.getContentUri(this, f), "audio/*");


                        startActivity(Intent.createChooser(viewIntent, getString(R.string.Complete_action_using)));
                    } else {
                        if (file.getName().endsWith(".dat")) {
                            outpath = getCacheDir().getAbsolutePath();

                            try {
                                decrypt(new FileInputStream(tempItemList.getFilePath()), new FileOutputStream(new File(outpath + "/" + FileNameTemp + ".mp3")));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            File f = new File(outpath + "/" + FileNameTemp + ".mp3");

                            pauseflag = true;

                            viewIntent.setDataAndType(Utilities.getContentUri(this, f), "audio/*");
                            startActivity(Intent.createChooser(viewIntent, getString(R.string.Complete_action_using)));
                        } else {
                            viewIntent.setDataAndType(Utilities.getContentUri(this, file), "audio/*");
                            startActivity(Intent.createChooser(viewIntent, getString(R.string.Complete_action_using)));
                        }
                    }
                }
            } else if (v.getId() == R.id.rlEditCallNotes) {

                Intent editNoteIntent = new Intent(this, EditNoteActivity.class);

                // The id is sent as a String, and "save" set to "edit" is the value passed to
                // EditNoteActivity for an existing call.
                editNoteIntent.putExtra("id", "" + tempItemList.getId());
                editNoteIntent.putExtra("save", "edit");
                startActivity(editNoteIntent);

            } else if (v.getId() == R.id.rlDelete) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ItemSelectSavedActivity.this);
                alertDialogBuilder.setMessage(getString(R.string.onalrtdelete)).setCancelable(false).setPositiveButton(getString(R.string.postive), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes by the id of the call at pos, and only after the user confirms.
                        // The screen then closes and MainActivity starts so the list is shown
                        // again.
                        if (calls.size() > 0) {
                            dbManager.deleteCall(calls.get(pos).getId());
                        }
                        finish();
                        startActivity(new Intent(ItemSelectSavedActivity.this, MainActivity.class));
                    }
                }).setNegativeButton(getString(R.string.negative), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();


            } else if (v.getId() == R.id.rlShare) {


                Inapp = Global.pro_version;
                // Number of shares already made, stored with a default of 1. Example: the first
                // share reads 1 and writes 2; once the stored value reaches 101, later shares only
                // show the warning when Inapp is "no".
                int Sharecount = shared.getInt("share_count", 1);
                File file = new File(tempItemList.getFilePath());
                if (!file.exists()) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.mediaPlayingFileError), Toast.LENGTH_LONG).show();
                } else {


                    if (Inapp.matches("no")) {

                        if (Sharecount > 100) {

                            Toast.makeText(this, getString(R.string.ShareWarning), Toast.LENGTH_SHORT).show();
                        } else {

                            // The decrypted copy goes to the same temporary file as playback, so a
                            // share replaces any copy left from an earlier play.
                            outpath = getCacheDir().getAbsolutePath();

                            try {
                                decrypt(new FileInputStream(tempItemList.getFilePath()), new FileOutputStream(new File(outpath + "/" + FileNameTemp + ".mp3")));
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


                            editor.putInt("share_count", Sharecount + 1);
                            // commit writes the new count synchronously, so a following share
                            // reads the updated value.
                            editor.commit();
                        }
                    } else {

                        // For other values of Inapp there is no share limit; ".dat" recordings are
                        // decrypted into the temporary file and other files are shared directly.
                        if (tempItemList.getFilePath().endsWith(".dat")) {
                            outpath = getCacheDir().getAbsolutePath();

                            try {
                                decrypt(new FileInputStream(tempItemList.getFilePath()), new FileOutputStream(new File(outpath + "/" + FileNameTemp + ".mp3")));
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
                }
            } else if (v.getId() == R.id.rlCall) {
                // Only ActivityNotFoundException is caught here, and it is reported in a toast
                // together with its message.
                try {
                    Intent my_callIntent = new Intent(Intent.ACTION_CALL);
                    my_callIntent.setData(Uri.parse("tel:" + tempItemList.getIncomingNumber()));
                    startActivity(my_callIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Error in your phone call" + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            } else if (v.getId() == R.id.rlContactHistory) {
                Intent Callhistory = new Intent(this, HistorySavedActivity.class);
                // The number is passed as a String so HistorySavedActivity can list the saved
                // calls for this caller.
                Callhistory.putExtra("number", "" + tempItemList.getIncomingNumber());

                startActivity(Callhistory);
            } else if (v.getId() == R.id.rlAddtocontact) {

                // Opens the system insert-contact screen with the phone field pre-filled; onResume
                // then shows the new name on return.
                Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
                addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "" + tempItemList.getIncomingNumber());

                startActivity(addContactIntent);
            }
        }

    }

    /**
     * Deletes the temporary decrypted file, then closes this screen and opens MainActivity. finish
     * only marks the activity for closing, so the code after it still runs. When the "ad" counter
     * reads exactly 3 and Inapp is "no", the counter is reset to 0 and showInterstitial is called
     * before MainActivity starts.
     */
    @Override
    public void onBackPressed() {
        File file = new File(outpath + "/" + FileNameTemp + ".mp3");
        if (file.exists()) {
            Log.e("file deleted value", " " + file.delete());
        }
        finish();


        int countback = shared.getInt("ad", 0);
        Log.e("item select back", "" + countback);

        if (countback == 3 && Inapp.matches("no")) {
            editor.putInt("ad", 0);

            editor.commit();
            showInterstitial();
            startActivity(new Intent(this, MainActivity.class));

        } else {
            startActivity(new Intent(this, MainActivity.class));

        }
    }

    /**
     * Called only from onBackPressed, after the "ad" counter has been reset.
     */
    protected void showInterstitial() {

    }

    /**
     * Runs when the user leaves for another app, for example with the home key. While pauseflag is
     * false the temporary decrypted file is deleted; after a play or share launch the flag is
     * true, so the file is kept for the receiving app until onResume clears the flag.
     */
    @Override
    protected void onUserLeaveHint() {

        if (!pauseflag) {
            Log.e("userhint ", "userhint");

            super.onUserLeaveHint();
            File file = new File(outpath + "/" + FileNameTemp + ".mp3");
            if (file.exists()) {
                Log.e("file deleted value", " " + file.delete());
            }

        }
    }
}
