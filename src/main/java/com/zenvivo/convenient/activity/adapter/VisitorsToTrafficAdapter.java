/*
 * Lists visitor passes in a RecyclerView, one row per DataEntity with the visitor's phone,
 * door-opening password, creation time and end time. Each bind parses the end time and compares it
 * with the current clock, then shows the row either as expired, in grey with no share button, or
 * as usable once, with the password in red and a share button. The cancel button asks the owning
 * VisitorsToTrafficActivity to delete the record by its RID. The share button passes password and
 * end time to the ClickOnTheEvent callback, which must be set before sharing.
 */
package com.zenvivo.convenient.activity.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.VisitorsToTrafficActivity;
import com.zenvivo.convenient.activity.base.RsVisitorsToTraffic;
import com.zenvivo.convenient.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VisitorsToTrafficAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<RsVisitorsToTraffic.DataEntity> list;
    /**
     * Typed as the activity rather than a plain Context because cancel taps call its delete
     * method.
     */
    private VisitorsToTrafficActivity mContext;
    private ClickOnTheEvent clickOnTheEvent;
    private String TAG = "VisitorsToTrafficAdapter";
    /**
     * Holds the end time parsed for the row being bound; each bind overwrites it.
     */
    private Date parse;

    public VisitorsToTrafficAdapter(List<RsVisitorsToTraffic.DataEntity> list, VisitorsToTrafficActivity mContext) {
        this.list = list;
        this.mContext = mContext;
    }
    public void setClickOnTheEvent(ClickOnTheEvent clickOnTheEvent) {
        this.clickOnTheEvent = clickOnTheEvent;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final  MyViewHolder viewHolder1 = (MyViewHolder) viewHolder;
        final RsVisitorsToTraffic.DataEntity visitorsToTraffic = list.get(i);
        viewHolder1. name.setText(mContext.getString(R.string.visitors_telephone)+visitorsToTraffic.getPHONE());
        viewHolder1. title.setText(mContext.getString(R.string.open_door_password)+visitorsToTraffic.getPASSWORD());
        viewHolder1. date.setText(mContext.getString(R.string.generated_time)+(visitorsToTraffic.getCREDATE()));
        viewHolder1. time.setText(mContext.getString(R.string.valid_time)+(visitorsToTraffic.getENDDATE()));

        long time = System.currentTimeMillis();
        // The formatter uses the device's default time zone, so the end-time text is read as local
        // time before being compared with the epoch milliseconds in time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try {
            parse = simpleDateFormat.parse(visitorsToTraffic.getENDDATE());
        } catch (ParseException e) {
            e.printStackTrace();
            // An end time that cannot be read counts as passed, never as another row's.
            parse = new Date(0);
        }
        LogUtils.e("密钥", "getView:  time = " + time);
        LogUtils.e("密钥", "getView:  parse.getTime() = " + parse.getTime());
        LogUtils.e("密钥", "getView:  差值 = " + (time - parse.getTime()));
        // A positive difference means the end time has passed. An end time 60000 ms ahead gives
        // -60000 and the row stays usable, and an end time equal to now gives 0, which also counts
        // as usable.
        if (time - parse.getTime() > 0) {
            LogUtils.e("密钥", "getView: 小于0");
            viewHolder1. state.setText(R.string.lose_efficacy);
            // Each style set in this branch is also set in the other one, so a recycled holder
            // never keeps the look of an earlier row.
            viewHolder1. state.setTextColor(Color.GRAY);
            viewHolder1. title.setTextColor(Color.GRAY);
            viewHolder1. share.setVisibility(View.GONE);

        } else {
            LogUtils.e("密钥", "getView: 大于0");
            viewHolder1. state.setText(R.string.use_once);
            viewHolder1.state.setTextColor(Color.BLACK);
            viewHolder1.title.setTextColor(Color.RED);
            viewHolder1. share.setVisibility(View.VISIBLE);
        }

        // Both listeners are replaced on each bind so they capture the entity now shown.
        viewHolder1.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.delete(visitorsToTraffic.getRID());
            }
        });
        viewHolder1.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnTheEvent.setOnClickListener(visitorsToTraffic.getPASSWORD(),visitorsToTraffic.getENDDATE());
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.visitors_to_traffic_item, null);
        return new MyViewHolder(view);
    }


    /**
     * Caches the row's views: state shows the expired or usable label, and share and cancel are
     * the tappable text buttons.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name,title,date,time,state,share,cancel;
        ImageView tv_img;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            cancel = itemView.findViewById(R.id.cancel);
            tv_img = itemView.findViewById(R.id.tv_img);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            time = itemView.findViewById(R.id.time);
            share = itemView.findViewById(R.id.share);
            state = itemView.findViewById(R.id.state);
        }
    }
    /**
     * Receives the password and end time of the row whose share button was tapped.
     */
    public interface ClickOnTheEvent {
        void setOnClickListener(String password, String enddate);
    }
}
