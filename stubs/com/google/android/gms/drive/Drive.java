// Stand-in for Google Play services (Drive), used because the real library is not available
// here. Nothing goes over the network: "uploaded" files are written to a folder under the app's
// own files, new File(context.getFilesDir(), "drive"), named by their title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope();
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }

    /** Every Drive operation needs a connected client, as with the real library. */
    static void checkConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
