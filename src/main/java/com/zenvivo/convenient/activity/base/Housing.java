/*
 * Holds one house record, a row of the House table. It has the resident ID, the community, and the
 * building, unit, floor and room of the house, each as both a name and a number. It also has the
 * house's state, house type, scheme ID and whether opening a door needs a password. There are
 * plain getters and setters and nothing is validated, so unset String fields read null and unset
 * ints read 0.
 */
package com.zenvivo.convenient.activity.base;

/**
 * @Description: 房屋 (House 表中的一行)
 */

public class Housing {

    /**
     * RID : 住户ID
     * COMMUNITYID : 小区ID
     * COMMUNITYNAME : 小区名称
     * DISTRICTNAME : 楼栋名称
     * DISTRICTNO : 楼栋编号
     * BLOCKNAME : 单元名称
     * BLOCKNO : 单元编号
     * CELLNAME : 层别名称
     * CELLNO : 层别编号
     * UNITID : 房号ID
     * UNITNO : 房号编号
     * UNITNAME : 房号名称
     * STATE : N正常,H禁用
     * USERTYPE : 户型
     * OPERID : 方案id
     * APPADREQD : 开门是否需要输入密码 (1是)
     */

    private int RID;
    private int COMMUNITYID;
    private String COMMUNITYNAME;
    private String DISTRICTNAME;
    /**
     * The building, unit and floor numbers are Strings, not ints, so they keep exactly the text
     * that was set, including leading zeros or letters.
     */
    private String DISTRICTNO;
    private String BLOCKNAME;
    private String BLOCKNO;
    private String CELLNAME;
    private String CELLNO;
    /**
     * The room ID is numeric, while the room number and room name next to it are kept as text.
     */
    private int UNITID;
    private String UNITNO;
    private String UNITNAME;
    /**
     * This is a text flag: per the field note "N" means normal and "H" means disabled, so compare
     * it as a string and expect null when it is unset.
     */
    private String STATE;
    private String USERTYPE;
    private int OPERID;
    /**
     * This is kept as text: per the field note "1" means a password must be entered to open the
     * door, and testing with "1".equals(value) also copes with a null field.
     */
    private String APPADREQD;

    public int getRID() {
        return RID;
    }

    public int getCOMMUNITYID() {
        return COMMUNITYID;
    }

    public String getCOMMUNITYNAME() {
        return COMMUNITYNAME;
    }

    public String getDISTRICTNAME() {
        return DISTRICTNAME;
    }

    public String getDISTRICTNO() {
        return DISTRICTNO;
    }

    public String getBLOCKNAME() {
        return BLOCKNAME;
    }

    public String getBLOCKNO() {
        return BLOCKNO;
    }

    public String getCELLNAME() {
        return CELLNAME;
    }

    public String getCELLNO() {
        return CELLNO;
    }

    public int getUNITID() {
        return UNITID;
    }

    public String getUNITNO() {
        return UNITNO;
    }

    public String getUNITNAME() {
        return UNITNAME;
    }

    public String getSTATE() {
        return STATE;
    }

    public String getUSERTYPE() {
        return USERTYPE;
    }

    public int getOPERID() {
        return OPERID;
    }

    public String getAPPADREQD() {
        return APPADREQD;
    }

    public void setRID(int RID) {
        this.RID = RID;
    }

    public void setCOMMUNITYID(int COMMUNITYID) {
        this.COMMUNITYID = COMMUNITYID;
    }

    public void setCOMMUNITYNAME(String COMMUNITYNAME) {
        this.COMMUNITYNAME = COMMUNITYNAME;
    }

    public void setDISTRICTNAME(String DISTRICTNAME) {
        this.DISTRICTNAME = DISTRICTNAME;
    }

    public void setDISTRICTNO(String DISTRICTNO) {
        this.DISTRICTNO = DISTRICTNO;
    }

    public void setBLOCKNAME(String BLOCKNAME) {
        this.BLOCKNAME = BLOCKNAME;
    }

    public void setBLOCKNO(String BLOCKNO) {
        this.BLOCKNO = BLOCKNO;
    }

    public void setCELLNAME(String CELLNAME) {
        this.CELLNAME = CELLNAME;
    }

    public void setCELLNO(String CELLNO) {
        this.CELLNO = CELLNO;
    }

    public void setUNITID(int UNITID) {
        this.UNITID = UNITID;
    }

    public void setUNITNO(String UNITNO) {
        this.UNITNO = UNITNO;
    }

    public void setUNITNAME(String UNITNAME) {
        this.UNITNAME = UNITNAME;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    public void setUSERTYPE(String USERTYPE) {
        this.USERTYPE = USERTYPE;
    }

    public void setOPERID(int OPERID) {
        this.OPERID = OPERID;
    }

    public void setAPPADREQD(String APPADREQD) {
        this.APPADREQD = APPADREQD;
    }
}
