package com.fenletro.cloud.custom.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.util.MResource;

/**
 * A dialog with a title, a content text, a confirm button and an optional cancel button.
 */
public class SweetAlertDialog extends Dialog {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    public SweetAlertDialog(Context context, String title, String content) {
        super(context);
        setContentView(MResource.getLayoutIdByName(context, "dialog_sweet_alert"));
        ((TextView) findViewById(MResource.getViewIdByName(context, "title_text"))).setText(title);
        ((TextView) findViewById(MResource.getViewIdByName(context, "content_text"))).setText(content);
    }

    /** Shows the button of that id name with the text, calling the listener on a click. */
    public void setButton(String idName, String text, final OnSweetClickListener listener) {
        Button button = (Button) findViewById(MResource.getViewIdByName(getContext(), idName));
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(SweetAlertDialog.this);
            }
        });
    }
}
