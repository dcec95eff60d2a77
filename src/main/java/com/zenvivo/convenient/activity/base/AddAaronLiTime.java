package com.zenvivo.convenient.activity.base;

/**
 * @Description: 新增勿扰时间
 */

public class AddAaronLiTime extends BaseModel {

    /**
     * data : {"RID":"ID","STARTTIME":"开始时间(HH:mm)","ENDTIME":"结束时间(HH:mm)","STATUS":"T开启,F关闭"}
     */

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * The new period, the same record as a stored one.
     */
    public static class DataEntity extends AaronLiTime.DataEntity {
    }
}
