/*
 * Holds the gateway management reply: BaseModel's fields plus a list of gateways. Each gateway has
 * an ID, a name, a UUID string and its own list of child devices. Readers walk data first, then
 * each gateway's LIST, to reach the child devices.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

/**
 * @Description: 网关管理 (网关及其子设备)
 */

public class GatewayManagementBase extends BaseModel {

    /**
     * data : [{"RID":"网关ID","NAME":"网关名称","UUID":"网关号#密码","LIST":[{"RID":"子设备ID","NAME":"子设备名称","TYPE":"子设备类型(8紧急按钮,6燃气感应)","UUID":"子设备号"}]}]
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
         * RID : 网关ID
         * NAME : 网关名称
         * UUID : 网关号#密码
         * LIST : 子设备列表
         */

        private int RID;
        private String NAME;
        /**
         * Per the field note, this is the gateway number and its password joined by '#', so the
         * two parts are recovered by splitting at '#'.
         */
        private String UUID;
        /**
         * Child devices of this gateway; this reads null when never set, so check it before
         * iterating.
         */
        private List<LISTBean> LIST;

        public int getRID() {
            return RID;
        }

        public String getNAME() {
            return NAME;
        }

        public String getUUID() {
            return UUID;
        }

        public List<LISTBean> getLIST() {
            return LIST;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public void setUUID(String UUID) {
            this.UUID = UUID;
        }

        public void setLIST(List<LISTBean> LIST) {
            this.LIST = LIST;
        }

        /**
         * One child device attached to the enclosing gateway.
         */
        public static class LISTBean {
            /**
             * RID : 子设备ID
             * NAME : 子设备名称
             * TYPE : 子设备类型(8紧急按钮,6燃气感应)
             * UUID : 子设备号
             */

            private int RID;
            private String NAME;
            /**
             * The device type is kept as a String, and the field note gives 8 for an emergency
             * button and 6 for a gas sensor, so compare it with the string forms rather than with
             * ints.
             */
            private String TYPE;
            private String UUID;

            public int getRID() {
                return RID;
            }

            public String getNAME() {
                return NAME;
            }

            public String getTYPE() {
                return TYPE;
            }

            public String getUUID() {
                return UUID;
            }

            public void setRID(int RID) {
                this.RID = RID;
            }

            public void setNAME(String NAME) {
                this.NAME = NAME;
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
