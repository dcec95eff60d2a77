/*
 * Holds one module's addresses as plain fields with getters and setters; all fields start as null
 * or 0, and the setters store values as given with no checks.
 */
package com.zenvivo.convenient.utils.e_net;

/**
 * A Wi-Fi module found on the local network.
 */
public class Module {

    /**
     * The reply decoder does not set this; callers assign it.
     */
    private int id;
    private String ip;
    private String mac;
    private String moduleID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }
}
