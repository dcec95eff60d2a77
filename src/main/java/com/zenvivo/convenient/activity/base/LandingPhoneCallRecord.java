/*
 * Holds the call record reply: BaseModel's fields plus a list of calls, each with the lock called
 * from, the call time, whether it was answered and how long it lasted.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

/**
 * @Description: 通话记录
 */

public class LandingPhoneCallRecord extends BaseModel {

    /**
     * data : [{"LOCKNAME":"锁名称","STARTTIME":"呼叫时间","STATE":"接听、未接听","DURATION":"通话时长(秒)"}]
     */

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * LOCKNAME : 锁名称
         * STARTTIME : 呼叫时间
         * STATE : 接听、未接听
         * DURATION : 通话时长(秒)
         */

        private String LOCKNAME;
        /**
         * The call time is kept as text, exactly as set, and is not parsed into a date.
         */
        private String STARTTIME;
        private String STATE;
        /**
         * The length is in whole seconds; for example, 125 splits as 125 / 60 = 2 minutes and 125
         * % 60 = 5 seconds.
         */
        private int DURATION;

        public String getLOCKNAME() {
            return LOCKNAME;
        }

        public String getSTARTTIME() {
            return STARTTIME;
        }

        public String getSTATE() {
            return STATE;
        }

        public int getDURATION() {
            return DURATION;
        }

        public void setLOCKNAME(String LOCKNAME) {
            this.LOCKNAME = LOCKNAME;
        }

        public void setSTARTTIME(String STARTTIME) {
            this.STARTTIME = STARTTIME;
        }

        public void setSTATE(String STATE) {
            this.STATE = STATE;
        }

        public void setDURATION(int DURATION) {
            this.DURATION = DURATION;
        }
    }
}
