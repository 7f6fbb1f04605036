/*
 * Lets the user edit the title and body of the note stored with one call row, then writes the text
 * back through DBManager and returns to MainActivity. onCreate applies the saved theme and reads
 * the "id" and "save" extras, and init fills both EditText fields from dbManager.getEditNote.
 * Leaving through the up arrow or the back key runs the same save logic. A "save" extra of "edit"
 * saves and leaves at once. Otherwise the notes default mode from ConfigurationManager chooses
 * between asking in a dialog, saving and flipping the favorite flag, or saving only.
 */
package garvera.com.callrecorderpro.activities;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.Call;

import java.util.ArrayList;

/**
 * tempid and tag are set once in onCreate and read by every save path. call is a scratch object
 * that carries the edited text and the favorite flag into ContentValues.
 */
public class EditNoteActivity extends AppCompatActivity {

    private Long tempid;
    String tempbody;
    /**
     * Replaced in onCreate by the "save" extra, which must be present, because tag is tested with
     * matches in onCreate and on every exit.
     */
    private String tag = "";
    SharedPreferences shared;

    private EditText Ettitle;
    private EditText EtNoteBody;
    private String trmptitle;
    private DBManager dbManager = null;
    /**
     * Static, so once set it is shared by every instance of this activity, and the null check in
     * onCreate fills it only the first time.
     */
    private static ConfigurationManager configurationManager = null;
    /**
     * Created empty in onCreate and not taken from the row that init loads, so its favorite flag
     * starts from Call's own default.
     */
    private Call call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate and setContentView inflate any views, so
        // the configuration is loaded first. Values 0 to 4 select AppTheme through AppTheme5, and
        // any other value keeps the default theme.
        ConfigurationManager.Init(this);
        if(ConfigurationManager.getInstance().getTheme()==0) {
            setTheme(R.style.AppTheme);
            Log.e("defult","sefult"+ ConfigurationManager.getInstance().getTheme());

        }
        else if (ConfigurationManager.getInstance().getTheme()==1) {
            Log.e("defult","sefult"+ ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme2);
        }else  if (ConfigurationManager.getInstance().getTheme()==2) {
            Log.e("defult","sefult"+ ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme3);
        }

        else if (ConfigurationManager.getInstance().getTheme()==3) {
            Log.e("defult","sefult"+ ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme4);
        }else if (ConfigurationManager.getInstance().getTheme()==4) {
            Log.e("defult","sefult"+ ConfigurationManager.getInstance().getTheme());
            setTheme(R.style.AppTheme5);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editnote);
        shared = getSharedPreferences("inapp",Context.MODE_PRIVATE);
        toolbar();
        Intent intent = getIntent();
        String idString = intent.getExtras().getString("id");
        tag = intent.getExtras().getString("save");

        // "id" must hold a decimal long, so "42" gives 42. Long.parseLong throws
        // NumberFormatException for anything else, and getExtras() must not be null.
        tempid = Long.parseLong(idString);
        // dbManager is an instance field that starts out null, so this block runs on each
        // onCreate, with this activity as the context.
        if (dbManager == null) {

            DBManager.initializeDB(this);
            dbManager = DBManager.getInstance();
        }

        //Initialize configuration manager instance if it is null.
        if (configurationManager == null) {
            ConfigurationManager.Init(this);
            configurationManager = ConfigurationManager.getInstance();
        }

