package com.fenletro.cloud.base;

import android.os.Bundle;

import com.fenletro.util.MResource;

/**
 * A screen that shows just its title bar, titled with its manifest label.
 */
public class McldTitleActivity extends McldActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "title_bar"));
        setActivityBackEvent();
        setActivityTitle(getTitle().toString());
    }
}
