/*
 * Test screen that encodes a Wi-Fi SSID, an optional password and the device language into audio
 * and plays it in a loop; it can also poll Wi-Fi details and send a repeating HTTP GET. onCreate
 * reads the phone's current Wi-Fi name and gateway into fields, and initView prefills the SSID
 * box. The OK button reads the typed values. When the checkbox is ticked it first builds a JSON
 * parameter string for mwfc_create. It then builds a new AudioPlayer from getPCMData and starts
 * play_voice. Playback runs on its own thread until stop_voice clears voice_isplay; onDestroy
 * stops it, removes both handler loops and releases the mwfc instance.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fenletro.cloud.MyHttpClient;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.utils.AudioParam;
import com.fenletro.cloud.utils.AudioPlayer;
import com.fenletro.cloud.utils.WifiUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;

public class McldActivityVoiceTest extends McldActivity {

	private CheckBox mCheckBoxNetwork;// 是否配网
	private AppCompatEditText mEditSsid;// 路由器网络名称
	private AppCompatEditText mEditPass;// 路由器密码
	private Button mBtnOk;// 提交
	private Button mBtnStop;
	private Button getwifi;
	private String phoneWifiName = "";// 路由器名字
	private String mWifiPassword = "";// 路由器密码
	/**
	 * Set only by mwfc_create, which runs on an OK click with the checkbox ticked; onDestroy calls
	 * mwfc_destroy only when it is nonzero, then resets it to 0.
	 */
	private int mMwfcCreateId;
	private AudioPlayer mAudioPlayer;// 声音播放者

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_voice"));
		setActivityBackEvent();
		setActivityTitle("test");
		// 获取手机网络连接下的信息
		getPhoneWifiInfo();
		// 初始化
		initView();
	}

	/**
	 * 初始化控件！
	 */
	private void initView() {
		mEditSsid = (AppCompatEditText) findViewById(MResource.getViewIdByName(this, "edit_ssid"));
		// phoneWifiName is null here when the phone is not on a connected Wi-Fi or the SSID is
		// unknown, so the box starts empty in those cases.
		mEditSsid.setText(phoneWifiName);
		mEditPass = (AppCompatEditText) findViewById(MResource.getViewIdByName(this, "edit_pass"));
		mCheckBoxNetwork = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkBox_network"));
		mBtnOk = (Button) findViewById(MResource.getViewIdByName(this, "but_ok"));
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOkButtonClick();
			}
		});
		mBtnStop = (Button) findViewById(MResource.getViewIdByName(this, "but_stop"));
		mBtnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop_voice();
			}
		});
		getwifi = (Button) findViewById(MResource.getViewIdByName(this, "getwifi"));
		getwifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click posts another copy of both loops, so repeated clicks run parallel
				// chains; onDestroy's removeCallbacks clears all of them together.
				handler.post(wifiInfoPoller);
				handler.post(requestScheduler);
			}
		});
	}

	private void onOkButtonClick() {
		boolean isNetwork = mCheckBoxNetwork.isChecked();// 是否勾选
		phoneWifiName = mEditSsid.getText().toString().trim();// 获取配网名称
		mWifiPassword = mEditPass.getText().toString().trim();// 获取配网密码
		if (TextUtils.isEmpty(phoneWifiName)) {// 网络名称为空
			showToast("ssid is null");
		} else {// 网络名称不为空
			// While a playback loop is running, a click does nothing; Stop must be pressed first
			// so that newly typed values get encoded.
			if (voice_isplay) {

			} else {
				if (isNetwork) {// 勾选配网时生成配网参数
					wifiParamReady();
					MLog.e("jsonParamsWIFICfg2 ready");
					// jsonParams was just rebuilt by wifiParamReady from the trimmed fields, so
					// the instance reflects the values read on this click.
					mMwfcCreateId = mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
				}
				// Rebuilds the player from the fields just read and replaces any earlier player.
				soundAddWifi();
				play_voice();
			}
		}
	}
	/**
	 * Written on the UI thread by play_voice and stop_voice and read in the playback thread's loop
	 * condition, hence volatile.
	 */
	private volatile boolean voice_isplay = false;
	public void play_voice() {
		if(!voice_isplay||!isFinishing()) {
			if (mAudioPlayer == null) {
				soundAddWifi();
			}
			// Only a stopped player gets a new playback thread; the local copy keeps that thread
			// on this player even if mAudioPlayer is later replaced or set to null in onDestroy.
			if (mAudioPlayer.isStop) {
				final AudioPlayer player = mAudioPlayer;
				voice_isplay = true;
				new Thread() {
					@Override
					public void run() {
						super.run();
						// Plays the buffer again and again until stop_voice clears the flag or the
						// activity is finishing.
						while (voice_isplay&&!isFinishing()) {
							player.play();
						}
					}
				}.start();
			}
		}
	}
	/**
	 * Handed to every AudioPlayer; its messages are ignored.
	 */
	Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * If getPCMData throws JSONException, the trace is printed and setDataSource is never called
	 * for the new player.
	 */
	private void soundAddWifi() {
		mAudioPlayer = new AudioPlayer(playHandler);
		AudioParam audioParam = getAudioParam();
		mAudioPlayer.setAudioParam(audioParam);
		try {
			mAudioPlayer.setDataSource(getPCMData());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (mAudioPlayer.prepare()) {
		}
	}

	public AudioParam getAudioParam() {
		AudioParam audioParam = new AudioParam();
		audioParam.mFrequency = 16000;
		audioParam.mChannel = 4;
		audioParam.mSampBit = 2;
		return audioParam;
	}

	public byte[] getPCMData() throws JSONException {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Keeps the last two characters of the language code, e.g. "en" stays "en".
		language= language.substring(language.length() - 2);
		char s_lenth = 0, p_lenth = 0, l_lenth = 0;
		if (mWifiPassword == null)
			mWifiPassword = "";
		// Lengths are byte counts in the default charset, cast to char and then appended as a
		// character, not as digits. For SSID "home", password "abc12345" and language "en" the
		// result is "s", char code 4, "home", "p", char code 8, "abc12345", "l", char code 2,
		// "en".
		s_lenth = (char) phoneWifiName.getBytes().length;
		p_lenth = (char) mWifiPassword.getBytes().length;
		l_lenth = (char) language.getBytes().length;
		String voiceContent;
		// With an empty password the whole "p" segment is left out.
		if (mWifiPassword.length() == 0)
			voiceContent = "s" + s_lenth + phoneWifiName + "l" + l_lenth + language;
		else
			voiceContent = "s" + s_lenth + phoneWifiName + "p" + p_lenth + mWifiPassword + "l" + l_lenth + language;
		// frame_len is 128*8 = 1024; both frequency bounds come from the application object.
		String voiceParams = "{freqhigh:" + mApp.mVoiceHighFreq + "," + "frame_len:" + 128 * 8 + "," + "freqlow:"
				+ mApp.mVoiceLowFreq + "," + "trans_mode:" + 2 + "}";
		int MAX_LEN = 512 * 1024;
		byte voiceBuffer[] = new byte[MAX_LEN];
		byte audioByte[] = null;

		// mfsk_create fills the 512 KiB voiceBuffer and returns a byte count; a negative result is
		// treated as failure, and then getPCMData returns null.
		int AUDIO_SIZE = mApp.mAgent.mMEncrypt.mfsk_create(voiceParams, voiceContent, voiceBuffer);
		if (AUDIO_SIZE < 0) {
			audioByte = null;
		} else {
			// The array holds the AUDIO_SIZE encoded bytes followed by 50 KiB of zero bytes; e.g.
			// 100000 encoded bytes give an array of 151200.
			audioByte = new byte[AUDIO_SIZE + 50 * 1024];
			for (int i = 0; i < AUDIO_SIZE; i++) {
				audioByte[i] = voiceBuffer[i];
			}
		}
		return audioByte;
	}

	/**
	 * Dotted gateway address; it keeps its last value, initially empty, when getPhoneWifiInfo runs
	 * while not on Wi-Fi.
	 */
	private String gatewayIpS = "";
	public void getPhoneWifiInfo() {
		// Cleared first, so phoneWifiName ends up null unless the active network is a connected
		// Wi-Fi with a known SSID.
		if (phoneWifiName != null) {
			phoneWifiName = null;
		}
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				// A quoted SSID loses its first and last characters, so "home" in quotes becomes
				// home.
				if (wifiInfo.getSSID().startsWith("\""))
					phoneWifiName = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
				else
					phoneWifiName = wifiInfo.getSSID();
				MLog.e("wifiName=" + phoneWifiName);
				// The placeholder for an unavailable SSID is turned back into null.
				if ("<unknown ssid>".equals(phoneWifiName)) {
					phoneWifiName = null;
				}
				DhcpInfo di = wifi.getDhcpInfo();
				long gatewayIpL = di.gateway;
				gatewayIpS = longToip(gatewayIpL);
				MLog.e("gatewayIpS=" + gatewayIpS);
			}
		}

	}
	private String jsonParams = "";
	public void wifiParamReady() {
		// Refreshes the gateway address; the SSID typed by the user is kept, also off Wi-Fi.
		String typedSsid = phoneWifiName;
		getPhoneWifiInfo();
		phoneWifiName = typedSsid;
		int config_speed = (int) SharedPrefsUtils.getParam(mApp, "develop_option_wifi_config_speed");
		int magic_loop_segs = (int) SharedPrefsUtils.getParam(mApp, "develop_option_magic_loop_segs");
		int start_magic_counts = (int) SharedPrefsUtils.getParam(mApp, "develop_option_start_magic_counts");
		if (mWifiPassword == null)
			mWifiPassword = "";
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		language= language.substring(language.length() - 2);
		char s_lenth = 0, p_lenth = 0, l_lenth = 0;
		// phoneWifiName must be non-null here; onOkButtonClick calls this only after checking that
		// the name is non-empty.
		s_lenth = (char) phoneWifiName.getBytes().length;
		p_lenth = (char) mWifiPassword.getBytes().length;
		l_lenth = (char) language.getBytes().length;
		String content = "";
		if (mWifiPassword.length() == 0)
			content = "s" + s_lenth + phoneWifiName + "l" + l_lenth + language;
		else
			content = "s" + s_lenth + phoneWifiName + "p" + p_lenth + mWifiPassword + "l" + l_lenth + language;
		int speed = 100000;
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled again; e.g. content a"b\c becomes a\"b\\c. Keys are unquoted, and dst carries
		// the gateway from getPhoneWifiInfo.
		jsonParams = "{content:\"" + content.replace("\\", "\\\\").replace("\"", "\\\"") + "\",dst:\"" + gatewayIpS + "\",speed:" + speed + ",wfcv:2"
				+ ",magic_loop_segs:" + magic_loop_segs + ",start_magic_counts:" + start_magic_counts + "}";
	}

	public String longToip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}
	public void stop_voice() {
		// The flag is cleared before the track is stopped, so the playback loop's next condition
		// check ends the thread instead of starting another pass.
		voice_isplay = false;
		if (mAudioPlayer != null) {
			mAudioPlayer.stopAudioTrack();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		stop_voice();

		handler.removeCallbacks(wifiInfoPoller);
		handler.removeCallbacks(requestScheduler);
		mAudioPlayer = null;
		// mwfc_destroy takes no id, so the id serves only as a created flag and in the log.
		if (mMwfcCreateId != 0) {
			mApp.mAgent.mMEncrypt.mwfc_destroy();
			MLog.e("mwfc_destroy:" + mMwfcCreateId);
			mMwfcCreateId = 0;
		}

	}



	/**
	 * Attempt and failure counters for httpRequest; they are incremented on background threads and
	 * logged as failures/attempts after each request.
	 */
	int couns = 0;
	int fail_couns = 0;
	Handler handler=new Handler();
	/**
	 * Reschedules itself every 15 seconds on the handler created with the activity and runs each
	 * request on a new thread, which keeps the blocking call off that handler's thread; it stops
	 * only when onDestroy removes it.
	 */
	Runnable requestScheduler = new Runnable() {
		@Override
		public void run() {
			new Thread(httpRequest).start();

			handler.postDelayed(this, 15*1000);
		}
	};

	Runnable httpRequest =new Runnable() {

		@Override
		public void run() {
			Uri url=Uri.parse("https://cloud-server.example:7446");
			// Targets the port after the parsed one, e.g. 7446 becomes 7447, and keeps the scheme
			// and host.
			String mCgiHead = url.getScheme() + "://" + url.getHost() + ":" + (url.getPort() + 1) + "/";
			String mCgi = "device/v5.6.1.1807061829/main.product.htm";
			String uri1 =  mCgiHead + mCgi;
			HttpUriRequest request = new HttpGet(uri1);
			try {
				couns++;
				// The response is never read; only whether execute throws counts, and any
				// exception adds one to fail_couns.
				MyHttpClient.getHttpClient(url.getScheme(), url.getPort() + 1, 60 * 1000).execute(
						request);
			} catch (IOException e) {
				MLog.e("http_get respose IOException:" + e.getMessage());
				fail_couns++;
			} catch (NullPointerException e) {
				MLog.i("http_get respose NULLException<---" + e.getMessage());
				fail_couns++;
			} catch (Exception e) {
				MLog.i("http_get respose Exception<---" + e.getMessage());
				fail_couns++;
			} finally {
			MLog.i("http_get", fail_couns + "/" + couns);
			}
		}
	};
	Runnable wifiInfoPoller = new Runnable() {
		@Override
		public void run() {

			String s = WifiUtils.getConnectedWifiInfo(McldActivityVoiceTest.this);
			MLog.i("scan_ssid", s);
			// Polls every 3 seconds until the reported info contains "router_client", then stops
			// rescheduling itself.
			if(!s.contains("router_client")) handler.postDelayed(this,3*1000);
		}
	};



}
