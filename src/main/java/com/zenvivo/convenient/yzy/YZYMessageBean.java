/*
 * Carries one pass-through message in both directions. Incoming JSON is parsed into it by
 * YZYService, which branches on action, or on method and result when action is null, and reads the
 * call details from it: sign, image, lock and community names, unit id and lock id. Outgoing
 * replies are built by YZYUtil with only action and sign set, and are sent as the text returned by
 * toString. Both this class and the nested ParaBean are Serializable, so a bean holding a para can
 * be serialized whole.
 */
package com.zenvivo.convenient.yzy;

import java.io.Serializable;

/**
 * 常用透传消息
 *
 */

public class YZYMessageBean implements Serializable{

    /**
     * A null action marks a protocol reply to a lock command, which YZYService dispatches on
     * method instead.
     */
    private String action;
    private int did;
    private String gateway_uid;
    private String msg;
    /**
     * Identifies one call: it is echoed back when rejecting, saved as "calling" when answering,
     * and compared with the hang-up sign to free the line.
     */
    private String sign;
    private int unitId;
    private long timestamp;
    private String image;
    private String lockName;
    private String communityName;
    private String lockId;

    public String getAction() {
        return action;
    }

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    private int cloudId;

    public ParaBean getPara() {
        return para;
    }

    public void setPara(ParaBean para) {
        this.para = para;
    }

    private ParaBean para;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Read only for method 102, where 0 means the lock accepted the added password and any other
     * value means it failed.
     */
    private int result;
    private int protocol;
    /**
     * Selects the command-reply branch in YZYService: 102 is the password-add result, 104 is
     * deletion, and 105 is a remote-control reply forwarded as raw JSON. Other values are ignored.
     */
    private int method;

    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setAction(String action) {
        this.action = action;
    }
    public void setDid(int did) {
        this.did = did;
    }
    public void setGateway_uid(String gateway_uid) {
        this.gateway_uid = gateway_uid;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setSign(String sign) {
        this.sign = sign;
    }



    public int getDid() {
        return did;
    }

    public String getGateway_uid() {
        return gateway_uid;
    }

    public String getMsg() {
        return msg;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getLockId() {
        return lockId;
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    @Override
    public String toString() {
        // Writes only sign and action, the two fields that outgoing replies set. Every other
        // field, including timestamp and para, is left out of the sent text.
        return "{" +
                "\"sign\":" +sign+","+
                "\"action\":" + "\""+action+ "\"" +
                "}";
    }

    /**
     * Serializable like its outer class, so that a YZYMessageBean holding a ParaBean can still be
     * serialized.
     */
    public static class ParaBean implements Serializable {
        private int control;
        private int pmtjn;

        public int getControl() {
            return control;
        }

        public void setControl(int control) {
            this.control = control;
        }

        public int getPmtjn() {
            return pmtjn;
        }

        public void setPmtjn(int pmtjn) {
            this.pmtjn = pmtjn;
        }
    }
}
