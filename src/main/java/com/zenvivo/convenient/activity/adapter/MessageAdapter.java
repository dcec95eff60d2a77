/*
 * Binds Message objects to message_item rows that show the notice title, the creation date and the
 * remark. A tap on a row's ripple_time area reports the row position to the OnClickListener given
 * through setOnClickListener. That listener must be set before the user taps, because the click
 * handler calls it without a null check.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.MessageActivity;
import com.zenvivo.convenient.activity.base.Message;

import java.util.ArrayList;
import java.util.List;

/*
* 注释 消息界面的适配器
*/
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The empty list set here is replaced by the constructor argument, so getItemCount reads the
     * caller's list.
     */
    private List<Message> list = new ArrayList<>();
    public  OnClickListener  clickListener;

    public MessageAdapter(List<Message> list,MessageActivity messageActivity) {
        this.list = list;
        mContext = messageActivity;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Message message = list.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.title.setText(message.getNOTICETITLE());
        viewHolder.open_the_category.setText(message.getCREDATE());
        viewHolder.content.setText(message.getREMARK());

        // A new click handler is set on each bind, and it captures the position passed to that
        // bind. A tap before setOnClickListener throws NullPointerException.
        viewHolder.ripple_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 clickListener.OnClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params of the layout's root are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_item,null);
        return new MyViewHolder(view);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView  title;
        private TextView  open_the_category;
        private TextView  content;
        RelativeLayout ripple_time;

        public MyViewHolder(View itemView) {
            super(itemView);
            title  = (TextView) itemView.findViewById(R.id.title);
            open_the_category  = (TextView) itemView.findViewById(R.id.open_the_category);
            content  = (TextView) itemView.findViewById(R.id.content);
            ripple_time = (RelativeLayout) itemView.findViewById(R.id.ripple_time);
        }
    }


    /*
    * 详细说明 列表项点击事件的接口
    */
    public interface OnClickListener{
        /*
        * @param 参数  position 被点击项的位置
        */
        void OnClick(int position);
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
