package com.fenletro.cloud.activity;

import android.os.Bundle;

import com.fenletro.cloud.base.McldTitleActivity;
import com.fenletro.util.MResource;

/**
 * The Mine page's "more" options, or with mine_type "message" its notification center.
 */
public class McldActivityOption extends McldTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("message".equals(getIntent().getStringExtra("mine_type"))) {
            setActivityTitle(MResource.getStringValueByName(this, "mcs_notification_center"));
        }
    }
}
