/*
 * Models a community-list reply that declares its own code and msg fields instead of extending
 * BaseModel, plus a list of DataEntity rows. Each row carries an address, a name, two enable flags
 * as Strings and an int RID, all behind plain getters and setters.
 */
package com.zenvivo.convenient.activity.base;

import java.io.Serializable;
import java.util.List;

public class ReCOMPANYVO implements Serializable {

    /**
     * data : [{"ADDRESS":"地址","CELLENABLE":"是否开启到层","COMMUNITYNAME":"小区名称","DISTRICTENABLE":"是否开启到栋","RID":"小区ID"}]
     * code : 200
     * msg : 操作成功
     */

    private String code;
    /**
     * code is a String, not an int, so comparing it with a numeric status needs a text match or a
     * parse.
     */
    private String msg;
    private List<DataEntity> data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Holds one community row; its setters come before its getters, but each pair reads and writes
     * the same field.
     */
    public static class DataEntity {
        /**
         * ADDRESS : 地址
         * CELLENABLE : 是否开启到层
         * COMMUNITYNAME : 小区名称
         * DISTRICTENABLE : 是否开启到栋
         * RID : 小区ID
         */

        private String ADDRESS;
        /**
         * CELLENABLE and DISTRICTENABLE are Strings, so callers test them by text rather than as
         * booleans; neither is checked here.
         */
        private String CELLENABLE;
        private String COMMUNITYNAME;
        private String DISTRICTENABLE;
        /**
         * RID is an int, so a missing key reads as 0.
         */
        private int RID;

        public void setADDRESS(String ADDRESS) {
            this.ADDRESS = ADDRESS;
        }

        public void setCELLENABLE(String CELLENABLE) {
            this.CELLENABLE = CELLENABLE;
        }

        public void setCOMMUNITYNAME(String COMMUNITYNAME) {
            this.COMMUNITYNAME = COMMUNITYNAME;
        }

        public void setDISTRICTENABLE(String DISTRICTENABLE) {
            this.DISTRICTENABLE = DISTRICTENABLE;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }

        public String getADDRESS() {
            return ADDRESS;
        }

        public String getCELLENABLE() {
            return CELLENABLE;
        }

        public String getCOMMUNITYNAME() {
            return COMMUNITYNAME;
        }

        public String getDISTRICTENABLE() {
            return DISTRICTENABLE;
        }

        public int getRID() {
            return RID;
        }
    }
}
