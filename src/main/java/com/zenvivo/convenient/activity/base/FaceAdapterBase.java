/*
 * Plain holder for one lock shown in the face-device list, keeping its alias, lock name and lock
 * ID as strings with getters and setters.
 */
package com.zenvivo.convenient.activity.base;

/**
 * @Description: 人脸设备列表项 (Key 表中的一把锁)
 */

public class FaceAdapterBase {

    private String ALIAS;
    private String LOCKNAME;
    private String LOCKID;

    public String getALIAS() {
        return ALIAS;
    }

    public String getLOCKNAME() {
        return LOCKNAME;
    }

    public String getLOCKID() {
        return LOCKID;
    }

    public void setALIAS(String ALIAS) {
        this.ALIAS = ALIAS;
    }

    public void setLOCKNAME(String LOCKNAME) {
        this.LOCKNAME = LOCKNAME;
    }

    public void setLOCKID(String LOCKID) {
        this.LOCKID = LOCKID;
    }
}
