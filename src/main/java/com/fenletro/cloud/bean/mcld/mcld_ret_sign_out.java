package com.fenletro.cloud.bean.mcld;

/** An empty result is a success. */
public class mcld_ret_sign_out {
    public String result;
}
