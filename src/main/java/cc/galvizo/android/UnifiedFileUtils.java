/*
 * Two static file helpers: rename a file by path, returning false on empty paths, a missing source
 * or any exception, and close a Closeable while swallowing any exception from close.
 */
package cc.galvizo.android;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;

public abstract class UnifiedFileUtils {

    public static boolean renameFile(String oldFilePath, String newFilePath) {
        boolean renameResult = false;

        try {
            if(TextUtils.isEmpty(oldFilePath) || TextUtils.isEmpty(newFilePath)) {
                return false;
            }

            File oldFile = new File(oldFilePath);
            File newFile = new File(newFilePath);

            // A missing source file leaves the result false without attempting the rename.
            if (oldFile.exists()) {
                renameResult = oldFile.renameTo(newFile);
            }
        } catch (Exception e) {
            LogUtils.e("UnifiedFileUtils renameFile error: " + e.getMessage());
        }

        return renameResult;
    }


    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }

    }
}
