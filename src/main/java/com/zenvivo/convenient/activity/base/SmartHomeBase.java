/*
 * Holds a record of a status code, a message, a long timestamp and a list of DataBean entries,
 * using plain getters and setters with no checks, so each field stays null or 0 until its setter
 * runs. Each DataBean holds one entry's creation date, gateway name, type and type description as
 * text, plus a numeric RID.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

public class SmartHomeBase {
    private String code;
    private String msg;
    private long timestamp;
    /**
     * Stays null until setData is called, so callers must check it before iterating. The setter
     * stores the given list reference and the getter returns it, so both sides share one list.
     */
    private List<DataBean> data;


    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static class DataBean {
        /**
         * CREATEDATE is kept as a raw String, so no date parsing or format check happens here.
         */
        private String CREATEDATE;
        private String GATEWAYNAME;
        private int RID;
        private String TYPE;
        private String TYPEDESC;

        public String getCREATEDATE() {
            return CREATEDATE;
        }

        public String getGATEWAYNAME() {
            return GATEWAYNAME;
        }

        /**
         * RID is a primitive int, so an unset value reads as 0 rather than null.
         */
        public int getRID() {
            return RID;
        }

        public String getTYPE() {
            return TYPE;
        }

        public String getTYPEDESC() {
            return TYPEDESC;
        }

        public void setCREATEDATE(String CREATEDATE) {
            this.CREATEDATE = CREATEDATE;
        }

        public void setGATEWAYNAME(String GATEWAYNAME) {
            this.GATEWAYNAME = GATEWAYNAME;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }

        public void setTYPE(String TYPE) {
            this.TYPE = TYPE;
        }

        public void setTYPEDESC(String TYPEDESC) {
            this.TYPEDESC = TYPEDESC;
        }
    }
}
