/*
 * Supplies one option to a pickerview wheel: getPickerViewText hands the picker the minute string
 * unchanged as its label, while id keeps a separate number for the chosen entry.
 */
package com.zenvivo.convenient.activity.base;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * @Description: 分钟实体类
 */

public class MinuteModel implements IPickerViewData {
    private int id;
    private String minute;

    public MinuteModel(int id, String minute) {
        this.id = id;
        this.minute = minute;
    }

    public int getId() {
        return id;
    }

    public String getMinute() {
        return minute;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    //返回的分钟，就显示 "1分钟" 等分钟数据。
    @Override
    public String getPickerViewText() {
        return minute;
    }
}
