/*
 * Reply that lists buildings. It holds BaseModel's code and msg plus a data list, and each entry
 * in that list carries a building name and an int RID.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

/**
 * @Description: 楼栋列表
 */

public class Districtname extends BaseModel {

    /**
     * data : [{"DISTRICTNAME":"楼栋名称","RID":"楼栋ID"}]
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
         * DISTRICTNAME : 楼栋名称
         * RID : 楼栋ID
         */

        private String DISTRICTNAME;
        private int RID;

        public String getDISTRICTNAME() {
            return DISTRICTNAME;
        }

        public int getRID() {
            return RID;
        }

        public void setDISTRICTNAME(String DISTRICTNAME) {
            this.DISTRICTNAME = DISTRICTNAME;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }
    }
}
