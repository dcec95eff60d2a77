/*
 * Holds the reply to a face registration or face door-open request: BaseModel's fields plus a data
 * object with the user ID and a success count.
 */
package com.zenvivo.convenient.activity.base;

/**
 * @Description: 人脸注册、人脸开门
 */

public class FaceBase extends BaseModel {

    /**
     * data : {"RID":"用户ID","VSUCCESS":"成功数(大于0为注册成功)"}
     */

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * RID : 用户ID
         * VSUCCESS : 成功数(大于0为注册成功)
         */

        private int RID;
        /**
         * Per the field note, a value above zero means registration succeeded; as an int field it
         * reads 0 until it is set.
         */
        private int VSUCCESS;

        public int getRID() {
            return RID;
        }

        public int getVSUCCESS() {
            return VSUCCESS;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }

        public void setVSUCCESS(int VSUCCESS) {
            this.VSUCCESS = VSUCCESS;
        }
    }
}
