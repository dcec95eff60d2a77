/*
 * Holds a record whose data part carries two lists. One lists gateways, each with a name, a
 * numeric RID, a status, a type and a UUID. The other lists types, each a type code with its
 * description. The outer class adds a status code, a message and a long timestamp. All members are
 * plain getters and setters with no validation, so unset fields read as null, or as 0 for RID and
 * timestamp.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

public class SubsetBase {

    private String code;
    /**
     * This is a single DataBean rather than a list as in SmartHomeBase. It is null until setData
     * runs, and its two lists stay null until their own setters run.
     */
    private DataBean data;
    private String msg;
    private long timestamp;



    public String getCode() {
        return code;
    }

    public DataBean getData() {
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

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static class DataBean {
        private List<GATEWAYLISTBean> GATEWAYLIST;

        /**
         * Both lists are stored and returned by reference, so a change a caller makes to a
         * returned list is seen through this object.
         */
        private List<TYPELISTBean> TYPELIST;

        public List<GATEWAYLISTBean> getGATEWAYLIST() {
            return GATEWAYLIST;
        }

        public List<TYPELISTBean> getTYPELIST() {
            return TYPELIST;
        }

        public void setGATEWAYLIST(List<GATEWAYLISTBean> GATEWAYLIST) {
            this.GATEWAYLIST = GATEWAYLIST;
        }

        public void setTYPELIST(List<TYPELISTBean> TYPELIST) {
            this.TYPELIST = TYPELIST;
        }

        public static class TYPELISTBean {
            private String TYPE;
            private String TYPEDESC;

            public String getTYPE() {
                return TYPE;
            }

            public String getTYPEDESC() {
                return TYPEDESC;
            }

            public void setTYPE(String TYPE) {
                this.TYPE = TYPE;
            }

            public void setTYPEDESC(String TYPEDESC) {
                this.TYPEDESC = TYPEDESC;
            }
        }

        public static class GATEWAYLISTBean {
            private String NAME;
            /**
             * RID is a primitive int, so a missing value reads as 0, while STATUS and the other
             * text fields stay null.
             */
            private int RID;
            private String STATUS;
            private String TYPE;
            private String UUID;



            public String getNAME() {
                return NAME;
            }

            public int getRID() {
                return RID;
            }

            public String getSTATUS() {
                return STATUS;
            }

            public String getTYPE() {
                return TYPE;
            }

            public String getUUID() {
                return UUID;
            }




            public void setNAME(String NAME) {
                this.NAME = NAME;
            }

            public void setRID(int RID) {
                this.RID = RID;
            }

            public void setSTATUS(String STATUS) {
                this.STATUS = STATUS;
            }

            public void setTYPE(String TYPE) {
                this.TYPE = TYPE;
            }

            public void setUUID(String UUID) {
                this.UUID = UUID;
            }
        }
    }
}
