/*
 * Shows a two-level list in which each outer row is a group with a title from NAME, a delete
 * control and a nested RecyclerView of its LIST entries. Each bind builds a new
 * GatewayManagementContentAdapter for that group, passing the group's index and UUID, and
 * registers this adapter as its listener. A tap on an inner entry therefore comes back through
 * OnClick and is passed on unchanged to the outer clickListener. Taps on the delete control go
 * straight to OnClickDel with the group.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.GatewayManagementBase;

import java.util.List;

public class GatewayManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GatewayManagementContentAdapter.OnClickListener {
    String TAG = "GatewayManagementAdapter";
    Context context;
    List<GatewayManagementBase.DataBean> list;

    public GatewayManagementAdapter(Context context, List<GatewayManagementBase.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds only the child adapter built by the latest bind; each bind replaces it, and every
     * nested list keeps its own adapter through setAdapter.
     */
    GatewayManagementContentAdapter contentAdapter;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_gateway_management, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder b0, final int i) {
        MyViewHolder holder = (MyViewHolder) b0;
        holder.my_neighborhood_title.setText(list.get(i).getNAME());
        // A fresh child adapter and layout manager are made on every bind, so a recycled outer row
        // shows the new group's entries and reports the new group index and UUID.
        contentAdapter = new GatewayManagementContentAdapter(context, list.get(i).getLIST(), i, list.get(i).getUUID());
        contentAdapter.setOnClickListener(this);
        holder.my_neighborhood_unit_list.setLayoutManager(new LinearLayoutManager(context));
        holder.my_neighborhood_unit_list.setAdapter(contentAdapter);

        holder.my_neighborhood_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.OnClickDel(i,list.get(i));
            }
        });
    }

    @Override
    public void OnClick(int position, int groundFloorPosition, String uuid, GatewayManagementBase.DataBean.LISTBean model) {
        clickListener.OnClick(position, groundFloorPosition, uuid, model);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView my_neighborhood_title;
        RecyclerView my_neighborhood_unit_list;
        RelativeLayout my_neighborhood_onclick;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            my_neighborhood_title = itemView.findViewById(R.id.my_neighborhood_title);
            my_neighborhood_unit_list = itemView.findViewById(R.id.my_neighborhood_unit_list);
            my_neighborhood_onclick = itemView.findViewById(R.id.my_neighborhood_onclick);
        }
    }

    public OnClickListener clickListener;

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        void OnClick(int position, int groundFloorPosition, String groundFloorText, GatewayManagementBase.DataBean.LISTBean model);

        void OnClickDel(int position, GatewayManagementBase.DataBean model);
    }

}
