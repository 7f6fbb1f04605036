/*
 * Encrypts a finished recording with a DES key kept in the "inapp" preferences and writes the
 * ciphertext beside it as a .dat file. It then deletes the original and points the call's FilePath
 * column at the new file. onCreate loads or creates the key and builds one cipher in encrypt mode.
 * Each start command reads the "path" and "callid" extras on a background task and hands the
 * streams to encrypt, which does the file and database work. The task then stops that start id.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import garvera.com.callrecorderpro.dbmanager.DBManager;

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

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptService extends Service {

    SecretKey key;
    /**
     * Fixed 8-byte CBC initialisation vector, the block size DES requires; being static, the same
     * vector is used for every file.
     */
    private static byte[] iv = {(byte) 0xB2,

            0x12, (byte) 0xD5, (byte) 0xB2, 0x44, 0x21, (byte) 0xC3, (byte) 0xC3};
    /**
     * Built once in onCreate and reused for each file. Closing the CipherOutputStream calls
     * doFinal, which returns the cipher to its initialised state for the next file.
     */
    private Cipher ecipher;
    private String filepath;
    private String tempfilepath;
    private long call_id;
    DBManager dbManager = null;
    SharedPreferences shared;

    private SharedPreferences.Editor edit;

    @Override
    public void onCreate() {
        super.onCreate();

        //Initialise the DB Manager instance for the database operation.
        if (dbManager == null) {
            DBManager.initializeDB(getApplicationContext());
            dbManager = DBManager.getInstance();
        }
        shared = getSharedPreferences("inapp", Context.MODE_PRIVATE);
        // getString returns the sentinel "no" when no key has been stored; otherwise it returns
        // the Base64 text saved below.
        String keystring = shared.getString("key", "no");


        edit = shared.edit();


        Log.e("oncreate", "oncreate ");

        if (keystring.matches("no")) {
            try {
                key = KeyGenerator.getInstance("DES").generateKey();
                Log.e("key", "key " + key);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String stringKeybase64 = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);

            // Persisting the key lets later creations of this service load it instead of
            // generating a new one.
            edit.putString("key", stringKeybase64);
            edit.apply();

            Log.e("stringKeybase64", "stringKeybase64 saved");

            // Use the freshly generated key right away
            keystring = stringKeybase64;
        }

        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
        try {
            ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

            // Decodes the stored Base64 text back to raw key bytes, and SecretKeySpec wraps all of
            // them as a DES key.
            byte[] encodedKey = Base64.decode(keystring, Base64.DEFAULT);

            try {
                ecipher.init(Cipher.ENCRYPT_MODE,
                        new SecretKeySpec(encodedKey, 0, encodedKey.length, "DES"),
                        paramSpec);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            }

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }

    }


    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        // The files are encrypted off the main thread, one start after another on the serial
        // executor, so the fields below belong to one recording at a time.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                filepath = intent.getStringExtra("path");
                call_id = Long.parseLong(intent.getStringExtra("callid"));
                Log.e("onStartCommand", "onStartCommand");
                Log.e("EncryptService", "EncryptService id " + filepath);

                // The extension is everything from the last dot, so "/x/rec.amr" gives ".amr",
                // tempfilepath "/x/rec" and output "/x/rec.dat". With no dot the token stays
                // empty, lastIndexOf("") returns the full length and the whole path is kept, so
                // "/x/rec" becomes "/x/rec.dat".
                String extentiontoken = "";
                if (filepath.contains(".")) {
                    int index = filepath.lastIndexOf(".");
                    extentiontoken = filepath.substring(index);
                }
                tempfilepath = filepath.substring(0, filepath.lastIndexOf(extentiontoken));
                Log.e("tempfilepath", "tempfilepath " + tempfilepath + "");

                try {
                    encrypt(new FileInputStream(filepath), new FileOutputStream(new File(tempfilepath + ".dat")));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so
                // queued recordings are still processed. It runs even when the input file could
                // not be opened.
                stopSelf(startId);
                return null;
            }
        }.execute();
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Streams the input through the shared cipher in 1024-byte chunks. Closing the
     * CipherOutputStream writes the final padded block. The original is deleted and FilePath is
     * set only after both streams close without error; an IOException skips both steps.
     */
    private void encrypt(InputStream is, OutputStream os) {


        byte[] buf = new byte[1024];

        os = new CipherOutputStream(os, ecipher);

        // read in the clear text and write to out to encrypt
        int numRead = 0;
        try {
            while ((numRead = is.read(buf)) >= 0) {
                os.write(buf, 0, numRead);
            }
            os.close();
            is.close();


            // The delete result is only logged; the database row is updated whether or not the
            // original was removed.
            boolean filedelete = new File(filepath).delete();
            Log.e("file deleted","file deleted" + filedelete);
            File f = new File(tempfilepath + ".dat");

            ContentValues values = new ContentValues();
            values.put("FilePath", f.getAbsolutePath());
            Log.e("FilePath","" + f.getAbsolutePath());
            dbManager.updateCall(call_id, values);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
