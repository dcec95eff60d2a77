/*
 * Feeds a fixed grid of six home-screen entries, each an icon with a name. Icons and names are
 * parallel arrays filled in the constructor and indexed by grid position. getCount reads
 * icons.length, so both arrays must stay the same length when an entry is added.
 */
package com.zenvivo.convenient.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvivo.convenient.R;

public class GridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    int[] icons;
    String[] names;

    public GridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        names = new String[6];
        icons = new int[6];
        icons[0] = R.drawable.smart_house_icon;
        icons[1] = R.drawable.home_icon_call_record;
        icons[2] = R.drawable.home_icon_record;
        icons[3] = R.drawable.home_icon_repairs;
        icons[4] = R.drawable.home_icon_property_news;
        icons[5] = R.drawable.home_icon_passage;

        names[0] = context.getString(R.string.smart_home);
        names[1] = context.getString(R.string.call_log);
        names[2] = context.getString(R.string.open_the_door_to_record);
        names[3] = context.getString(R.string.property_management_service);
        names[4] = context.getString(R.string.property_news);
        names[5] = context.getString(R.string.guest_pass_key);

    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        // The item is just its position, since there is no model object beyond the two arrays.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused, but its two children are looked up on every call; the
        // SuppressLint annotation silences lint's ViewHolder warning for this method.
        if (view == null) {
            view = inflater.inflate(R.layout.main_grid_item, null);
        }
        ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tv = (TextView) view.findViewById(R.id.tv_name);
        iv.setBackgroundResource(icons[i]);
        tv.setText(names[i]);
        return view;
    }
}
