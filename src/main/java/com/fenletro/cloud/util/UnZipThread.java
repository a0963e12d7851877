/*
 * Worker thread that walks a zip's entries, recreating folders and copying each file under the
 * output path. It then reports how many files it wrote, along with the version string it was
 * given, on this same thread.
 */
package com.fenletro.cloud.util;

import com.fenletro.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip into a folder, then tells the callback how many files it held.
 */
public class UnZipThread extends Thread {

    public interface UnZipCallBack {
        void unZipCompleted(int fileSum, String version);
    }

    private final String mZipPath;
    private final String mOutPath;
    private final String mVersion;
    private final UnZipCallBack mCallBack;

    public UnZipThread(String zipPath, String outPath, String version, UnZipCallBack callBack) {
        mZipPath = zipPath;
        mOutPath = outPath;
        mVersion = version;
        mCallBack = callBack;
    }

    @Override
    public void run() {
        // Only file entries are counted: folder entries are created but not counted, so a zip with
        // fileInfo.txt and js/app.js gives 2.
        int fileSum = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(mZipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(mOutPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A zip may list a file without a separate entry for its folder, so the parent
                // folders are created first.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, not at the
                    // end of the whole zip, so this loop copies exactly one file.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                fileSum++;
            }
        } catch (IOException e) {
            MLog.e("unzip " + mZipPath + ": " + e.getMessage());
            // After an IOException only a log line is written, and unZipCompleted is not called.
            return;
        }
        // mVersion is passed through unchanged from the constructor.
        mCallBack.unZipCompleted(fileSum, mVersion);
    }
}
