/*
 * Holds the app-wide sign-in state, the one McldAgent that screens share and the sound-wave band,
 * and prepares the web package once when the process starts.
 */
package com.fenletro.cloud;

import android.app.Application;

import com.fenletro.cloud.agent.McldAgent;

public class McldApp extends Application {
    /**
     * McldActivitySignIn sets this and userName when the agent reports success.
     */
    public boolean isLogin = false;
    public String userName;
    public McldAgent mAgent;
    /** The sound-wave tones' band: under half of the 16 kHz sample rate. */
    public int mVoiceHighFreq = 6000;
    public int mVoiceLowFreq = 2000;

    @Override
    public void onCreate() {
        super.onCreate();
        mAgent = new McldAgent();
        WebPackage webPackage = WebPackage.getInstance();
        webPackage.init(this, "web");
        webPackage.initWebVersion();
        webPackage.initWeb();
    }
}
