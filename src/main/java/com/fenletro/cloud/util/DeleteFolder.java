package com.fenletro.cloud.util;

import java.io.File;

public class DeleteFolder {

    /** Deletes a file, or a folder with all that it holds. */
    public static void DeleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFile(child);
            }
        }
        file.delete();
    }
}
