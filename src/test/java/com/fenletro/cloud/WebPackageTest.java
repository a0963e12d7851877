/*
 * Robolectric tests for the web package flow and the file helpers. A loopback HTTP server serves a
 * small in-memory zip, and the tests drive WebPackage through download, checking, unpacking and
 * swapping in. They then check the folders left on external storage and the values read back
 * through SharedPrefsUtils. Events records EventBus posts by tag, and awaitWorkers waits until no
 * DownloadThread, CrcThread or UnZipThread is alive.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.WebZipFile;
import com.fenletro.cloud.util.CrcThread;
import com.fenletro.cloud.util.DownloadThread;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.util.UnZipThread;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebPackageTest {
    private McldApp app;
    private WebPackage web;
    private File root;
    private byte[] zip;
    private HttpServer server;

    /**
     * A subscriber registered on the default EventBus by the tests that need it: a check_web post
     * adds that literal text, and a scan_Media_File post adds the event's msg, e.g. a saved
     * image's path.
     */
    public static class Events {
        public final List<String> received = new ArrayList<String>();

        @Subscriber(tag = "check_web")
        public void checkWeb(SubEvent event) {
            received.add("check_web");
        }

        @Subscriber(tag = "scan_Media_File")
        public void scan(SubEvent event) {
            received.add(event.msg);
        }
    }

    @Before
    public void setUp() throws IOException {
        app = (McldApp) RuntimeEnvironment.getApplication();
        // Marks external storage as mounted before WebPackage.init runs, so code that checks the
        // storage state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        web = WebPackage.getInstance();
        web.init(app, "web");
        // Every package folder the tests check sits under this root, named with the same "web"
        // passed to init.
        root = new File(Environment.getExternalStorageDirectory(), "web");
        // The zip's fileInfo.txt carries the version code "7", which the swap test expects to
        // reach web_version_code.
        zip = zipOf("{\"webVersionCode\":\"7\"}");
        // Port 0 takes any free loopback port, and url() reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pkg.zip", exchange -> {
            // Sends the whole zip with its exact length, so the client sees a Content-Length equal
            // to zip.length.
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Builds the zip in memory with fileInfo.txt holding the given JSON plus js/app.js, so a
     * successful unpack shows up as js/app.js on disk.
     */
    private static byte[] zipOf(String fileInfo) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("fileInfo.txt"));
            out.write(fileInfo.getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("js/app.js"));
            out.write("app()".getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    /**
     * CRC32 of the whole array, the same value CrcThread computes for a file holding exactly these
     * bytes.
     */
    private static long crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Object param(String key) {
        return SharedPrefsUtils.getParam(app, key);
    }

    /** Waits until the download, CRC and unzip threads have all ended. */
    private static void awaitWorkers() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; after that it returns even if a worker is still
        // alive, and the assertions decide the outcome.
        for (int i = 0; i < 500; i++) {
            boolean busy = false;
            // Checks the class of every live thread, so a worker counts whoever started it.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread instanceof DownloadThread || thread instanceof CrcThread || thread instanceof UnZipThread;
            }
            if (!busy) {
                return;
            }
            Thread.sleep(10);
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        // Creates missing folders first, so files can be planted deep inside the package layout.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void startTakesTheVersionsFromTheAssets() {
        // Expects the values recorded by init in setUp, with no download involved.
        assertEquals("1.0.0", param("web_version"));
        assertEquals("1", param("web_version_code"));
        // Expects readFile on a path that does not exist to return a JSON object with webVersion
        // "1.0.0" rather than null.
        assertEquals("1.0.0", web.readFile(new File(root, "missing.txt").getPath()).optString("webVersion"));
    }

    @Test
    public void matchingDownloadIsUnpackedThenSwappedInAtTheNextStart() throws Exception {
        // Both size and CRC match the served bytes, so the download is expected to be kept and
        // unpacked into the _Trim folders as version 2.0.0.
        web.downFile(url("/pkg.zip"), new WebZipFile(zip.length, crc(zip), "2.0.0"));
        awaitWorkers();
        assertEquals(zip.length, new File(root, "Add_WebView_DownloadZip_Trim/pkg.zip").length());
        assertTrue(new File(root, "Add_WebView_Trim/js/app.js").isFile());
        // web_size and web_checksum are expected to hold the served zip's length and CRC.
        assertEquals(zip.length, param("web_size"));
        assertEquals(crc(zip), param("web_checksum"));
        assertEquals("2.0.0", param("web_trim_version"));
        assertEquals(true, param("web_folderP_trim_exists"));

        // A second initWeb stands in for the next start: the staged _Trim folders are expected to
        // replace Add_WebView and Add_WebView_DownloadZip, with both folder flags flipped.
        web.initWeb();
        assertTrue(new File(root, "Add_WebView_DownloadZip/pkg.zip").isFile());
        assertTrue(new File(root, "Add_WebView/js/app.js").isFile());
        assertFalse(new File(root, "Add_WebView_Trim").exists());
        assertEquals("2.0.0", param("web_version"));
        assertEquals(false, param("web_folderP_trim_exists"));
        assertEquals(true, param("web_folderP_exists"));
        // The code now comes from the swapped-in fileInfo.txt, so it is "7" rather than the
        // starting "1".
        assertEquals("7", param("web_version_code"));
    }

    @Test
    public void zipThatDoesNotMatchIsDeletedAndFailedAddressIsLogged() throws Exception {
        // Two near misses, first the CRC off by one and then the size off by one: either alone is
        // expected to discard the zip and leave web_trim_version at its default "0".
        for (WebZipFile wrong : new WebZipFile[]{new WebZipFile(zip.length, crc(zip) + 1, "2.0.0"),
                new WebZipFile(zip.length + 1, crc(zip), "2.0.0")}) {
            web.downFile(url("/pkg.zip"), wrong);
            awaitWorkers();
            assertFalse(new File(root, "Add_WebView_DownloadZip_Trim/pkg.zip").exists());
            assertFalse(new File(root, "Add_WebView_Trim").exists());
            assertEquals("0", param("web_trim_version"));
        }
        // No context is registered for /missing.zip, so the server answers 404, getInputStream
        // throws and DownloadThread calls downloadFail.
        web.downFile(url("/missing.zip"), new WebZipFile(zip.length, crc(zip), "2.0.0"));
        awaitWorkers();
        // DownloadThread logs its own error line first and only then calls downloadFail, so this
        // last MLog entry must come from the callback.
        assertEquals("downloadFail--->", ShadowLog.getLogsForTag("MLog").get(ShadowLog.getLogsForTag("MLog").size() - 1).msg);
    }

    @Test
    public void versionCodeComesFromTheWorkingCopyUnlessMobileOriginOrNone() throws Exception {
        // Plants a fileInfo.txt with code "5" in the working folder Add_WebView.
        write(new File(root, "Add_WebView/fileInfo.txt"), "{\"webVersionCode\":\"5\"}".getBytes("UTF-8"));
        web.initWeb();
        assertEquals("5", param("web_version_code"));
        // Stored as the text "yes"; getParam turns it back into Mboolean.yes because this key's
        // default is an Mboolean.
        SharedPrefsUtils.setParam(app, "develop_option_web_mobile_origin", Mboolean.yes);
        web.initWeb();
        // With the flag on, the code is expected to fall back to "1" even though the working copy
        // says "5".
        assertEquals("1", param("web_version_code"));
    }

    @Test
    public void resourceErrorUnpacksTheWorkingZipOnlyWhenItsSizeMatches() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Only the working zip is planted, with web_size equal to its length, so the size check is
        // expected to pass and the zip to be unpacked into Add_WebView_Trim.
        write(new File(root, "Add_WebView_DownloadZip/pkg.zip"), zip);
        SharedPrefsUtils.setParam(app, "web_size", zip.length);
        web.onWebResourcesErr();
        awaitWorkers();
        assertTrue(new File(root, "Add_WebView_Trim/js/app.js").isFile());
        // The staged version is expected to equal the current web_version, "1.0.0", since this
        // unpack brings no new version.
        assertEquals("1.0.0", param("web_trim_version"));
        assertEquals(true, param("web_folderP_trim_exists"));

        // One byte short of the planted file's length, so the zip is now expected to be rejected.
        SharedPrefsUtils.setParam(app, "web_size", zip.length - 1);
        web.onWebResourcesErr();
        // Delivers anything posted to the main looper before the subscriber is removed.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(events);
        // On the mismatch, the working folder is expected to be marked missing and the staged
        // folder removed.
        assertEquals(false, param("web_folderP_exists"));
        assertFalse(new File(root, "Add_WebView_Trim").exists());
        // Exactly one post, on either tag, is expected across both calls together.
        assertEquals(1, events.received.size());
    }

    @Test
    public void snapshotsAreSavedFoundAndDeleted() throws IOException {
        Events events = new Events();
        EventBus.getDefault().register(events);
        FileUtils files = FileUtils.getInstance(app);
        File folder = new File(Environment.getExternalStorageDirectory(), "snap");
        // Expects a folder under external storage that the call itself creates.
        assertEquals(folder.getPath(), files.getStorageDirectory("snap"));
        assertTrue(folder.isDirectory());

        files.saveBitmap("snap", "cam1", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Lets the scan_Media_File post reach the subscriber before it is unregistered.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(events);
        // The image is saved under the given name with a ".PNG" suffix.
        File image = new File(folder, "cam1.PNG");
        assertEquals(image.getPath(), events.received.get(0));
        assertTrue(files.isFileExist("snap", "cam1"));
        // getFileSize is expected to equal the file's byte length on disk, and the check below
        // rules out an empty write.
        assertEquals(image.length(), files.getFileSize("snap", "cam1"));
        assertTrue(image.length() > 0);
        assertNotNull(files.getBitmap("snap", "cam1"));

        // Deleting by folder name is expected to remove the image inside it as well.
        files.deleteFile("snap");
        assertFalse(image.exists());
        assertFalse(files.isFileExist("snap", "cam1"));
    }
}
