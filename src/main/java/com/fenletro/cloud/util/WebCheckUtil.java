package com.fenletro.cloud.util;

public class WebCheckUtil {
    private static final WebCheckUtil INSTANCE = new WebCheckUtil();

    public static WebCheckUtil getInstance() {
        return INSTANCE;
    }

    /** Works out the file's CRC32 on a thread of its own. */
    public void checkCrc32(String path, CrcThread.CrcCallBack callBack) {
        new CrcThread(path, callBack).start();
    }
}
