/*
 * Lists the entries of one group inside the outer gateway list, showing each entry's NAME and a
 * label for certain TYPE values. It is built with the group's index and UUID and passes both, with
 * the tapped entry's position and model, to the OnClickListener. This lets the receiver tell which
 * group and which entry was tapped.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.GatewayManagementBase;

import java.util.List;

public class GatewayManagementContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = "GatewayManagementContentAdapter";
    Context context;
    List<GatewayManagementBase.DataBean.LISTBean> list;
    private int defItem = -1; // 默认选中项
    /**
     * Fixed at construction; the outer adapter makes a new instance whenever its row is bound to a
     * group.
     */
    int groundFloorPosition;// 一级列表位置
    /**
     * The group's UUID, passed as the third callback argument.
     */
    String UUID;

    /**
     * list is the group's LIST as handed over by the outer adapter; the reference is kept, not a
     * copy.
     */
    public GatewayManagementContentAdapter(Context context, List<GatewayManagementBase.DataBean.LISTBean> list, int groundFloorPosition, String uuid) {
        this.UUID = uuid;
        this.context = context;
        this.list = list;
        this.groundFloorPosition = groundFloorPosition;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_gateway_management_content, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder b0, final int i) {
        MyViewHolder holder = (MyViewHolder) b0;
        holder.my_neighborhood_content.setText(list.get(i).getNAME());
        // Only TYPE "8" and "6" get a label. Any other TYPE clears it, so a recycled row does not
        // keep the label of its previous item. A null TYPE throws.
        if (list.get(i).getTYPE().equals("8")) {
            holder.did_text.setText("紧急按钮");
        } else if (list.get(i).getTYPE().equals("6")) {
            holder.did_text.setText("燃气感应");
        } else {
            holder.did_text.setText("");
        }
        // The listener is set on every bind so it captures this row's position; clickListener has
        // to be set before the first tap.
        holder.onclick_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.OnClick(i, groundFloorPosition, UUID, list.get(i));
            }
        });
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView my_neighborhood_content, did_text;
        RelativeLayout onclick_;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            my_neighborhood_content = itemView.findViewById(R.id.my_neighborhood_content);
            did_text = itemView.findViewById(R.id.did_text);
            onclick_ = itemView.findViewById(R.id.onclick_);
        }
    }

    public void setDefSelect(int position) {
        this.defItem = position;
        notifyDataSetChanged();
    }

    public OnClickListener clickListener;

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        void OnClick(int position, int groundFloorPosition, String groundFloorText, GatewayManagementBase.DataBean.LISTBean model);
    }

}
