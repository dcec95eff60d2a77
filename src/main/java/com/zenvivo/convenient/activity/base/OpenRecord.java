/*
 * Models the unlock-history reply as a BaseModel subclass with a list of DataEntity rows, each
 * holding time, lock name, status and type as plain strings.
 */
package com.zenvivo.convenient.activity.base;

import java.io.Serializable;
import java.util.List;

public class OpenRecord extends BaseModel implements Serializable{
    /**
     * data : [{"CREDATE":"开锁时间","LOCKNAME":"锁名称","STATUS":"状态(OPEN，CLOSE)","TYPE":"型别（A蓝牙，B卡，C密码(App)，D远程(App))"}]
     */

    private List<DataEntity> data;

    /**
     * Returns the stored list itself, not a copy; it is null until setData runs.
     */
    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * One unlock event; STATUS and TYPE are stored as given with no check against the codes listed
     * below, and CREDATE is never parsed.
     */
    public static class DataEntity {
        /**
         * CREDATE : 开锁时间
         * LOCKNAME : 锁名称
         * STATUS : 状态(OPEN，CLOSE)
         * TYPE : 型别（A蓝牙，B卡，C密码(App)，D远程(App))
         */

        private String CREDATE;
        private String LOCKNAME;
        private String STATUS;
        private String TYPE;

        public String getCREDATE() {
            return CREDATE;
        }

        public String getLOCKNAME() {
            return LOCKNAME;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public String getTYPE() {
            return TYPE;
        }

        public void setCREDATE(String CREDATE) {
            this.CREDATE = CREDATE;
        }

        public void setLOCKNAME(String LOCKNAME) {
            this.LOCKNAME = LOCKNAME;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }

        public void setTYPE(String TYPE) {
            this.TYPE = TYPE;
        }
    }
}
