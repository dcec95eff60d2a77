/*
 * Holds one lock in the key wallet, a row of the Key table: the device account, online state, lock
 * name, lock ID and device visit password, all as Strings.
 */
package com.zenvivo.convenient.activity.base;

/**
 * @Description: 钥匙包中的门锁 (Key 表中的一行)
 */

public class KeyCaseOpen {

    /**
     * ALIAS : 设备账号
     * STATE : T在线,F离线
     * LOCKNAME : 锁名称
     * LOCKID : 锁ID
     * VISITPWD : 设备访问密码
     */

    private String ALIAS;
    /**
     * Per the field note "T" means online and "F" means offline; as a String it is compared as
     * text and may be null.
     */
    private String STATE;
    private String LOCKNAME;
    private String LOCKID;
    private String VISITPWD;

    public String getALIAS() {
        return ALIAS;
    }

    public String getSTATE() {
        return STATE;
    }

    public String getLOCKNAME() {
        return LOCKNAME;
    }

    public String getLOCKID() {
        return LOCKID;
    }

    public String getVISITPWD() {
        return VISITPWD;
    }

    public void setALIAS(String ALIAS) {
        this.ALIAS = ALIAS;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    public void setLOCKNAME(String LOCKNAME) {
        this.LOCKNAME = LOCKNAME;
    }

    public void setLOCKID(String LOCKID) {
        this.LOCKID = LOCKID;
    }

    public void setVISITPWD(String VISITPWD) {
        this.VISITPWD = VISITPWD;
    }
}
