/*
 * Holds the string fields of a push message: action, cloudId, community name, image, lock id and
 * name, msgId, sign and unitId. Each field has a plain getter and setter that store and return the
 * value as given, with no checks or conversion, and every field is null until it is set.
 */
package com.zenvivo.convenient.yzy.video;

public class XGHWPushBean {
    private String action;
    private String cloudId;
    //  小区名
    private String communityName;
    private String image;
    //  门禁ID
    private String lockId;
    //门禁名
    private String lockName;
    private String msgId;
    /**
     * Stored exactly as set; nothing in this class reads or checks it.
     */
    private String sign;
    /**
     * As with the other fields, this stays null unless setUnitId is called.
     */
    private String unitId;

    public String getAction() {
        return action;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public String getImage() {
        return image;
    }

    public String getLockId() {
        return lockId;
    }

    public String getLockName() {
        return lockName;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSign() {
        return sign;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

}
