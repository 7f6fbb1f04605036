// Stand-in for Google Play services (sign-in), used because the real library is not available
// here. A result that has a resolution signs in the stand-in's local account and connects the
// client that produced it, instead of opening Google's account picker.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    private final int errorCode;
    private final Runnable resolution;

    /** A failure that {@code resolution} fixes when {@link #startResolutionForResult} runs. */
    public ConnectionResult(int errorCode, Runnable resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Runs the resolution at once (no screen is shown, so no activity result follows). Does
     * nothing when there is no resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolution != null) {
            resolution.run();
        }
    }
}
