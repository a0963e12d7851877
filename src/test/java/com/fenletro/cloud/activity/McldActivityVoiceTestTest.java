package com.fenletro.cloud.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.agent.MEncrypt;
import com.norderex.ebitcama.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class McldActivityVoiceTestTest {
    private final List<String> calls = new ArrayList<String>();
    private final List<byte[]> writes = new ArrayList<byte[]>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, AudioFormat format) {
            synchronized (writes) {
                track = audioTrack;
                writes.add(audioData);
            }
        }
    };
    private AudioTrack track;
    private McldApp app;
    private WifiInfo wifiInfo;
    private ActivityController<McldActivityVoiceTest> controller;
    private McldActivityVoiceTest activity;

    @Before
    public void setUp() {
        app = (McldApp) RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        app.mAgent.mMEncrypt = new MEncrypt() {
            @Override
            public int mfsk_create(String params, String text, byte[] out) {
                calls.add("mfsk " + params + " " + text);
                return super.mfsk_create(params, text, out);
            }

            @Override
            public int mwfc_create(String params) {
                calls.add("mwfc " + params);
                return super.mwfc_create(params);
            }

            @Override
            public void mwfc_destroy() {
                calls.add("destroy");
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        controller = Robolectric.buildActivity(McldActivityVoiceTest.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws InterruptedException {
        stopAndSettle();
        ShadowAudioTrack.removeAudioDataListener(listener);
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    private void press(String ssid, String password) {
        ((TextView) activity.findViewById(R.id.edit_ssid)).setText(ssid);
        ((TextView) activity.findViewById(R.id.edit_pass)).setText(password);
        activity.findViewById(R.id.but_ok).performClick();
    }

    private int writeCount() {
        synchronized (writes) {
            return writes.size();
        }
    }

    private void awaitWrites(int count) throws InterruptedException {
        for (int i = 0; i < 500 && writeCount() < count; i++) {
            Thread.sleep(10);
        }
        assertTrue("AudioTrack writes: " + writeCount(), writeCount() >= count);
    }

    /** Stops the sound and waits until the loop has written its last data. */
    private int stopAndSettle() throws InterruptedException {
        activity.findViewById(R.id.but_stop).performClick();
        int count;
        do {
            count = writeCount();
            Thread.sleep(50);
        } while (count != writeCount());
        return count;
    }

    @Test
    public void opensWithTheConnectedWifisName() {
        assertEquals("test", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
        assertEquals("home", ((TextView) activity.findViewById(R.id.edit_ssid)).getText().toString());
        activity.findViewById(R.id.button_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptySsidPlaysNothing() throws InterruptedException {
        press("", "secret");
        assertEquals("ssid is null", ShadowToast.getTextOfLatestToast());
        Thread.sleep(100);
        assertEquals(0, writeCount());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void okEncodesTheRouterAndLoopsItsSoundUntilStop() throws InterruptedException {
        press("home", "secret");
        assertEquals(Arrays.asList("mfsk {freqhigh:6000,frame_len:1024,freqlow:2000,trans_mode:2} s\u0004homep\u0006secretl\u0002en"), calls);
        awaitWrites(3);
        byte[] sound = writes.get(0);
        assertArrayEquals(sound, writes.get(2));
        press("home", "secret");
        assertEquals(1, calls.size());
        int written = stopAndSettle();
        Thread.sleep(100);
        assertEquals(written, writeCount());
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());

        press("office", "");
        assertEquals("mfsk {freqhigh:6000,frame_len:1024,freqlow:2000,trans_mode:2} s\u0006officel\u0002en", calls.get(1));
        awaitWrites(written + 1);
        assertFalse(Arrays.equals(sound, writes.get(written)));
    }

    @Test
    public void networkBoxSendsTheTypedWifiConfigFirstOnAnyNetworkAndClosingEndsIt() throws InterruptedException {
        ((android.widget.CheckBox) activity.findViewById(R.id.checkBox_network)).setChecked(true);
        press("office", "secret");
        assertEquals("mwfc {content:\"s\u0006officep\u0006secretl\u0002en\",dst:\"127.0.0.1\",speed:100000,wfcv:2"
                + ",magic_loop_segs:1,start_magic_counts:1}", calls.get(0));
        assertEquals("mfsk {freqhigh:6000,frame_len:1024,freqlow:2000,trans_mode:2} s\u0006officep\u0006secretl\u0002en", calls.get(1));
        awaitWrites(1);
        stopAndSettle();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        press("office", "");
        assertTrue(calls.get(2).startsWith("mwfc {content:\"s\u0006officel\u0002en\""));
        stopAndSettle();
        controller.destroy();
        assertEquals("destroy", calls.get(4));
        assertEquals(5, calls.size());
    }

    @Test
    public void getWifiPollsTheWifiAndProbesTheServerUntilClosed() throws InterruptedException {
        activity.findViewById(R.id.getwifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("scan_ssid").size());
        assertTrue(ShadowLog.getLogsForTag("scan_ssid").get(0).msg.contains("home"));
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("http_get").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("1/1", ShadowLog.getLogsForTag("http_get").get(0).msg);

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(2, ShadowLog.getLogsForTag("scan_ssid").size());
        shadowOf(wifiInfo).setSSID("router_client");
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(3, ShadowLog.getLogsForTag("scan_ssid").size());

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(1, ShadowLog.getLogsForTag("http_get").size());
    }
}
