package com.fenletro.cloud.bean;

/**
 * A web package on the server: its zip's size in bytes, CRC32 and version.
 */
public class WebZipFile {
    private final int fileSize;
    private final long checkSum;
    private final String version;

    public WebZipFile(int fileSize, long checkSum, String version) {
        this.fileSize = fileSize;
        this.checkSum = checkSum;
        this.version = version;
    }

    public int getFileSize() {
        return fileSize;
    }

    public long getCheckSum() {
        return checkSum;
    }

    public String getVersion() {
        return version;
    }
}
