/*
 * Sign-in request: user, password and the handler for the reply.
 */
package com.fenletro.cloud.bean.mcld;

import android.os.Handler;

public class mcld_ctx_sign_in {
    public String user;
    public String passwd;
    public Handler handler;
}
