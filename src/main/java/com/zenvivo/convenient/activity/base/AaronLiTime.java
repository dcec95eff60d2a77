/*
 * Holds one do-not-disturb period as DataEntity: an int RID plus string start, end and status,
 * with plain getters and setters.
 */
package com.zenvivo.convenient.activity.base;

/**
 * @Description: 勿扰时间段 (DataEntity 为一条勿扰时间记录)
 */

public class AaronLiTime {

    /**
     * Used for rows read from the local table and in delete and toggle requests, and serves as the
     * base of AddAaronLiTime.DataEntity.
     */
    public static class DataEntity {
        /**
         * RID : ID
         * STARTTIME : 开始时间(HH:mm)
         * ENDTIME : 结束时间(HH:mm)
         * STATUS : T开启,F关闭
         */

        private int RID;
        private String STARTTIME;
        private String ENDTIME;
        private String STATUS;

        public int getRID() {
            return RID;
        }

        public String getSTARTTIME() {
            return STARTTIME;
        }

        public String getENDTIME() {
            return ENDTIME;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }

        public void setSTARTTIME(String STARTTIME) {
            this.STARTTIME = STARTTIME;
        }

        public void setENDTIME(String ENDTIME) {
            this.ENDTIME = ENDTIME;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }
    }
}
