/*
 * Binds incoming call records to rows of the message_item layout, with the lock name as the title
 * and the start time as the content. A record whose state is "接听" shows that state and its
 * duration as minutes and seconds. Any other state is shown only in the missed-call field. Each
 * branch clears the fields that the other branch fills, because rows are reused.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.LandingPhoneCallRecord;

import java.util.List;

/*
* 注释 呼入记录的适配器
*/
public class LandingPhoneCallRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LandingPhoneCallRecord.DataBean> list;
    private Context context;
    private int QUANTITY; //总数

    /*
    * 注释 进行初始化数据
    */
    public LandingPhoneCallRecordAdapter(List<LandingPhoneCallRecord.DataBean> list,Context context,int QUANTITY) {
        this.list = list;
        this.context = context;
        this.QUANTITY = QUANTITY;
    }

    @Override
    public int getItemCount() {
        Log.e("tao","getItemCount:  == "+list.size());
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        LandingPhoneCallRecord.DataBean dataBean = list.get(position);
        viewHolder.title.setText(dataBean.getLOCKNAME());
        viewHolder.content.setText(dataBean.getSTARTTIME());

        // getSTATE must be non-null, or equals throws NullPointerException.
        if (dataBean.getSTATE().equals("接听")) {
            viewHolder.opening_position_missed.setText(null);
            // The duration is split into whole minutes and the remaining seconds, for example 125
            // gives min 2 and sec 5.
            int dri = dataBean.getDURATION();
            int min = dri/60;//显示的分钟的时间
            int sec = dri % 60;//显示的秒
            String str;
            // Minutes under 10 get a leading zero, and so do seconds under 10. So 125 becomes
            // "02:05", 754 becomes "12:34", and 7500 becomes "125:00" with no padding or cap on
            // the minutes.
            if(min > -1 && min < 10){
                if(sec < 10){
                    str = "0"+min + ":0" + sec;
                }else{
                    str = "0"+min + ":" + sec;
                }
            }else
            if(sec < 10){
                str = min + ":0" + sec;
            }else{
                str = min + ":" + sec;
            }
            viewHolder.opening_position.setText(dataBean.getSTATE());
            viewHolder.open_the_category.setText(str);
        } else {
            viewHolder.opening_position.setText(null);
            viewHolder.open_the_category.setText(null);
            viewHolder.opening_position_missed.setText(dataBean.getSTATE());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated with a null parent, so the layout params of the layout's root are
        // not applied. MessageAdapter and OpenTheDoorToRecordAdapter inflate the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.message_item,null);
        return new MyViewHolder(view);
    }

    /**
     * Holds the five text fields of message_item that this adapter writes, each looked up once
     * when the holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView title,content, open_the_category, opening_position, opening_position_missed;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            opening_position = (TextView) itemView.findViewById(R.id.opening_position);
            open_the_category = (TextView) itemView.findViewById(R.id.open_the_category);
            opening_position_missed = (TextView) itemView.findViewById(R.id.opening_position_missed);
        }
    }

}
