package com.fenletro.cloud.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.fenletro.cloud.fragment.MineFragment;

/**
 * The launcher: hosts the app's pages, of which the Mine page is page 0 and the only one.
 */
public class MainActivity extends Activity implements MineFragment.OnHeadlineSelectedListener {
    private final Fragment[] mPages = {new MineFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().add(android.R.id.content, mPages[0]).commit();
    }

    @Override
    public void onArticleSelected(int tag) {
        getFragmentManager().beginTransaction().show(mPages[tag]).commit();
    }
}
