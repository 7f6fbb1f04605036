package garvera.com.callrecorderpro.common;

import java.util.Locale;

public class Utilities {

    /**
     * Formats a duration in milliseconds as hours, minutes and seconds, e.g. 3725000 as "01:02:05".
     */
    public static String ConvertMilisecondsToHMS(long duration) {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
