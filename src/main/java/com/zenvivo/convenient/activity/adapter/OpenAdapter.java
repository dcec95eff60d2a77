/*
 * Shows each KeyCaseOpen as a round key icon with its lock name, choosing between a blue and a
 * grey look by its state. There is no click handling, so it only displays the list it was given.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;
import com.zenvivo.convenient.utils.CircleImageView;

import java.util.List;

public class OpenAdapter extends BaseAdapter {
    private List<KeyCaseOpen> list;
    private Context mContext;
    /**
     * Index 0 is used for state "T" and index 1 for every other state.
     */
    private int[] imageview;

    public OpenAdapter(List<KeyCaseOpen> list, Context context) {
        super();
        this.list = list;
        this.mContext = context;
        imageview = new int[]{R.drawable.home_icon_blue_key1, R.drawable.home_icon_grey_key};//蓝色钥匙图标 灰色钥匙图标
    }

    /*
       * 注释 获取listview集合的数量
       */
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
        KeyCaseOpen entity = list.get(position);
        // A view handed back for reuse is kept, but its widgets are looked up again and a new
        // holder is made on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.open_item, null);
        }
        ViewHolder holder = new ViewHolder();
        holder.open_image = (CircleImageView) convertView.findViewById(R.id.open_image);
        holder.open_key = (TextView) convertView.findViewById(R.id.open_key);

        holder.open_key.setText(entity.getLOCKNAME());
        //T=蓝色 其他=灰色
        if (entity.getSTATE().equals("T")) {
            holder.open_key.setTextColor(Color.parseColor("#25b6e5"));
            holder.open_image.setImageResource(imageview[0]);
        } else {
            holder.open_key.setTextColor(Color.parseColor("#9a9a9a"));
            holder.open_image.setImageResource(imageview[1]);
        }
        return convertView;
    }

    /*
       * 注释 列表项控件
       */
    class ViewHolder {
        CircleImageView open_image;//钥匙图标
        TextView open_key;//钥匙名称
    }
}
