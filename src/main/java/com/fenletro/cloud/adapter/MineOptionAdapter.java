/*
 * Grid adapter that builds a fresh view for each GridItemMineOption, looking up layouts, drawables
 * and strings by name. The overdue count is fixed when the adapter is constructed, and the list is
 * held by reference, so the caller edits it and then calls updateView.
 */
package com.fenletro.cloud.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenletro.cloud.bean.GridItemMineOption;
import com.fenletro.util.MResource;

import java.util.List;

/**
 * Shows the Mine page's options: a normal cell its icon and text by name, a line cell a
 * separator, an empty cell nothing. The system-messages cell shows the overdue count above 0.
 */
public class MineOptionAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final List<GridItemMineOption> mList;
    /**
     * A new count needs a new adapter, because updateView re-runs getView with this same value.
     */
    private final int mOverdueCount;

    public MineOptionAdapter(Activity activity, GridView gridView, List<GridItemMineOption> list, int overdueCount) {
        mActivity = activity;
        mList = list;
        mOverdueCount = overdueCount;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id refers to the same item only while the list order stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused here: each call inflates a new view or creates a new
        // separator.
        GridItemMineOption item = mList.get(position);
        if ("line".equals(item.type)) {
            View line = new View(mActivity);
            // A full-width separator 2 pixels high, using AbsListView params because the parent is
            // a grid.
            line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 2));
            line.setBackgroundColor(Color.LTGRAY);
            return line;
        }
        View view = mActivity.getLayoutInflater().inflate(
                MResource.getLayoutIdByName(mActivity, "item_mine_option"), parent, false);
        // An "empty" item, or any other type, keeps the inflated layout with nothing filled in,
        // which leaves a blank cell.
        if ("normal".equals(item.type)) {
            ((ImageView) view.findViewById(MResource.getViewIdByName(mActivity, "item_icon")))
                    .setImageResource(MResource.getDrawableIdByName(mActivity, item.iconName));
            ((TextView) view.findViewById(MResource.getViewIdByName(mActivity, "item_text")))
                    .setText(MResource.getStringValueByName(mActivity, item.textKey));
            // The badge appears only on the "mcs_sys_msg" cell, e.g. a count of 3 shows "3"; at 0
            // item_count keeps the visibility set in the layout.
            if ("mcs_sys_msg".equals(item.textKey) && mOverdueCount > 0) {
                TextView count = (TextView) view.findViewById(MResource.getViewIdByName(mActivity, "item_count"));
                count.setText(String.valueOf(mOverdueCount));
                count.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Because the list is shared rather than copied, changes the caller made to it show up on this
     * refresh.
     */
    public void updateView() {
        notifyDataSetChanged();
    }
}
