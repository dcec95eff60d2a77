/*
 * Models a visitor-pass reply as a BaseModel subclass holding a list of DataEntity entries. Each
 * entry has dates, a pass password, a phone number, an id and a status string, all stored as
 * received.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

public class RsVisitorsToTraffic extends BaseModel {

    /**
     * CREDATE : 时间
     * ENDDATE : 结束时间
     * PASSWORD : 密码
     * PHONE : 手机号
     * RID : ID
     * STATUS : ES有效,LA不是有效，过期等
     */

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public static class DataEntity {
        private String CREDATE;
        /**
         * ENDDATE is plain text; no expiry is worked out in this class, since nothing here
         * compares it with the current time.
         */
        private String ENDDATE;
        private String PASSWORD;
        private String PHONE;
        /**
         * RID is the only int field and reads 0 when absent.
         */
        private int RID;
        /**
         * STATUS holds the code text as received; nothing limits it to the values named in the
         * comment above.
         */
        private String STATUS;

        public String getCREDATE() {
            return CREDATE;
        }

        public String getENDDATE() {
            return ENDDATE;
        }

        public String getPASSWORD() {
            return PASSWORD;
        }

        public String getPHONE() {
            return PHONE;
        }

        public int getRID() {
            return RID;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public void setCREDATE(String CREDATE) {
            this.CREDATE = CREDATE;
        }

        public void setENDDATE(String ENDDATE) {
            this.ENDDATE = ENDDATE;
        }

        public void setPASSWORD(String PASSWORD) {
            this.PASSWORD = PASSWORD;
        }

        public void setPHONE(String PHONE) {
            this.PHONE = PHONE;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }
    }
}
