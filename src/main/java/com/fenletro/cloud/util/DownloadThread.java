/*
 * Worker thread that opens a URLConnection, copies the response body to a file in 8 KB chunks, and
 * then reports either the length the server declared or a failure. Both callbacks run on this
 * thread.
 */
package com.fenletro.cloud.util;

import com.fenletro.util.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into a file, then tells the callback.
 */
public class DownloadThread extends Thread {

    public interface DownloadCallback {
        void downloadCompleted(int connFileSize);

        void downloadFail();
    }

    private final URL mUrl;
    private final File mFile;
    private final DownloadCallback mCallback;

    public DownloadThread(URL url, File file, DownloadCallback callback) {
        mUrl = url;
        mFile = file;
        mCallback = callback;
    }

    @Override
    public void run() {
        int connFileSize;
        try {
            URLConnection conn = mUrl.openConnection();
            // getContentLength is -1 when the server sends no length, and it is this declared
            // value, not the number of bytes written, that reaches downloadCompleted.
            connFileSize = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(mFile)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            MLog.e("download " + mUrl + ": " + e.getMessage());
            mCallback.downloadFail();
            return;
        }
        mCallback.downloadCompleted(connFileSize);
    }
}
