/*
 * Static app-wide strings: an AdMob ad unit id and the pro_version flag that HelpActivity checks.
 */
package garvera.com.callrecorderpro.activities;

import android.app.Application;

public class Global extends Application
{

    public static String admob_interstial_ad_unit = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static String pro_version = "yes";
}
