/*
 * Models the building-list reply as a BaseModel subclass holding BlockVO rows, each with a name, a
 * number string and an int RID.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

/**
 * @Description: 添加楼栋
 */

public class ReAddBuilding extends BaseModel {


    /**
     * data : [{"BLOCKNAME":"楼栋名称","BLOCKNO":"楼栋编号","RID":"No操作员编号，Yes操作员名称"}]
     */

    private List<BlockVO> data;

    public static class BlockVO {
        /**
         * BLOCKNAME : 楼栋名称
         * BLOCKNO : 楼栋编号
         * RID : No操作员编号，Yes操作员名称
         */

        private String BLOCKNAME;
        private String BLOCKNO;
        /**
         * RID is an int, so a missing key reads as 0; BLOCKNO stays a String and so keeps any
         * leading zeros.
         */
        private int RID;

        public String getBLOCKNAME() {
            return BLOCKNAME;
        }

        public String getBLOCKNO() {
            return BLOCKNO;
        }

        public int getRID() {
            return RID;
        }

        public void setBLOCKNAME(String BLOCKNAME) {
            this.BLOCKNAME = BLOCKNAME;
        }

        public void setBLOCKNO(String BLOCKNO) {
            this.BLOCKNO = BLOCKNO;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }
    }

    public List<BlockVO> getData() {
        return data;
    }

    public void setData(List<BlockVO> data) {
        this.data = data;
    }
}
