/*
 * Fills the flow layout with one view per adapter item and keeps a single selection. A click first
 * selects the tag, then calls the click listener. Positions double as child indexes, which holds
 * because setAdapter removes all views before adding them in adapter order.
 */
package com.zenvivo.convenient.utils.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * 标签流式布局：按 TagAdapter 生成标签，点击的标签成为唯一选中项（View.setSelected），
 * 再回调 OnSelectListener 和 OnTagClickListener。
 */
public class TagFlowLayout extends FlowLayout {
    /**
     * Holds at most one position after any select, and is cleared along with the views in
     * setAdapter.
     */
    private final Set<Integer> mSelectedView = new HashSet<>();
    private OnTagClickListener mOnTagClickListener;
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        mSelectedView.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tagView = getTagView(adapter, i);
            // The click listener runs even when select returns early for an already selected tag.
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
        }
    }

    private <T> View getTagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    private void select(int position) {
        // Tapping the selected tag changes nothing and does not notify OnSelectListener.
        if (mSelectedView.contains(position)) {
            return;
        }
        for (Integer selected : mSelectedView) {
            getChildAt(selected).setSelected(false);
        }
        mSelectedView.clear();
        mSelectedView.add(position);
        getChildAt(position).setSelected(true);
        if (mOnSelectListener != null) {
            // The listener receives a copy, so changing it leaves the internal set unaffected.
            mOnSelectListener.onSelected(new HashSet<>(mSelectedView));
        }
    }
}
