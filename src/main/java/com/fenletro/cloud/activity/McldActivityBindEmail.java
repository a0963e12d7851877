/*
 * Screen inheriting the title-bar-only layout, titled by its manifest label.
 */
package com.fenletro.cloud.activity;

import com.fenletro.cloud.base.McldTitleActivity;

public class McldActivityBindEmail extends McldTitleActivity {
}
