/*
 * Backs an alphabetically indexed list of User entries. Each row shows the user's name and, when
 * it is the first row of its first-letter group, a header with that letter in upper case.
 * getPositionForSection finds that first row by scanning the list, and it is public, so it can
 * also be used to find where a letter starts. Tapping a name passes the user's name, city,
 * community, district, block, cell and room ids and two enable flags to the
 * OnSortAdapterChangeListener, which must be set before the first tap.
 */
package com.zenvivo.convenient.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.User;
import com.zenvivo.convenient.utils.LogUtils;

import java.util.List;

public class SortAdapter extends BaseAdapter {
    String TAG = "SortAdapter";
    private List<User> list = null;
    private Context mContext;
    private OnSortAdapterChangeListener mOnSortAdapterChangeListener;

    public SortAdapter(Context mContext, List<User> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear scan that returns the first index whose first letter equals str ignoring case, or -1
     * when nothing matches; with first letters a, A, b it returns 0 for "A" and 2 for "B".
     */
    public int getPositionForSection(String str) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getFirstLetter();
            if (str.equalsIgnoreCase(sortStr)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        final User mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item, null);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A header shows only on the row that starts its letter: with letters A, A, B, rows 0 and
        // 2 get headers and row 1 hides it. The list must already be grouped by first letter,
        // since a letter that turns up again after another letter gets no second header. Each bind
        // scans from the start, so its cost grows with the list size.
        int section = position;
        if (section == getPositionForSection(list.get(position).getFirstLetter())) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            // The header is upper-cased while matching ignores case, so a and A share one header.
            viewHolder.catalog.setText(mContent.getFirstLetter().toUpperCase());
        } else
            viewHolder.catalog.setVisibility(View.GONE);

        viewHolder.name.setText(list.get(position).getName());
        // The listener is replaced on every bind so its captured position is always the row now
        // shown.
        viewHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.e(TAG, "onClick: DISTRICTENABLE" + list.get(position).getDISTRICTENABLE());
                LogUtils.e(TAG, "onClick: DISTRICTENABLE CELLENABLE " + list.get(position).getCELLENABLE());
                mOnSortAdapterChangeListener.setOnClickListener(
                        list.get(position).getName(),
                        list.get(position).getCITYID(),
                        list.get(position).getCOMMUNITYID(),
                        list.get(position).getDISTRICTID(),
                        list.get(position).getBLOCKID(),
                        list.get(position).getCELLID(),
                        list.get(position).getROOMID(), list.get(position).getDISTRICTENABLE(), list.get(position).getCELLENABLE());
                LogUtils.e(TAG, "onClick: position = " + position + "\n" +
                        "name = " + list.get(position).getName());
            }
        });
        return view;
    }

    /**
     * Holds the header and name views found once per inflated row.
     */
    final static class ViewHolder {
        TextView catalog;
        TextView name;
    }

    public void setOnSortAdapterChangeListener(OnSortAdapterChangeListener onSortAdapterChangeListener) {
        this.mOnSortAdapterChangeListener = onSortAdapterChangeListener;
    }

    /**
     * Receives the tapped user's name, location ids and two enable flags, all as strings, in the
     * order getView reads them from the User.
     */
    public interface OnSortAdapterChangeListener {
        void setOnClickListener(String name,
                                String CITYID,
                                String COMMUNITYID,
                                String DISTRICTID,
                                String BLOCKID,
                                String CELLID,
                                String ROOMID,
                                String DISTRICTENABLE,
                                String CELLENABLE);
    }
}
