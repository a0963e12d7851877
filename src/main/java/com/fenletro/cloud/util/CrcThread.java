/*
 * Background thread that streams a file through CRC32 in 8 KB chunks and then gives the final
 * value to a callback, which runs on this worker thread rather than the main thread.
 */
package com.fenletro.cloud.util;

import com.fenletro.util.MLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Works out a file's CRC32, then tells the callback.
 */
public class CrcThread extends Thread {

    public interface CrcCallBack {
        void onCrcCompleted(long crc);
    }

    private final String mPath;
    private final CrcCallBack mCallBack;

    public CrcThread(String path, CrcCallBack callBack) {
        mPath = path;
        mCallBack = callBack;
    }

    @Override
    public void run() {
        CRC32 crc = new CRC32();
        // try-with-resources closes the stream, and after an IOException only a log line is
        // written, so onCrcCompleted is never called.
        try (InputStream in = new FileInputStream(mPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                crc.update(buffer, 0, len);
            }
        } catch (IOException e) {
            MLog.e("crc " + mPath + ": " + e.getMessage());
            return;
        }
        // getValue returns the unsigned 32-bit checksum as a non-negative long.
        mCallBack.onCrcCompleted(crc.getValue());
    }
}
