/*
 * Shows warning dialogs built on SweetAlertDialog and keeps the latest one so that it can be
 * dismissed later.
 */
package com.fenletro.cloud.utils;

import android.content.Context;

import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;

public class DialogUtil {
    private final Context mContext;
    private SweetAlertDialog mDialog;

    public DialogUtil(Context context) {
        mContext = context;
    }

    public void displayWarningDialog(String title, String content, String confirmText, boolean showCancel,
                                     String cancelText, SweetAlertDialog.OnSweetClickListener cancelListener,
                                     SweetAlertDialog.OnSweetClickListener confirmListener) {
        // Each call replaces the stored reference, so dismissDialog only acts on the most recent
        // dialog.
        mDialog = new SweetAlertDialog(mContext, title, content);
        mDialog.setButton("confirm_button", confirmText, confirmListener);
        // When showCancel is false, the cancel button keeps the layout's own state and
        // cancelListener is not used.
        if (showCancel) {
            mDialog.setButton("cancel_button", cancelText, cancelListener);
        }
        mDialog.show();
    }

    public void dismissDialog() {
        // Before the first display there is no dialog, and nothing happens.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
