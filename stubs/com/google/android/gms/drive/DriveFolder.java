// Stand-in for Google Play services (Drive), used because the real library is not available
// here. A folder on this machine: createFile writes the contents to a file named by the title
// (a file of the same title is replaced); no network.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DriveFolder {

    public static final class DriveFileResult {

        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client,
                                                     MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        Drive.checkConnected(client);
        int code = Status.SUCCESS;
        dir.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(dir, changeSet.getTitle()));
            try {
                out.write(contents.toByteArray());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            code = Status.INTERNAL_ERROR;
        }
        return new PendingResult<>(new DriveFileResult(new Status(code)));
    }
}
