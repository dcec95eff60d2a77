/*
 * Reply that lists cell levels. It holds BaseModel's code and msg plus a data list, and each entry
 * in that list carries a name and an int RID.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

/**
 * @Description: 层别列表
 */

public class Cellname extends BaseModel {

    /**
     * data : [{"CELLNAME":"层别名称","RID":"层别ID"}]
     */

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * One entry of data; RID is held as an int, not as text.
     */
    public static class DataEntity {
        /**
         * CELLNAME : 层别名称
         * RID : 层别ID
         */

        private String CELLNAME;
        private int RID;

        public String getCELLNAME() {
            return CELLNAME;
        }

        public int getRID() {
            return RID;
        }

        public void setCELLNAME(String CELLNAME) {
            this.CELLNAME = CELLNAME;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }
    }
}
