/*
 * Uploads call recordings to Drive off the main thread and reports the result on it.
 * doInBackground walks the calls and skips those without a readable file. For each remaining file
 * it calls upload, which blocks on every Drive request with await. A read error skips only that
 * call, while an IllegalStateException ends the loop. onPostExecute then logs the count and shows
 * a toast on the main thread.
 */
package garvera.com.callrecorderpro.GoogleDrive;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.dbmodels.Call;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Uploads the recording of each given call to the root folder of Google Drive and returns how
 * many files were uploaded.
 */
public class GoogleDriveUploadFile extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "GoogleDriveUploadFile";
    private static final String MIME_TYPE = "audio/*";

    private final Context context;
    private final GoogleApiClient client;
    private final ArrayList<Call> calls;

    public GoogleDriveUploadFile(Context context, GoogleApiClient client, ArrayList<Call> calls) {
        this.context = context;
        this.client = client;
        this.calls = calls;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Counts only the files that Drive confirmed; skipped and failed calls leave it unchanged,
        // so an empty list yields 0.
        int uploaded = 0;
        for (Call call : calls) {
            // Calls without a recording on this device are skipped.
            if (call.getFilePath() == null) {
                continue;
            }
            File file = new File(call.getFilePath());
            // isFile is false for a missing path or for a directory, so such calls are skipped
            // without any log entry.
            if (!file.isFile()) {
                continue;
            }

            try {
                if (upload(file)) {
                    uploaded++;
                } else {
                    Log.e(TAG, "upload failed " + file.getName());
                }
            } catch (IOException e) {
                Log.e(TAG, "cannot read " + file.getPath(), e);
            } catch (IllegalStateException e) {
                // The client is not connected, so no later upload can succeed either.
                Log.e(TAG, "upload stopped", e);
                break;
            }
        }
        return uploaded;
    }

    /**
     * Copies the file into new Drive contents and creates it in the root folder under its own
     * name. Returns whether Drive stored it.
     */
    private boolean upload(File file) throws IOException {
        // await blocks this worker thread until Drive answers, which is why the whole upload runs
        // in doInBackground.
        DriveApi.DriveContentsResult contentsResult =
                Drive.DriveApi.newDriveContents(client).await();
        if (!contentsResult.getStatus().isSuccess()) {
            return false;
        }
        DriveContents contents = contentsResult.getDriveContents();

        OutputStream out = contents.getOutputStream();
        // Only the local file stream is closed here; the Drive contents written through out are
        // handed to createFile below.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1, writing only the bytes actually read,
            // so the last partial chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }

        // The Drive file takes the local file name and a generic audio MIME type.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(file.getName())
                .setMimeType(MIME_TYPE)
                .build();
        DriveFolder.DriveFileResult fileResult = Drive.DriveApi.getRootFolder(client)
                .createFile(client, changeSet, contents).await();
        return fileResult.getStatus().isSuccess();
    }

    @Override
    protected void onPostExecute(Integer uploaded) {
        Log.e(TAG, "uploaded " + uploaded + " file(s)");
        // The toast text is the same whatever the count, even 0; the count itself appears only in
        // the log.
        Toast.makeText(context, context.getString(R.string.upload_done),
                Toast.LENGTH_LONG).show();
    }
}
