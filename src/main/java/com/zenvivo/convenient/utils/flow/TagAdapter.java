/*
 * Wraps a list given by the caller, without copying it; position indexes that list, and subclasses
 * build one view per item in getView.
 */
package com.zenvivo.convenient.utils.flow;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据源：每个数据项由 getView 生成一个标签视图。
 */
public abstract class TagAdapter<T> {
    private List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
