// Stand-in for the file helper of the login SDK's secure core (LOLa), which no registry serves.
package com.lanretix.android.lola.secure;

import java.io.File;

final class FileUtil {
    private FileUtil() {
    }

    /** Deletes a file, or a directory with everything under it. */
    static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
