/*
 * Manages a downloaded web resource package in four directories: a trim (staging) pair and a work
 * pair, each holding a zip and its unpacked files. downFile fetches a zip into the trim zip
 * directory and checks its size and CRC32 against the WebZipFile. It then unpacks it into the trim
 * file directory on a background thread and records version, size and checksum in shared
 * preferences. initWeb later moves the trim directories over the work ones and refreshes the
 * stored version code from fileInfo.txt, falling back to the bundled asset copy. onWebResourcesErr
 * rebuilds the trim files from the kept work zip, or clears state and asks for a new check; init
 * must run before any of these, since they all use the context and paths it sets.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.WebZipFile;
import com.fenletro.cloud.util.CrcThread;
import com.fenletro.cloud.util.DeleteFolder;
import com.fenletro.cloud.util.DownloadThread;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.util.UnZipThread;
import com.fenletro.cloud.util.WebCheckUtil;
import com.fenletro.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * data解包，更新，管理
 */
public class WebPackage {
    private static WebPackage instance = null;
    private DownloadThread downloadThread;
    /**
     * Keeps onWebResourcesErr from running twice at once; it is set on entry and cleared after the
     * unzip thread is started or the state is reset.
     */
    boolean isUnZipFolder = false;
    private Context context;
    /**
     * Each path ends with a separator, so file names such as fileInfo.txt are appended directly.
     */
    private String path_zip_trim;
    private String path_zip_work;
    private String path_file_trim;
    private String path_file_work;
    private WebPackage() {
    }

    /**
     * Creates the single shared instance on first use; synchronized so concurrent first calls get
     * the same object.
     */
    public static synchronized WebPackage getInstance() {
        if (instance == null) {
            instance = new WebPackage();
        }
        return instance;
    }

    /**
     * Builds all four directory paths under the directory FileUtils returns for local_web_path
     * within the app's files directory.
     */
    public void init(Context context,String local_web_path) {
        this.context = context;
        path_zip_trim = FileUtils.getInstance(context, this.context.getFilesDir().getPath())
                .getStorageDirectory(local_web_path) + File.separator + "Add_WebView_DownloadZip_Trim" + File.separator;
        path_zip_work = FileUtils.getInstance(context, this.context.getFilesDir().getPath())
                .getStorageDirectory(local_web_path) + File.separator + "Add_WebView_DownloadZip" + File.separator;
        path_file_trim = FileUtils.getInstance(context, this.context.getFilesDir().getPath())
                .getStorageDirectory(local_web_path) + File.separator + "Add_WebView_Trim" + File.separator;
        path_file_work = FileUtils.getInstance(context, this.context.getFilesDir().getPath())
                .getStorageDirectory(local_web_path) + File.separator + "Add_WebView" + File.separator;
    }

