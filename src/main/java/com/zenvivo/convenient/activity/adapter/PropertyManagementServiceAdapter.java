/*
 * Fills a list with fault-report rows, each wrapped in a SlideView that can slide open to show a
 * delete area. getView binds a MessageItem's title, time, status label and detail text, closes the
 * row, and wires the delete area to the ClickOnTheEvent callback with the row's position. The
 * adapter registers itself as each SlideView's listener, so onSlide can remember the last opened
 * row and close it when another row slides. The callback must be set through setClickOnTheEvent
 * before any delete area is tapped.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.MessageItem;
import com.zenvivo.convenient.utils.SlideView;

import java.util.List;

public class PropertyManagementServiceAdapter extends BaseAdapter implements SlideView.OnSlideListener {
    private List<MessageItem> list;
    private Context mContext;
    /**
     * Last row that reported status 2 (opened); it is only replaced on the next opening, not
     * cleared when a row closes.
     */
    private SlideView mLastSlideViewWithStatusOn;
    private ClickOnTheEvent clickOnTheEvent;
    public PropertyManagementServiceAdapter(List<MessageItem> list,Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }
    public void setClickOnTheEvent(ClickOnTheEvent clickOnTheEvent) {
        this.clickOnTheEvent = clickOnTheEvent;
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
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast holds because every view this method returns is a SlideView, so any recycled
        // convertView is one too.
        SlideView slideView = (SlideView)convertView;
        ViewHolder holder = null;
        if (slideView == null) {
            View itemView = LayoutInflater.from(mContext).inflate(
                    R.layout.malfunction_itme, null);
            // A new row makes the inflated layout the SlideView's content, lets the holder find
            // child views through the SlideView, and makes the adapter listen to its slides.
            slideView = new SlideView(mContext);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(this);
            slideView.setTag(holder);
        }else{
            holder = (ViewHolder) slideView.getTag();
        }
        MessageItem item = list.get(position);
        // The item keeps a reference to the row now showing it; closing the row here stops a
        // recycled row from showing a delete area left open by the item it displayed before.
        item.slideView = slideView;
        item.slideView.shrink();
        holder.title.setText(item.title);
        holder.time.setText(item.time);
        String open_the_category = "";
        // Maps the one-letter status code to a label, and any other code leaves the label empty;
        // the status must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (item.status) {
            case "N":
                open_the_category =mContext.getString(R.string.new_fault);
                break;
            case "W":
                open_the_category =mContext.getString(R.string.have_sent_workers);
                break;
            case "D":
                open_the_category =mContext.getString(R.string.processed);
                break;
        }
        holder.open_the_category.setText(open_the_category);
       holder.opening_position.setText(item.detailstent);
        // A new listener is set on each bind so that the captured position matches the item now
        // shown; the callback gets that list position.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnTheEvent.setOnClickListener(position);
            }
        });
        return slideView;
    }

    @Override
    public void onSlide(View view, int status) {
        // A slide on any other row closes the row that was open before, so at most one row stays
        // open.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // 2: the slide view has been opened
        if(status == 2)
        {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }

    }

    /**
     * Caches the child views found once per row, so rebinding skips findViewById; the time text
     * goes into the view with id content and the delete area is the view with id holder.
     */
    private static class ViewHolder{
        public TextView title,time,open_the_category,opening_position;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            title = (TextView)view.findViewById(R.id.title);
            time = (TextView)view.findViewById(R.id.content);
            open_the_category = (TextView)view.findViewById(R.id.open_the_category);
            opening_position = (TextView)view.findViewById(R.id.opening_position);
            deleteHolder = (ViewGroup)view.findViewById(R.id.holder);
        }
    }
    /**
     * Receives the list position of the row whose delete area was tapped.
     */
    public interface ClickOnTheEvent {
        void setOnClickListener(int id);
    }
}
