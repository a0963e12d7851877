/*
 * Uses the shared title bar and back button, and fills two separate WebViews, one from each URL
 * extra.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * Shows the extra "title" and loads the pages "url" and "url_2".
 */
public class McldActivityWebPage extends McldActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_web_page"));
        setActivityBackEvent();
        // A missing "title" extra gives null, and setText(null) shows an empty title.
        setActivityTitle(getIntent().getStringExtra("title"));
        ((WebView) findViewById(MResource.getViewIdByName(this, "webview"))).loadUrl(getIntent().getStringExtra("url"));
        ((WebView) findViewById(MResource.getViewIdByName(this, "webview_2"))).loadUrl(getIntent().getStringExtra("url_2"));
    }
}
