package jsh.com.jshblog.utlis;

import android.util.Log;

import java.io.File;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Deletes the file if it is there; a missing file is not an error.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean deleted = file.delete();
        Log.d(TAG, "delete " + file.getAbsolutePath() + ": " + deleted);
        return deleted;
    }
}
