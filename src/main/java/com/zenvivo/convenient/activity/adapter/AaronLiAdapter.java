/*
 * Backs a list of time ranges with one slide view per row. Each row shows START--END text, a
 * switch set from the item's STATUS, and edit and delete buttons. getView binds each row and
 * passes every tap, as a position, to the one OnSwitchStateChangeListener, which needs to be set
 * through setOnSwitchStateChangeListener before the first tap. The adapter is also each slide
 * view's slide listener, and onSlide remembers the last row that slid open so that sliding another
 * row calls shrink() on it.
 */
package com.zenvivo.convenient.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.AaronLiActivity;
import com.zenvivo.convenient.activity.base.AaronLiTime;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.SlideViewAaronLi;
import com.zenvivo.convenient.utils.SwitchButton;

import java.util.List;

public class AaronLiAdapter extends BaseAdapter implements SlideViewAaronLi.OnSlideListener {
    // context
    private AaronLiActivity context;
    // 数据集合
    private List<AaronLiTime.DataEntity> mMessageItems;


    // 当前操作的滑动删除布局
    private SlideViewAaronLi mLastSlideViewWithStatusOn;
    private static final String TAG = "AaronLiAdapter";
    /**
     * STATUS values compared in getView: ARE_T turns the switch on and ARE_F turns it off.
     */
    private String ARE_T = "T";
    private String ARE_F = "F";
    /**
     * 自定义构造方法
     *
     * @param messageItems 数据集合
     * @param context      上下文
     */
    public AaronLiAdapter(List<AaronLiTime.DataEntity> messageItems, AaronLiActivity context) {
        this.mMessageItems = messageItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mMessageItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row comes back as the SlideViewAaronLi this method returned earlier, so the
        // cast holds. Inflating, wrapping and building a holder happen only when there is nothing
        // to reuse.
        SlideViewAaronLi slideView = (SlideViewAaronLi) convertView;
        ViewHolder holder;
        if (slideView == null) {
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.accesscontrol_mode_activity_item, null);
            slideView = new SlideViewAaronLi(context);
            slideView.setContentView(itemView);
            holder = new ViewHolder(slideView);
            // Registering the adapter on each new slide view lets onSlide see the slide events of
            // every row.
            slideView.setOnSlideListener(this);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        holder.night_text.setText(mMessageItems.get(position).getSTARTTIME() + "--" + mMessageItems.get(position).getENDTIME());
        LogUtils.d(TAG," 数据展示的状态 findAll: status = " + mMessageItems.get(position).getSTATUS());
        if (mMessageItems.get(position).getSTATUS().equals(ARE_T)) {
            LogUtils.e(TAG," 数据展示的状态 findAll: status T = " + mMessageItems.get(position).getSTATUS());
            holder.on_off.setOn(true);
        } else if (mMessageItems.get(position).getSTATUS().equals(ARE_F)) {
            holder.on_off.setOn(false);
            LogUtils.e(TAG," 数据展示的状态 findAll: status F = " + mMessageItems.get(position).getSTATUS());
        }
        // Listeners are set again on every bind so each closure captures this row's position
        // rather than the one the recycled view showed before.
        holder.compileHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSwitchStateChangeListener.setOnClickListenerCompile(position);
            }
        });
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSwitchStateChangeListener.setOnClickListener(position);
            }
        });

        // Tapping the layout around the switch does not flip it here; the switch only changes when
        // the row is bound again from the item's STATUS.
        holder.on_off_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSwitchStateChangeListener.setOnSwitchState(position);
            }
        });
        return slideView;
    }

    @Override
    public void onSlide(View view, int status) {
        // Only one slid row is tracked. When a different view reports a slide, the one recorded
        // before gets shrink(), and the record is replaced only when status is 2. A report from
        // the recorded view itself leaves it alone.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2 表示已滑开
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideViewAaronLi) view;
        }
    }

    private static class ViewHolder {
        private TextView night_text;
        private Button compileHolder;
        private Button deleteHolder;
        private SwitchButton on_off;
        private RelativeLayout on_off_rl;

        ViewHolder(View view) {
            night_text = (TextView) view.findViewById(R.id.night_text);
            compileHolder = (Button) view.findViewById(R.id.compile);
            deleteHolder = (Button) view.findViewById(R.id.delete);
            on_off = (SwitchButton) view.findViewById(R.id.on_off);
            on_off_rl = (RelativeLayout) view.findViewById(R.id.on_off_rl);
        }
    }

    // ******************************************事件监听********************************************
    // 监听
    private OnSwitchStateChangeListener mOnSwitchStateChangeListener;

    // 设置监听开关状态改变动作
    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener onSwitchStateChangeListener) {
        this.mOnSwitchStateChangeListener = onSwitchStateChangeListener;
    }

    // 定义接口监听开关状态改变动作
    public interface OnSwitchStateChangeListener {
        public void setOnClickListener(int position);
        public void setOnClickListenerCompile(int position);
        public void setOnSwitchState(int position);
    }
}
