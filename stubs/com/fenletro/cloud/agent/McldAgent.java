/*
 * Stand-in for the app's client of the cloud service, which can't be had here. It answers at once
 * on the caller's handler: a sign-in with a user name succeeds, a sign-out always does, and csfs
 * data is kept in memory. Nothing is sent anywhere.
 */
package com.fenletro.cloud.agent;

import android.os.Message;
import android.text.TextUtils;

import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_out;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_out;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class McldAgent {
    /** The account's item lists, by kind; index 2 is cloud storage. */
    public final List[] lists = {new ArrayList(), new ArrayList(), new ArrayList()};
    /** All of the account's items; clear() also empties each of lists. */
    public final ArrayList<Object> Lists = new ArrayList<Object>() {
        @Override
        public void clear() {
            super.clear();
            for (List list : lists) {
                list.clear();
            }
        }
    };
    public final ArrayList<Object> overdue_list = new ArrayList<Object>();
    public final Devs mDevs = new Devs();
    public MEncrypt mMEncrypt = new MEncrypt();
    public final Map<String, String> csfs = new HashMap<String, String>();

    public static class Devs extends ArrayList<Object> {
        public void reset() {
            clear();
        }
    }

    public void sign_in(mcld_ctx_sign_in ctx) {
        mcld_ret_sign_in ret = new mcld_ret_sign_in();
        ret.result = TextUtils.isEmpty(ctx.user) ? "err.params" : "";
        Message.obtain(ctx.handler, 0, ret).sendToTarget();
    }

    public void sign_out(mcld_ctx_sign_out ctx) {
        Message.obtain(ctx.handler, 0, new mcld_ret_sign_out()).sendToTarget();
    }

    public void csfs_set(mcld_ctx_csfs_set ctx) {
        csfs.put(ctx.keys, ctx.datas);
        ctx.handler.sendEmptyMessage(0);
    }
}
