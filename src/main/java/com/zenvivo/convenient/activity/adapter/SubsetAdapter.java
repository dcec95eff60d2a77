/*
 * Lists type choices as tappable text buttons in a RecyclerView and highlights one of them. The
 * highlighted row is the index in pos, which only changes through getNotify. A tap selects nothing
 * by itself: it reports the row index and its TYPELISTBean to the OnClickListener, which can then
 * call getNotify to move the highlight. getNotify redraws every row, so the old highlight is
 * cleared in the same pass.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.SubsetBase;

import java.util.List;

public class SubsetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    public OnClickListener onClickListener;
    List<SubsetBase.DataBean.TYPELISTBean> typelist;
    /**
     * Index of the highlighted row; the starting value -1 matches no row, so nothing is
     * highlighted at first.
     */
    int pos = -1;

    public SubsetAdapter(Context context, List<SubsetBase.DataBean.TYPELISTBean> typelist) {
        this.context = context;
        this.typelist = typelist;
    }

    @Override
    public int getItemCount() {
        return typelist.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        MyViewHolder viewHolder1 = (MyViewHolder) viewHolder;

        // Both branches set background and color, so a recycled view never keeps the highlight of
        // the row it showed before.
        if (pos == i) {
            viewHolder1.gateway.setBackgroundResource(R.drawable.bt_bg3);
            viewHolder1.gateway.setTextColor(context.getResources().getColor(R.color.style_blue));
        } else {
            viewHolder1.gateway.setBackgroundResource(R.drawable.bt_bg2);
            viewHolder1.gateway.setTextColor(context.getResources().getColor(R.color.style_gray));
        }

        // Three tabs on each side pad the label inside its button background.
        viewHolder1.gateway.setText("\t\t\t" + typelist.get(i).getTYPEDESC() + "\t\t\t");
        viewHolder1.gateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set through setOnClickListener before the first tap.
                onClickListener.onClick(i, typelist.get(i));
            }
        });
    }

    public void getNotify(int pos) {
        this.pos = pos;
        notifyDataSetChanged();//刷新
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_subset, viewGroup, false);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView gateway;

        public MyViewHolder(View itemView) {
            super(itemView);
            gateway = itemView.findViewById(R.id.gateway);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick(int pos, SubsetBase.DataBean.TYPELISTBean dataBean);
    }
}
