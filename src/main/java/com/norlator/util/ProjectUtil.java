/*
 * Finds the nearest ancestor directory of a file that contains a .project entry, searching upward
 * from the file's parent; the String overload wraps the path in a File first.
 */
package com.norlator.util;

import java.io.File;

public class ProjectUtil {

    public static File resolveProjectDir(final File file) {
        final File directParent = file.getParentFile();
        File directory = directParent;
        while (directory != null) {
            if (new File(directory, ".project").exists()) {
                return directory;
            }
            directory = directory.getParentFile();
        }
        // no enclosing project found, fall back to the direct parent
        return directParent;
    }

    public static File resolveProjectDir(final String file) {
        return resolveProjectDir(new File(file));
    }

}