        call = new Call();
        init();
        // An empty "save" extra cancels this app's notification with id 1234.
        if(tag.matches("")){
            NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(1234);
        }

    }

    /**
     * Must run after setContentView, because it looks up both EditText views, and after dbManager
     * is set. Only the first row returned for tempid is used. An empty list leaves both fields
     * blank, and a later save still writes whatever the user typed.
     */
    private void init() {

        Ettitle = (EditText) findViewById(R.id.Ettitle);
        EtNoteBody = (EditText) findViewById(R.id.EtNoteBody);
        ArrayList<Call> calls = dbManager.getEditNote(tempid);
        if(calls.size()>0) {
            Call tempCall = calls.get(0);

            Ettitle.setText(tempCall.getNoteTitle());
            EtNoteBody.setText(tempCall.getNoteBody());

        }

    }


    /**
     * The up arrow enabled in toolbar arrives as android.R.id.home and always reports the item as
     * handled. When the tag is not "edit" and the notes mode is not 0, 1 or 2, nothing is saved
     * and the activity stays open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // matches is a regular-expression test over the whole string, so only exactly
                // "edit" takes this branch.
                if(tag.matches("edit")){
                    trmptitle=Ettitle.getText().toString();
                    tempbody=EtNoteBody.getText().toString();
                    call.setNoteTitle(trmptitle);
                    call.setNoteBody(tempbody);
                    ContentValues values = new ContentValues();
                    values.put("NoteTitle",call.getNoteTitle());
                    values.put("NoteBody",call.getNoteBody());
                    // updateNote is given only the NoteTitle and NoteBody values, keyed by the id
                    // from the intent.
                    dbManager.updateNote(tempid, values);

                      // Every exit path in this class finishes this activity and then starts
                      // MainActivity.
                      finish();
                    startActivity(new Intent(this, MainActivity.class));
                }else{

                    // Mode 0 asks first. The buttons do the saving later, so the method returns
                    // true while the dialog is still showing.
                    if(ConfigurationManager.getInstance().getNotesDefultMode()==0){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setTitle(getString(R.string.Save));

                        // setCancelable(false) stops the back key and outside touches from
                        // dismissing the dialog, so the only way out is one of its two buttons,
                        // and each of them saves and leaves.
                        alertDialogBuilder
                                .setMessage(getString(R.string.editnotetitle))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.postive),new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        trmptitle=Ettitle.getText().toString();
                                        tempbody=EtNoteBody.getText().toString();
                                        call.setNoteTitle(trmptitle);
                                        call.setNoteBody(tempbody);
                                        ContentValues values = new ContentValues();
                                        values.put("NoteTitle",call.getNoteTitle());
                                        values.put("NoteBody",call.getNoteBody());
                                        dbManager.updateNote(tempid, values);

                                        ContentValues values1 = new ContentValues();
                                        // The flag is negated from the value held in call, not
                                        // read from the database, and is written as a Boolean into
                                        // the "Favorite" column by a separate updateCall after the
                                        // note text is saved.
                                        call.setFavorite(!call.getFavorite());
                                        values1.put("Favorite",call.getFavorite());
                                        Log.e("Favrit","" + call.getFavorite());
                                        dbManager.updateCall(tempid, values1);

                                        finish();
                                        startActivity(new Intent(EditNoteActivity.this,MainActivity.class));
                                    }
                                })
                                .setNegativeButton(getString(R.string.negative),new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // Cancelling only closes the dialog. The text is still
                                        // read and saved below, so this button differs from the
                                        // positive one only in leaving the favorite flag alone.
                                        dialog.cancel();
                                        trmptitle=Ettitle.getText().toString();
                                        tempbody=EtNoteBody.getText().toString();
                                        call.setNoteTitle(trmptitle);
                                        call.setNoteBody(tempbody);
                                        ContentValues values = new ContentValues();
                                        values.put("NoteTitle",call.getNoteTitle());
                                        values.put("NoteBody",call.getNoteBody());
                                        dbManager.updateNote(tempid, values);

                                        finish();
                                        startActivity(new Intent(EditNoteActivity.this, MainActivity.class));
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    }
                    // Mode 1 saves without asking and flips the favorite flag, the same two writes
                    // as the dialog's positive button.
                    if(ConfigurationManager.getInstance().getNotesDefultMode()==1){
                        trmptitle=Ettitle.getText().toString();
                        tempbody=EtNoteBody.getText().toString();
                        call.setNoteTitle(trmptitle);
                        call.setNoteBody(tempbody);
                        ContentValues values = new ContentValues();
                        values.put("NoteTitle",call.getNoteTitle());
                        values.put("NoteBody",call.getNoteBody());
                        dbManager.updateNote(tempid, values);
                        ContentValues values1 = new ContentValues();
                        call.setFavorite(!call.getFavorite());
                        values1.put("Favorite",call.getFavorite());
                        Log.e("Favrit","" + call.getFavorite());
                        dbManager.updateCall(tempid, values1);
                        finish();
                        startActivity(new Intent(this, MainActivity.class));

                    }
                    // Mode 2 saves the text only, the same write as the dialog's negative button.
                    if(ConfigurationManager.getInstance().getNotesDefultMode()==2){
                        trmptitle=Ettitle.getText().toString();
                        tempbody=EtNoteBody.getText().toString();
                        call.setNoteTitle(trmptitle);
                        call.setNoteBody(tempbody);
                        ContentValues values = new ContentValues();
                        values.put("NoteTitle",call.getNoteTitle());
                        values.put("NoteBody",call.getNoteBody());
                        dbManager.updateNote(tempid, values);
                        finish();
                        startActivity(new Intent(this, MainActivity.class));
                    }

                }

                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * getSupportActionBar is null when the theme gives no action bar, so the title and up arrow
     * are set only when one exists.
     */
    private void toolbar() {


        if (getSupportActionBar() != null) {


            getSupportActionBar().setTitle(getString(R.string.EditNote));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }


    /**
     * Mirrors the android.R.id.home case of onOptionsItemSelected step for step.
     * super.onBackPressed is never called, so the back key does nothing when the tag is not "edit"
     * and the mode is outside 0 to 2.
     */
    @Override
    public void onBackPressed() {


        if(tag.matches("edit")){
            trmptitle=Ettitle.getText().toString();
            tempbody=EtNoteBody.getText().toString();
            call.setNoteTitle(trmptitle);
            call.setNoteBody(tempbody);
            ContentValues values = new ContentValues();
            values.put("NoteTitle",call.getNoteTitle());
            values.put("NoteBody",call.getNoteBody());
            dbManager.updateNote(tempid, values);

            finish();
            startActivity(new Intent(this, MainActivity.class));
        }else {

            if(ConfigurationManager.getInstance().getNotesDefultMode()==0){
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.Save));

                alertDialogBuilder
                        .setMessage(getString(R.string.editnotetitle))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.postive),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                trmptitle=Ettitle.getText().toString();
                                tempbody=EtNoteBody.getText().toString();
                                call.setNoteTitle(trmptitle);
                                call.setNoteBody(tempbody);
                                ContentValues values = new ContentValues();
                                values.put("NoteTitle",call.getNoteTitle());
                                values.put("NoteBody",call.getNoteBody());
                                dbManager.updateNote(tempid, values);

                                ContentValues values1 = new ContentValues();
                                call.setFavorite(!call.getFavorite());
                                values1.put("Favorite",call.getFavorite());
                                Log.e("Favrit","" + call.getFavorite());
                                dbManager.updateCall(tempid, values1);
                                finish();

                                startActivity(new Intent(EditNoteActivity.this,MainActivity.class));
                            }
                        })
                        .setNegativeButton(getString(R.string.negative),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                trmptitle=Ettitle.getText().toString();
                                tempbody=EtNoteBody.getText().toString();
                                call.setNoteTitle(trmptitle);
                                call.setNoteBody(tempbody);
                                ContentValues values = new ContentValues();
                                values.put("NoteTitle",call.getNoteTitle());
                                values.put("NoteBody",call.getNoteBody());
                                dbManager.updateNote(tempid, values);
                                // Here dialog.cancel runs after the save rather than before it, as
                                // it does in the menu path; the values written are the same either
                                // way.
                                dialog.cancel();
                                finish();
                                startActivity(new Intent(EditNoteActivity.this, MainActivity.class));
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }if(ConfigurationManager.getInstance().getNotesDefultMode()==1){
                trmptitle=Ettitle.getText().toString();
                tempbody=EtNoteBody.getText().toString();
                call.setNoteTitle(trmptitle);
                call.setNoteBody(tempbody);
                ContentValues values = new ContentValues();
                values.put("NoteTitle",call.getNoteTitle());
                values.put("NoteBody",call.getNoteBody());
                dbManager.updateNote(tempid, values);
                ContentValues values1 = new ContentValues();
                call.setFavorite(!call.getFavorite());
                values1.put("Favorite",call.getFavorite());
                Log.e("Favrit","" + call.getFavorite());
                dbManager.updateCall(tempid, values1);
                finish();
                startActivity(new Intent(this, MainActivity.class));

            }if(ConfigurationManager.getInstance().getNotesDefultMode()==2){
                trmptitle=Ettitle.getText().toString();
                tempbody=EtNoteBody.getText().toString();
                call.setNoteTitle(trmptitle);
                call.setNoteBody(tempbody);
                ContentValues values = new ContentValues();
                values.put("NoteTitle",call.getNoteTitle());
                values.put("NoteBody",call.getNoteBody());
                dbManager.updateNote(tempid, values);
                finish();
                startActivity(new Intent(this, MainActivity.class));
            }



        }


    }

}
