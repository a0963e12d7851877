/*
 * Resolves a storage folder named by a caller-given string and stores, reads, checks and deletes
 * ".PNG" images in it. The folder lives on mounted external storage if present, then on the fixed
 * sdcard2 or emmc paths, then under a base path fixed at construction. There are two lazily
 * created singletons: one based on the app cache directory and one on a caller-given path. Every
 * per-file method goes through getStorageDirectory, so each call creates the folder if it is
 * missing. saveBitmap also posts the saved file's path on EventBus under the tag
 * "scan_Media_File".
 */
package com.fenletro.cloud.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.fenletro.cloud.bean.SubEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.simple.eventbus.EventBus;

/**
 * Function:文件操作类
 */
public class FileUtils {
    /**
     * Fallback base directory, used only when external storage is not mounted and neither the
     * sdcard2 nor the emmc path reports space.
     */
    private String mDatePath;

    /**
     * 文件后缀
     */
    private final String SUFFIX = ".PNG";
    /**
     * Each getInstance overload has its own instance, created once; it keeps the cache path or
     * directory of its first call, and later arguments are ignored.
     */
    private static FileUtils mInstance;
    private static FileUtils mInstanceVideo;

    private FileUtils(Context context) {
        mDatePath = context.getCacheDir().getPath();
    }


    private FileUtils(Context context,String mDatepath) {
        mDatePath = mDatepath;
    }

    public static FileUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FileUtils.class) {
                if (mInstance == null) {
                    mInstance = new FileUtils(context);
                }
            }
        }
        return mInstance;
    }
    /**
     * The context argument is unused by the constructor this overload calls; only mDatePath from
     * the first call matters.
     */
    public static FileUtils getInstance(Context context,String mDatePath) {
        if (mInstanceVideo == null) {
            synchronized (FileUtils.class) {
                if (mInstanceVideo == null) {
                    mInstanceVideo = new FileUtils(context,mDatePath);
                }
            }
        }
        return mInstanceVideo;
    }
    /**
     * 获取sdcard2 的容量
     */
    public static long getSdcard2StorageTotalSpace() {
        String sdcard2Directory = getSdcard2StorageDirectory();
        File f = new File(sdcard2Directory);
        // The result is free space, block size times available blocks, e.g. 4096 x 1000 = 4096000
        // bytes; it is 0 when the path does not exist.
        long sdcard2Space = 0;
        if (!f.exists()) {
            sdcard2Space = 0;
        } else {
            // 取得sdcard2文件路径
            StatFs stat = new StatFs(sdcard2Directory);
            // 获取block的SIZE
            long blockSize = stat.getBlockSize();
            // 获取BLOCK数量
            long availableBlocks = stat.getAvailableBlocks();
            // 可使用的Sdcard2空间大小
            sdcard2Space = (blockSize * availableBlocks);
        }
        return sdcard2Space;
    }


    /**
     * 获取sdcard2 的路径
     */
    public static final String getSdcard2StorageDirectory() {
        return "/mnt/sdcard";
    }
    /**
     * 获取Emmc的容量
     */
    public static long getEmmcStorageTotalSpace() {
        String emmcDirectory = getEmmcStorageDirectory();
        File f = new File(emmcDirectory);
        // Block size times total block count, so unlike the sdcard2 figure this includes used
        // space; it is 0 when the path does not exist.
        long emmcSpace = 0;
        if (!f.exists()) {
            emmcSpace = 0;
        } else {
            // 取得emmc文件路径
            StatFs stat = new StatFs(emmcDirectory);
            // 获取block的SIZE
            long blockSize = stat.getBlockSize();
            // 获取BLOCK数量
            long blockCount = stat.getBlockCount();
            // Emmc总空间大小
            emmcSpace = (blockSize * blockCount);
        }
        return emmcSpace;
    }

    /**
     * 获取emmc 的路径
     */
    public static final String getEmmcStorageDirectory() {
        return "/mnt/emmc";
    }
    /**
     * 获取文件夹路径，不存在时创建
     *
     * @param DateTime 文件夹名
     * @return 文件夹路径
     */
    public String getStorageDirectory(String DateTime) {
        // Order: external storage when mounted, then sdcard2, then emmc, then the constructor
        // path. sdcard2 and emmc are picked only when their space is above 0, that is when they exist.
        String mSdcardPath = Environment.getExternalStorageDirectory().getPath();

        String filePath = mDatePath + File.separator + DateTime;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            filePath = mSdcardPath + File.separator + DateTime;
        } else if (FileUtils.getSdcard2StorageTotalSpace() > 0) {
            filePath = FileUtils.getSdcard2StorageDirectory() + File.separator + DateTime;
        } else if(FileUtils.getEmmcStorageTotalSpace() > 0){
            filePath = FileUtils.getEmmcStorageDirectory() + File.separator + DateTime;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdir creates only the last level, so the parent must already exist; a failure is
            // not reported and the path is returned anyway.
            file.mkdir();
        }
        return filePath;
    }

    /**
     * 保存图片
     */
    public void saveBitmap(String datetime,String name, Bitmap bit) throws IOException {

        String storagePath = getStorageDirectory(datetime);
        File storageFile = new File(storagePath);
        if(!storageFile.exists()){
            storageFile.mkdir();
        }
        File file = new File(storagePath + File.separator + name +  SUFFIX);
        // createNewFile leaves an existing file in place, and the stream then truncates it, so an
        // image with the same name is overwritten.
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } finally {
            // Closing in finally releases the file even when compress throws; the event below is
            // posted only after a successful close.
            fos.close();
        }
        SubEvent s = new SubEvent(file.getPath());
        EventBus.getDefault().post(s, "scan_Media_File");
    }

    /**
     * 获取图片
     */
    public Bitmap getBitmap(String datetime, String name) {
        String path = getStorageDirectory(datetime) + File.separator + name + SUFFIX;
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 删除文件夹中的所有文件及文件夹本身
     */
    public void deleteFile(String datetime) {
        // Resolving the path creates the folder if it is missing, so deleting an absent folder
        // creates it and then removes it again.
        File dir = new File(getStorageDirectory(datetime));
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                // list returns null on an I/O error; in that case nothing is deleted, not even the
                // folder.
                if (children == null) {
                    return;
                }
                for (int i = 0; i < children.length; i++) {
                    // Only direct children are removed; a child folder that still has contents
                    // stays, and then dir.delete below fails as well, without any report.
                    new File(dir, children[i]).delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * 判断文件是否存在
     */
    public boolean isFileExist(String datetime, String name) {
        File file = new File(getStorageDirectory(datetime) + File.separator + name + SUFFIX);
        return file.exists();
    }

    /**
     * 获取文件大小
     */
    public long getFileSize(String datetime, String name) {
        File file = new File(getStorageDirectory(datetime) + File.separator + name + SUFFIX);
        // File.length returns 0 for a missing file, so a 0 result cannot tell a missing file from
        // an empty one.
        return file.length();
    }
}
