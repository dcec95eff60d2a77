/*
 * One hour entry for the pickerview wheel, pairing an int id with its display text.
 */
package com.zenvivo.convenient.activity.base;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * @Description: 小时实体类
 */

public class HourModel implements IPickerViewData {
    private int id;
    private String hour;

    public HourModel(int id, String hour) {
        this.id = id;
        this.hour = hour;
    }

    public int getId() {
        return id;
    }

    public String getHour() {
        return hour;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    //返回的小时，就显示 "08" 等小时数据。
    @Override
    public String getPickerViewText() {
        // No formatting is done here: the text passes through as stored, so any padding must
        // already be in the string given to the constructor.
        return hour;
    }
}
