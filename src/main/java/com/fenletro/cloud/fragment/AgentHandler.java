package com.fenletro.cloud.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the agent's answers on the main thread.
 */
public abstract class AgentHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        handleMsg(msg);
    }

    public abstract void handleMsg(Message msg);
}
