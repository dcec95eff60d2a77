/*
 * List adapter that shows each KeyCaseOpen of the given list as one row with its LOCKNAME. The
 * item ID is simply the position.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;

import java.util.List;

/**
 * 临时通行可用的设备：每行显示一把锁的 LOCKNAME。
 */
public class TheEquipment extends BaseAdapter {
    private Context mContext;
    private List<KeyCaseOpen> list;

    public TheEquipment(List<KeyCaseOpen> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when no recycled one is given. The cast below requires the
            // root of the_equipment_item to be a TextView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.the_equipment_item, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getLOCKNAME());
        return convertView;
    }
}
