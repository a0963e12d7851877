/*
 * Sends the typed name and password to the shared agent together with a reply handler. On success
 * it marks the app signed in and returns RESULT_OK; otherwise it shows the agent's result text as
 * a toast.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.fragment.AgentHandler;
import com.fenletro.util.MResource;

/**
 * Signs in through the agent; on success the app keeps the user name and the screen closes.
 */
public class McldActivitySignIn extends McldActivity {
    private EditText mEditName;
    private EditText mEditPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_sign_in"));
        setActivityBackEvent();
        setActivityTitle(getTitle().toString());
        mEditName = (EditText) findViewById(MResource.getViewIdByName(this, "edit_name"));
        mEditPass = (EditText) findViewById(MResource.getViewIdByName(this, "edit_pass"));
        findViewById(MResource.getViewIdByName(this, "but_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        // The name is trimmed and captured for the handler, while the password is sent exactly as
        // typed, spaces included.
        final String name = mEditName.getText().toString().trim();
        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = name;
        ctx.passwd = mEditPass.getText().toString();
        // This handler is created on the main thread during a click, so the agent's reply runs
        // there; AgentHandler forwards handleMessage to handleMsg.
        ctx.handler = new AgentHandler() {
            @Override
            public void handleMsg(Message msg) {
                // The reply's obj must be an mcld_ret_sign_in, or this cast throws
                // ClassCastException.
                mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
                // TextUtils.isEmpty treats null and "" alike, so either result counts as a
                // successful sign-in.
                if (TextUtils.isEmpty(ret.result)) {
                    mApp.isLogin = true;
                    mApp.userName = name;
                    // RESULT_OK tells a screen that started this one for a result that the sign-in
                    // succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(ret.result);
                }
            }
        };
        mApp.mAgent.sign_in(ctx);
    }
}
