/*
 * Request holding key and data strings plus a reply handler.
 */
package com.fenletro.cloud.bean.mcld;

import android.os.Handler;

public class mcld_ctx_csfs_set {
    public String keys;
    public String datas;
    public Handler handler;
}
