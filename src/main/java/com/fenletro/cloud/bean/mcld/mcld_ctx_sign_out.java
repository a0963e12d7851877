/*
 * Sign-out request carrying only the handler for the reply.
 */
package com.fenletro.cloud.bean.mcld;

import android.os.Handler;

public class mcld_ctx_sign_out {
    public Handler handler;
}
