/*
 * Holds a name, city, community, district, block, cell and room IDs, and two enable flags, all as
 * strings with their own getter and setter. It has the same location fields as User but is filled
 * field by field. It derives no pinyin or index letter, so it cannot be sorted the way User is.
 */
package com.zenvivo.convenient.activity.base;

public class UserAssist {
    /**
     * The name stays null until setName runs. Nothing here converts it or checks it for being
     * empty.
     */
    private String name;

    private String CITYID;

    private String COMMUNITYID;

    private String DISTRICTID;

    private String BLOCKID;

    private String CELLID;

    private String ROOMID;

    /**
     * DISTRICTENABLE and CELLENABLE are kept as text, so any true or false meaning is decided by
     * the code that reads them.
     */
    private String DISTRICTENABLE;
    private String CELLENABLE;

    public String getCITYID() {
        return CITYID;
    }

    public void setCITYID(String CITYID) {
        this.CITYID = CITYID;
    }

    public String getCOMMUNITYID() {
        return COMMUNITYID;
    }

    public void setCOMMUNITYID(String COMMUNITYID) {
        this.COMMUNITYID = COMMUNITYID;
    }

    public String getDISTRICTID() {
        return DISTRICTID;
    }

    public void setDISTRICTID(String DISTRICTID) {
        this.DISTRICTID = DISTRICTID;
    }

    public String getBLOCKID() {
        return BLOCKID;
    }

    public void setBLOCKID(String BLOCKID) {
        this.BLOCKID = BLOCKID;
    }

    public String getCELLID() {
        return CELLID;
    }

    public void setCELLID(String CELLID) {
        this.CELLID = CELLID;
    }

    public String getROOMID() {
        return ROOMID;
    }



    public void setROOMID(String ROOMID) {
        this.ROOMID = ROOMID;
    }

    public String getDISTRICTENABLE() {
        return DISTRICTENABLE;
    }

    public void setDISTRICTENABLE(String DISTRICTENABLE) {
        this.DISTRICTENABLE = DISTRICTENABLE;
    }

    public String getCELLENABLE() {
        return CELLENABLE;
    }

    public void setCELLENABLE(String CELLENABLE) {
        this.CELLENABLE = CELLENABLE;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
