/*
 * Holds one repair request, the element type of the list in RsPropertyManagementService. It keeps
 * text fields for dates, images, result and title, an int RID and a text state.
 */
package com.zenvivo.convenient.activity.base;

import java.io.Serializable;

public class PropertyManagementService implements Serializable{

    /**
     COMPLETEDATE:完成时间
     CREDATE: 申报时间
     FOLDER: 文件夹
     IMAGES: 图片
     REMARK:处理结果
     RID: id
     STATE: 状态 0：待处理 1已处理
     TROUBLETITLE;标题
     */


    private String COMPLETEDATE;

    private String CREDATE;

    private String FOLDER;

    /**
     * IMAGES is one String and FOLDER another; no splitting or joining of them happens here.
     */
    private String IMAGES;

    private String REMARK;

    /**
     * RID is the only int field, so it reads 0 when absent.
     */
    private int RID;

    /**
     * STATE holds 0 or 1 as text per the comment above, so it must be tested with equals rather
     * than numerically; other values are not rejected.
     */
    private String STATE;

    private String TROUBLETITLE;

    public String getCOMPLETEDATE() {
        return COMPLETEDATE;
    }

    public void setCOMPLETEDATE(String COMPLETEDATE) {
        this.COMPLETEDATE = COMPLETEDATE;
    }

    public String getCREDATE() {
        return CREDATE;
    }

    public void setCREDATE(String CREDATE) {
        this.CREDATE = CREDATE;
    }

    public String getFOLDER() {
        return FOLDER;
    }

    public void setFOLDER(String FOLDER) {
        this.FOLDER = FOLDER;
    }

    public String getIMAGES() {
        return IMAGES;
    }

    public void setIMAGES(String IMAGES) {
        this.IMAGES = IMAGES;
    }

    public String getREMARK() {
        return REMARK;
    }

    public void setREMARK(String REMARK) {
        this.REMARK = REMARK;
    }

    public int getRID() {
        return RID;
    }

    public void setRID(int RID) {
        this.RID = RID;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    public String getTROUBLETITLE() {
        return TROUBLETITLE;
    }

    public void setTROUBLETITLE(String TROUBLETITLE) {
        this.TROUBLETITLE = TROUBLETITLE;
    }
}