    /**
     * 下载Data.Zip
     */
    public void downFile(String url,final WebZipFile webZipFile) {
        // Starts from an empty trim zip directory, so only the new download is there when initWeb
        // renames it to the work zip directory, where onWebResourcesErr takes the first entry.
        File file = new File(path_zip_trim);
        MLog.e("file-path-->", path_zip_trim);
        if (file.exists()) {
            DeleteFolder.DeleteFile(file);
        }
        file.mkdirs();
        MLog.e("loadUrl-->", url);
        // The zip keeps the last URL path segment as its name, so a URL ending in /pkg/data.zip
        // gives data.zip.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        MLog.e("loadFileName-->", fileName);
        final String filepath = path_zip_trim + fileName;
        try {
            URL downloadUrl = new URL(url);
            final File fileZip = new File(filepath);
            downloadThread = new DownloadThread(downloadUrl, fileZip, new DownloadThread.DownloadCallback() {
                @Override
                public void downloadCompleted(int connFileSize) {
                    final String unZipPath = path_file_trim;
                    // CRC32 is computed on another thread after the download ends; the zip is
                    // unpacked only when both its byte length and CRC match the expected package,
                    // otherwise it is deleted.
                    WebCheckUtil.getInstance().checkCrc32(filepath, new CrcThread.CrcCallBack() {
                        @Override
                        public void onCrcCompleted(long crc) {
                            try {
                                if (new File(filepath).length() == webZipFile.getFileSize() && crc == webZipFile.getCheckSum()) {
                                    UnZipFolder(filepath, unZipPath, webZipFile.getVersion());
                                    // Size and checksum are saved as soon as unpacking starts, not
                                    // when it ends; onWebResourcesErr later compares the kept
                                    // zip's length with web_size.
                                    SharedPrefsUtils.setParam(context, "web_size", webZipFile.getFileSize());
                                    SharedPrefsUtils.setParam(context, "web_checksum", crc);
                                } else {
                                    fileZip.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void downloadFail() {
                    MLog.e("downloadFail--->");
                }
            });
            downloadThread.setName("Thread:" + 1);
            downloadThread.start();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            MLog.e("Exception" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 解压文件到data
     *
     * @param zipFileString name of ZIP-file.
     * @param outPathString path to be unzipped.
     * @throws Exception
     */
    public void UnZipFolder(String zipFileString, String outPathString, final String version) throws Exception {
        // Unpacking runs on its own thread, so this returns at once; callers such as downFile and
        // onWebResourcesErr learn the result only through the preferences the callback writes.
        UnZipThread unZipThread = new UnZipThread(zipFileString, outPathString,version,new UnZipThread.UnZipCallBack() {
            @Override
            public void unZipCompleted(int fileSum,String version) {
                // Records the trim version and marks the trim files present only if at least one
                // file was extracted; initWeb reads both to decide whether to promote them.
                SharedPrefsUtils.setParam(context, "web_trim_version", version);
                SharedPrefsUtils.setParam(context, "web_folderP_trim_exists", fileSum > 0);
            }
        });
        unZipThread.start();
    }


    /**
     * Seeds web_version and web_version_code from the bundled fileInfo.txt only while both stored
     * versions are "0"; a missing webVersion becomes "0" and a missing webVersionCode becomes "1".
     * If the asset cannot be read or parsed, only the version code is set, to "1".
     */
    public void initWebVersion() {
        String trimVersion = (String) SharedPrefsUtils.getParam(context, "web_trim_version");
        String webVersion = (String) SharedPrefsUtils.getParam(context, "web_version");
        JSONObject jsonObject = readFile(null);
        String webVersion_flie;
        if (jsonObject != null) {
            webVersion_flie = jsonObject.optString("webVersion");
            if ("0".equals(webVersion) && "0".equals(trimVersion)) {
                if (TextUtils.isEmpty(webVersion_flie)) {
                    webVersion_flie = "0";
                }
                SharedPrefsUtils.setParam(context, "web_version", webVersion_flie);
                String webVersionCode_flie = jsonObject.optString("webVersionCode");
                if (TextUtils.isEmpty(webVersionCode_flie)) {
                    webVersionCode_flie = "1";
                }
                SharedPrefsUtils.setParam(context, "web_version_code", webVersionCode_flie);
            }
        } else {
            webVersion_flie = "1";
            SharedPrefsUtils.setParam(context, "web_version_code", webVersion_flie);
        }
    }

    /**
     * Sets web_version_code from the given fileInfo.txt, or from the asset when the path is empty
     * or the file is absent; the default here is "2", unlike the "1" used by initWebVersion and
     * initWeb.
     */
    public void initWebVersionCode(String web_file_path) {
        String webVersionCode_flie;
        JSONObject jsonObject;
        if (TextUtils.isEmpty(web_file_path)) {
            jsonObject = readFile(null);
        } else {
            jsonObject = readFile(web_file_path);
        }
        if (jsonObject != null) {
            webVersionCode_flie = jsonObject.optString("webVersionCode");
            MLog.i("webVersion", webVersionCode_flie);
            if (TextUtils.isEmpty(webVersionCode_flie)) {
                webVersionCode_flie = "2";
            }
            SharedPrefsUtils.setParam(context, "web_version_code", webVersionCode_flie);
        } else {
            webVersionCode_flie = "2";
            SharedPrefsUtils.setParam(context, "web_version_code", webVersionCode_flie);
        }
    }


    /**
     * 读取fileInfo数据
     */
    public JSONObject readFile(String filePath) {
        // Starts empty so that a failed read leaves text that cannot be parsed, and the method
        // returns null.
        String result = "";
        try {
            InputStream in;
            // A non-empty path that does not exist falls back to the bundled asset copy without
            // any sign to the caller.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    in = new FileInputStream(file);
                } else {
                    in = context.getResources().getAssets().open("fileInfo.txt");//取出文本内容
                }
            } else {
                in = context.getResources().getAssets().open("fileInfo.txt");//取出文本内容
            }
            if (null == in) {
                return null;
            }
            // The buffer is sized from available() and filled with a single read, then decoded as
            // UTF-8.
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
        JSONObject jsonObject = null;
        // JSON errors are swallowed, so callers must handle a null result.
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    /**
     * Promotes a finished trim package to the working one, then refreshes web_version_code.
     */
    public void initWeb() {
        boolean isFileTrim = (boolean) SharedPrefsUtils.getParam(context, "web_folderP_trim_exists");
        String trimVersion = (String) SharedPrefsUtils.getParam(context, "web_trim_version");
        // The stored trim version is filtered with the non-digit pattern and parsed as a long;
        // promotion needs a value above zero, so a stored "0" blocks it.
        long trimVersionNumber = Long.valueOf(AgentUtils.StringFilterCustom("[^0-9]", String.valueOf(SharedPrefsUtils.getParam(context, "web_trim_version"))));
        File trim_zip = new File(path_zip_trim);
        File trim_file = new File(path_file_trim);
        File work_zip = new File(path_zip_work);
        File work_file = new File(path_file_work);
        // A completed trim download replaces the working package
        if (isFileTrim && trimVersionNumber > 0) {
            // The zip is moved separately from the unpacked files; web_version follows the zip
            // because onWebResourcesErr re-extracts that zip under web_version.
            if (trim_zip.exists()) {
                if (work_zip.exists()) {
                    DeleteFolder.DeleteFile(work_zip);
                }
                trim_zip.renameTo(work_zip);
                SharedPrefsUtils.setParam(context, "web_version", trimVersion);
            }
            // Delete then rename swaps the directory; the flags move from trim to work, and the
            // version code comes from the moved fileInfo.txt, defaulting to "1".
            if (trim_file.exists()) {
                if (work_file.exists()) {
                    DeleteFolder.DeleteFile(work_file);
                }
                trim_file.renameTo(work_file);
                SharedPrefsUtils.setParam(context, "web_folderP_trim_exists", false);
                SharedPrefsUtils.setParam(context, "web_folderP_exists", true);
                JSONObject jsonObject = readFile(path_file_work + "fileInfo.txt");
                if (jsonObject != null) {
                    String webVersionCode_flie = jsonObject.optString("webVersionCode");
                    MLog.i("webVersionCode_flie", webVersionCode_flie);
                    if (TextUtils.isEmpty(webVersionCode_flie)) {
                        webVersionCode_flie = "1";
                    }
                    SharedPrefsUtils.setParam(context, "web_version_code", webVersionCode_flie);
                }
            } else {
                if (work_file.exists()) {
                    // With the developer option set to Mboolean.yes, the version code comes from
                    // the asset even when working files exist.
                    if (SharedPrefsUtils.getParam(context, "develop_option_web_mobile_origin") == Mboolean.yes) {
                        initWebVersionCode(null);
                    } else {
                        initWebVersionCode(path_file_work+ "fileInfo.txt");
                    }
                } else {
                    initWebVersionCode(null);
                }
            }
        } else {
            // Without a pending trim package, the version code is refreshed by the same rule as
            // above.
            if (work_file.exists()) {
                if (SharedPrefsUtils.getParam(context, "develop_option_web_mobile_origin") == Mboolean.yes) {
                    initWebVersionCode(null);
                } else {
                    initWebVersionCode(path_file_work+ "fileInfo.txt");
                }
            } else {
                initWebVersionCode(null);
            }
        }
    }

    /**
     * Recovers from broken web resources by re-extracting the kept working zip into the trim file
     * directory, to be moved over the work files by the next initWeb. If no usable zip exists, it
     * clears the working-files flag, removes the trim files and posts a check_web event.
     */
    public void onWebResourcesErr() {
        if (!isUnZipFolder) {
            isUnZipFolder = true;
            File dirFile = new File(path_zip_work);
            File fileZip = null;
            String fileZipPath = "";
            String unZipPath = path_file_trim;
            String version = (String) SharedPrefsUtils.getParam(context, "web_version");
            if (dirFile != null && dirFile.exists() && dirFile.isDirectory()) {
                String[] children = dirFile.list();
                if (children == null) {
                    return;
                }
                if (children.length > 0) {
                    // Only the first listed entry is used; downFile leaves one zip per download.
                    fileZip = new File(dirFile, children[0]);
                    fileZipPath = dirFile + File.separator + children[0];
                }
            }
            // The zip counts as usable only if its length equals the size stored after the last
            // verified download.
            int completeFileSize = (int) SharedPrefsUtils.getParam(context, "web_size");
            if (fileZip != null && fileZip.exists() && fileZip.isFile() && !TextUtils.isEmpty(fileZipPath) && fileZip.length() == completeFileSize) {
                try {
                    UnZipFolder(fileZipPath, unZipPath, version);
                    // Cleared once the unzip thread starts, while extraction may still be running.
                    isUnZipFolder = false;
                } catch (Exception ignored) {
                }
            } else {
                SharedPrefsUtils.setParam(context, "web_folderP_exists", false);
                File unZipDir = new File(unZipPath);
                if (unZipDir.exists()) {
                    DeleteFolder.DeleteFile(unZipDir);
                }
                isUnZipFolder = false;
                EventBus.getDefault().post(new SubEvent("check_web"), "check_web");
            }
        }
    }


}
