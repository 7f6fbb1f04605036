package garvera.com.callrecorderpro;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.FileProvider;

import garvera.com.callrecorderpro.dbmanager.DBManager;
import garvera.com.callrecorderpro.dbmodels.CallType;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

/**
 * Calls stored the way the recording service stores them, for the tests.
 */
public class TestData {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * FileProvider keeps the folders it hands out in a static cache that outlives one test, while
     * each test's app has folders of its own; this clears it.
     */
    public static void forgetFileProviderFolders() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static DBManager db() {
        DBManager.initializeDB(context());
        return DBManager.getInstance();
    }

    /**
     * Stores a call of the given age with a recording file holding the given bytes, and marks it
     * saved when asked. Returns its id.
     */
    public static long addCall(String number, String name, CallType type, long ageMillis, boolean saved, byte[] recording) throws IOException {
        File file = new File(context().getFilesDir(), "rec_" + number + "_" + ageMillis + ".m4a");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(recording);
        }
        long id = db().insertCall(number, name, type, new Date(System.currentTimeMillis() - ageMillis), 65000, file.getAbsolutePath());
        if (saved) {
            ContentValues values = new ContentValues();
            values.put("Favorite", true);
            db().updateCall(id, values);
        }
        return id;
    }
}
