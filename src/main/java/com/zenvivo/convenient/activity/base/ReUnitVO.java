/*
 * Models a unit-list reply as a BaseModel subclass with a list of UnitVO rows. Each row is a plain
 * bean of ids, a state flag, a floor area and name, number and type strings. Nothing is validated
 * or defaulted beyond Java's own field defaults.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

public class ReUnitVO extends BaseModel {


    /**
     * data : [{"COMMUNITYID":"小区ID","RID":"住户ID","STATE":"已入住S,未入住N","UNITAREA":"使用面积","UNITNAME":"单元名称","UNITNO":"业主编号","UNITTYPE":"户型"}]
     */

    private List<UnitVO> data;

    /**
     * One unit row; every getter returns its field as stored.
     */
    public static class UnitVO {
        /**
         * COMMUNITYID : 小区ID
         * RID : 住户ID
         * STATE : 已入住S,未入住N
         * UNITAREA : 使用面积
         * UNITNAME : 单元名称
         * UNITNO : 业主编号
         * UNITTYPE : 户型
         */

        private int COMMUNITYID;
        /**
         * Both ids are ints, so a missing key reads as 0.
         */
        private int RID;
        /**
         * STATE is a String; S and N are the values named above, but nothing here enforces them.
         */
        private String STATE;
        /**
         * UNITAREA is a double, so area values keep their fractions; it reads 0.0 when absent.
         */
        private double UNITAREA;
        private String UNITNAME;
        private String UNITNO;
        private String UNITTYPE;

        public int getCOMMUNITYID() {
            return COMMUNITYID;
        }

        public int getRID() {
            return RID;
        }

        public String getSTATE() {
            return STATE;
        }

        public double getUNITAREA() {
            return UNITAREA;
        }

        public String getUNITNAME() {
            return UNITNAME;
        }

        public String getUNITNO() {
            return UNITNO;
        }

        public String getUNITTYPE() {
            return UNITTYPE;
        }

        public void setCOMMUNITYID(int COMMUNITYID) {
            this.COMMUNITYID = COMMUNITYID;
        }

        public void setRID(int RID) {
            this.RID = RID;
        }

        public void setSTATE(String STATE) {
            this.STATE = STATE;
        }

        public void setUNITAREA(double UNITAREA) {
            this.UNITAREA = UNITAREA;
        }

        public void setUNITNAME(String UNITNAME) {
            this.UNITNAME = UNITNAME;
        }

        public void setUNITNO(String UNITNO) {
            this.UNITNO = UNITNO;
        }

        public void setUNITTYPE(String UNITTYPE) {
            this.UNITTYPE = UNITTYPE;
        }
    }

    public List<UnitVO> getData() {
        return data;
    }

    public void setData(List<UnitVO> data) {
        this.data = data;
    }
}
