package garvera.com.callrecorderpro.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class Utilities {

    /**
     * Formats a duration in milliseconds as hours, minutes and seconds, e.g. 3725000 as "01:02:05".
     */
    public static String ConvertMilisecondsToHMS(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * A content URI that another app may read once granted, for a file in the folders that
     * res/xml/file_paths.xml shares, through the FileProvider the manifest declares.
     */
    public static Uri getContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
