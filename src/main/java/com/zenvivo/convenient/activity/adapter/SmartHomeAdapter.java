/*
 * Shows smart-home alarm records in a RecyclerView, one row per DataBean with its gateway name,
 * creation date and type description plus an icon chosen by its type code. onCreateViewHolder
 * inflates every row as a MyViewHolder, and onBindViewHolder casts back to it and fills it by
 * position from the shared list.
 */
package com.zenvivo.convenient.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.SmartHomeBase;

import java.util.List;

public class SmartHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    public OnClickListener clickListener;
    List<SmartHomeBase.DataBean> list;

    public SmartHomeAdapter(Context context, List<SmartHomeBase.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast is valid because onCreateViewHolder only returns MyViewHolder instances.
        MyViewHolder viewHolder1 = (MyViewHolder) viewHolder;
        viewHolder1.title.setText(list.get(i).getGATEWAYNAME());
        viewHolder1.time.setText(list.get(i).getCREATEDATE());
        viewHolder1.opening_position_missed.setText(list.get(i).getTYPEDESC());
        // Type "1" shows the alert icon, "3" the gas icon, and every other value the warning icon;
        // getTYPE() must not return null, because equals is called on its result.
        if (list.get(i).getTYPE().equals("1")) {
            viewHolder1.image_view.setBackgroundResource(R.drawable.alert);
        } else if (list.get(i).getTYPE().equals("3")) {
            viewHolder1.image_view.setBackgroundResource(R.drawable.gas);
        } else {
            viewHolder1.image_view.setBackgroundResource(R.drawable.warning);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row layout parameters suited to the
        // RecyclerView without adding the view to it, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_smart_home, viewGroup, false);
        return new MyViewHolder(view);
    }

    /**
     * Holds the four views that a bind changes.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image_view;
        TextView time,title,opening_position_missed;


        public MyViewHolder(View itemView) {
            super(itemView);
            image_view = itemView.findViewById(R.id.image_view);
            time = itemView.findViewById(R.id.time);
            title = itemView.findViewById(R.id.title);
            opening_position_missed = itemView.findViewById(R.id.opening_position_missed);
        }
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback carrying a row position, a category string and a subtype number.
     */
    public interface OnClickListener {
        void OnClick(int position, String catType, int subType);
    }
}
