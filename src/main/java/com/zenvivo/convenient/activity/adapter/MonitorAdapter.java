/*
 * Lists KeyCaseOpen locks with a monitor icon and the lock name. State "T" shows blue text and the
 * blue icon, and any other state shows grey text and the grey icon. A tap on a row's
 * image_text_module passes the lock's alias, name, state and id to the OnItemClickListener. That
 * listener must be set through setOnItemClickListener before the user taps.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;

import java.util.List;

public class MonitorAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<KeyCaseOpen> list;
	private int mScreenWidth;
	public OnItemClickListener listener;

	public MonitorAdapter(Context context, List<KeyCaseOpen> list,
			int mScreenWidth) {
		this.context = context;
		this.list = list;
		this.mScreenWidth = mScreenWidth;
		layoutInflater = LayoutInflater.from(context);
	}
	public  void  setOnItemClickListener(OnItemClickListener l){
		this.listener = l;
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
		
		// The row view is reused when one is handed back, but its widgets are looked up again and
		// a new holder is built on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_elevator_itme, null);		
		}
		
		
		ViewHolder holder = new ViewHolder();

		holder.monitor_text = (TextView) convertView
				.findViewById(R.id.monitor_text);
		holder.monitor_image = (ImageView) convertView
				.findViewById(R.id.monitor_image);
		holder.image_text_module = (LinearLayout) convertView
				.findViewById(R.id.image_text_module);

		// getSTATE must be non-null. Both branches set the text color and the icon, so a reused
		// row keeps nothing from its previous lock.
		if (list.get(position).getSTATE().equals("T")) {
			holder.monitor_text.setTextColor(Color.parseColor("#FF03A9F4"));
			holder.monitor_image
					.setBackgroundResource(R.drawable.icon_monitor);
		} else {
			holder.monitor_text.setTextColor(Color.parseColor("#9a9a9a"));
			holder.monitor_image
					.setBackgroundResource(R.drawable.icon_monitor_grey);
		}
		holder.monitor_text.setText(list.get(position).getLOCKNAME());
		// The handler reads the list at click time using the captured position. It throws
		// NullPointerException if no listener has been set.
		holder.image_text_module.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onItemClick(list.get(position).getALIAS(),list.get(position).getLOCKNAME(),list.get(position).getSTATE(),list.get(position).getLOCKID());

			}

		});
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Receives the four fields of the lock that was tapped, in the order alias, name, state, id.
	 */
	public interface  OnItemClickListener{
		void onItemClick(String alias, String lockName, String state, String lockid);

	}

	static class ViewHolder {
		public TextView monitor_text;
		public ImageView monitor_image;

		public LinearLayout image_text_module;
		public TextView state;
	}

}
