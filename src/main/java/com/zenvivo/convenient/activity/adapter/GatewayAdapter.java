/*
 * Shows gateways as a row of text buttons, each labelled with the gateway NAME, and highlights at
 * most one of them. The highlighted index is kept in pos, which getNotify changes before it
 * redraws every row. Taps are passed, with the position and gateway model, to the OnClickListener
 * set through setOnClickListener.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.SubsetBase;

import java.util.List;

public class GatewayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SubsetBase.DataBean.GATEWAYLISTBean> gatewayList;
    /**
     * Index of the highlighted row; -1 matches no position, so none is highlighted until getNotify
     * is called.
     */
    int pos = -1;

    public GatewayAdapter(Context context, List<SubsetBase.DataBean.GATEWAYLISTBean> gatewayList) {
        this.context = context;
        this.gatewayList = gatewayList;
    }



    @Override
    public int getItemCount() {
        return gatewayList.size();
    }

    public void getNotify(int pos) {
        this.pos = pos;
        // Every row is rebound, so the row highlighted before goes back to the gray style and the
        // new one turns blue.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_subset, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder b0, final int i) {
        MyViewHolder holder = (MyViewHolder) b0;
        // Both branches set the background and the text color, so a recycled holder never keeps
        // the selected look of another position.
        if (pos == i) {
            holder.gateway.setBackgroundResource(R.drawable.bt_bg3);
            holder.gateway.setTextColor(context.getResources().getColor(R.color.style_blue));
        } else {
            holder.gateway.setBackgroundResource(R.drawable.bt_bg2);
            holder.gateway.setTextColor(context.getResources().getColor(R.color.style_gray));
        }
        // Three tab characters on each side pad the name inside its button.
        holder.gateway.setText("\t\t\t" + gatewayList.get(i).getNAME() + "\t\t\t");
        holder.gateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(i, gatewayList.get(i));
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView gateway;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            gateway = itemView.findViewById(R.id.gateway);
        }
    }

    public OnClickListener onClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener{
        void onClick(int position, SubsetBase.DataBean.GATEWAYLISTBean model);
    }

}
