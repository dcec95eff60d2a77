/*
 * Feeds a ListView with MessageItem rows, each wrapped in a SlideView whose slide-out layer
 * carries a delete button. The row whose title equals the sign string given at construction shows
 * a check icon, and the others show none. Row taps and delete taps are passed on by position to a
 * ClickOnTheEvent, which must be set through setClickOnTheEvent before the user taps. The adapter
 * also listens to every SlideView it creates, so opening one row collapses the row that was open
 * before.
 */
package com.zenvivo.convenient.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.KanBeitiActivity;
import com.zenvivo.convenient.activity.base.MessageItem;
import com.zenvivo.convenient.utils.SlideView;

import java.util.List;

public class KanBeitiAdapter extends BaseAdapter implements SlideView.OnSlideListener{
	private List<MessageItem> list;
	/**
	 * The row last reported as fully opened by onSlide, which is collapsed when a different row
	 * slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	private LayoutInflater inflater;
	private ClickOnTheEvent clickOnTheEvent;
    private String sign;
    private KanBeitiActivity context;

	public KanBeitiAdapter(KanBeitiActivity context,List<MessageItem> list, String sign){
		this.list = list;
		this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.sign = sign;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position,View view,ViewGroup viewGroup){
		// Views handed back for reuse are the SlideViews built below, so the cast holds for rows
		// this adapter returned.
		SlideView slideView = (SlideView)view;
		final MessageItem messageItem;
		ViewHolder viewHolder;
		if (slideView == null){
			View itemView = inflater.inflate(R.layout.kan_beiti_item,null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			viewHolder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)slideView.getTag();
		}
		messageItem = list.get(position);
		// The item keeps a link to its current row, and shrink closes the row so a reused
		// SlideView does not show the previous item's delete layer open.
		messageItem.slideView = slideView;
		messageItem.slideView.shrink();
		viewHolder.house_title.setText(messageItem.title);
		// A null number clears the text, so a reused row does not keep the number of the item it
		// showed before.
		if (messageItem.number != null)
		viewHolder.house_number.setText(messageItem.number);
		else
		viewHolder.house_number.setText("");

        // The title must be non-null here. Resource 0 removes the icon that a reused row may still
        // show from an earlier selected item.
        if (messageItem.title.equals(sign)){
            viewHolder.message_item_textview.setImageResource(R.drawable.icon_choose);
        }else {
            viewHolder.message_item_textview.setImageResource(0);
        }
		// The listeners are set again on every bind so that the captured position and item match
		// the row's current data. A tap before setClickOnTheEvent throws NullPointerException.
		viewHolder.itme_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOnTheEvent.setOnItemClickListener(position);
			}
		});

        // 删除层添加点击事件
        viewHolder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 第二个参数表示该项是否为当前选中项
                if (messageItem.title.equals(sign)){
                    clickOnTheEvent.setOnClickListener(position,true);
                } else {
                    clickOnTheEvent.setOnClickListener(position,false);

                }
            }
        });
		return slideView;
	}

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		// 2 表示滑动展开状态
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}


	/**
	 * Finds the row widgets once per SlideView; getView stores it as the view's tag and reads it
	 * back on reuse.
	 */
	private static class ViewHolder {
		private TextView house_title,house_number;
        private ImageView message_item_textview;
		private Button deleteHolder;
		private RelativeLayout itme_rl;

		ViewHolder(View view){
			itme_rl =  (RelativeLayout)view.findViewById(R.id.itme_rl);
			house_title = (TextView)view.findViewById(R.id.house_title);
			house_number = (TextView)view.findViewById(R.id.house_number);
			deleteHolder = (Button) view.findViewById(R.id.btnDelete);
            message_item_textview = (ImageView) view.findViewById(R.id.message_item_textview);
		}
	}


	/**
	 * setOnClickListener gets delete taps together with whether the row's title equals sign.
	 * setOnItemClickListener gets taps on the row body.
	 */
	public  interface  ClickOnTheEvent{
		void setOnClickListener(int position,boolean isSign);
        void setOnItemClickListener(int position);
    }

	public void setClickOnTheEvent(ClickOnTheEvent clickOnTheEvent) {
		this.clickOnTheEvent = clickOnTheEvent;
	}
}
