// Stand-in for Google Play services (Drive), used because the real library is not available
// here. Hands out in-memory file contents and the local root folder (files/drive); no network.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class DriveApi {

    public static final class DriveContentsResult {

        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    DriveApi() {
    }

    /** New, empty contents for a file that createFile will store. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        Drive.checkConnected(client);
        return new PendingResult<>(new DriveContentsResult(new Status(Status.SUCCESS),
                new DriveContents()));
    }

    /** The folder files/drive of the client's app. */
    public DriveFolder getRootFolder(GoogleApiClient client) {
        Drive.checkConnected(client);
        return new DriveFolder(new File(client.getContext().getFilesDir(), "drive"));
    }
}
