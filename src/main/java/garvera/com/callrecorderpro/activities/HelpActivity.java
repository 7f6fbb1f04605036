/*
 * Shows the help screen under the saved theme, counts each opening in the "help" preference and
 * sends both text links to PreferencesActivity. Leaving by the up arrow or the back key finishes
 * it and starts MainActivity. The back path also resets the counter when it has reached 3 and
 * Global.pro_version is "no".
 */
package garvera.com.callrecorderpro.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import garvera.com.callrecorderpro.R;

public class HelpActivity extends AppCompatActivity {


    SharedPreferences shared;
    SharedPreferences.Editor editor;
    /**
     * Default used when "help" has not been stored yet.
     */
    int count=0;
    private String Inapp;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
        setContentView(R.layout.activity_help);

        shared = getSharedPreferences("inapp", Context.MODE_PRIVATE);
        editor = shared.edit();
        Inapp= Global.pro_version;
        if (getSupportActionBar() != null) {


            getSupportActionBar().setTitle(getString(R.string.help));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Each creation adds one to the stored count: the first opening stores 1 and the third
        // stores 3.
        int countad=shared.getInt("help", count);

        Log.e("item select on create","" + countad);
        editor.putInt("help",countad+1);
        editor.apply();

        Log.e("item select on create","" +shared.getInt("ad", count));


        TextView tv1 = (TextView) findViewById(R.id.tv1);
        TextView tv2 = (TextView) findViewById(R.id.tv2);


        // findViewById returns null when the layout has no such id, so the checks skip a missing
        // view instead of crashing.
        if(tv1!=null) {
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                    startActivity(new Intent(HelpActivity.this,PreferencesActivity.class));
                }
            });
        }



        if(tv2!=null){
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    startActivity(new Intent(HelpActivity.this,PreferencesActivity.class));
                }
            });

        }


    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow leaves without touching the counter, so only the back key can reset it.
            case android.R.id.home:


                finish();
                startActivity(new Intent(this, MainActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    protected void showInterstitial() {

    }



    /**
     * Reads the counter after onCreate's increment. On the third opening it is 3, and with
     * pro_version "no" it is set back to 0 with commit, a synchronous write. Any other count,
     * including counts above 3, is left as it is. Both branches start MainActivity.
     */
    @Override
    public void onBackPressed() {

        finish();
        int countback=shared.getInt("help", 0);
Log.e("item select back","" +countback);
        if (countback==3 && Inapp.matches("no") )
        {
            editor.putInt("help", 0);
            editor.commit();

            showInterstitial();
            startActivity(new Intent(this, MainActivity.class));
        }else {

            startActivity(new Intent(this, MainActivity.class));
        }



    }
}
