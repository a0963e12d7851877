/*
 * Base activity that caches the McldApp and wires up, by resource name, the title bar's back
 * button and title text, plus short toasts.
 */
package com.fenletro.cloud.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.util.MResource;

public class McldActivity extends Activity {
    public McldApp mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast only works if the manifest's application class is McldApp.
        mApp = (McldApp) getApplication();
    }

    /**
     * Call this after setContentView with a layout that holds a view named "button_back", or
     * findViewById returns null.
     */
    public void setActivityBackEvent() {
        findViewById(MResource.getViewIdByName(this, "button_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setActivityTitle(String title) {
        ((TextView) findViewById(MResource.getViewIdByName(this, "textview_title"))).setText(title);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
