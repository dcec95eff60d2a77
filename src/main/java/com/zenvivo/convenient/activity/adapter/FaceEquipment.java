/*
 * Lists devices by LOCKNAME and marks one chosen row with a check icon. setItemID stores the
 * position to mark, with -1 meaning none, and getView compares each bound position against it. A
 * tap on a row reports its position, ALIAS and LOCKID to the OnRelativeLayout set through
 * setClickOnTheEvent.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.FaceAdapterBase;

import java.util.List;

public class FaceEquipment extends BaseAdapter {
    private Context mContext;
    private List<FaceAdapterBase> list;

    public FaceEquipment(List<FaceAdapterBase> list, Context mContext) {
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

    /**
     * Position of the marked row; -1 matches no position, so at first no row shows the icon.
     */
    private int itemID = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FaceAdapterBase f = list.get(position);
        // A new ViewHolder is filled on every bind and never stored as a tag, so the views are
        // looked up each time.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.face_equipment_itme, null);
        }
        holder.relative_layout = convertView.findViewById(R.id.relative_layout);
        holder.face_equipment_itme = convertView.findViewById(R.id.face_equipment_itme);
        holder.face_equipment_image = convertView.findViewById(R.id.face_equipment_image);
        // The else branch clears the image with resource 0 so a reused view does not keep the icon
        // from the row it showed before.
        if (itemID == position) {
            holder.face_equipment_image.setImageResource(R.drawable.icon_choose);
        } else {
            holder.face_equipment_image.setImageResource(0);
        }
        holder.face_equipment_itme.setText(f.getLOCKNAME());
        holder.relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap reports ALIAS and LOCKID rather than the LOCKNAME that is displayed.
                mOnRelativeLayout.setOnItemClickListener(position, f.getALIAS(), f.getLOCKID());
            }
        });
        return convertView;
    }


    class ViewHolder {
        RelativeLayout relative_layout;
        TextView face_equipment_itme;
        ImageView face_equipment_image;
    }

    /**
     * Only stores the position; the mark appears once getView runs again, for example after
     * notifyDataSetChanged.
     */
    public void setItemID(int ID) {
        itemID = ID;
    }

    private OnRelativeLayout mOnRelativeLayout;

    public void setClickOnTheEvent(OnRelativeLayout mOnRelativeLayout) {
        this.mOnRelativeLayout = mOnRelativeLayout;
    }

    public interface OnRelativeLayout {
        void setOnItemClickListener(int pos, String ALIAS, String LOCKID);
    }
}
