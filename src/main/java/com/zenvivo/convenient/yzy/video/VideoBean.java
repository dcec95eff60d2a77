/*
 * Holds one packet's values: a byte array with its length, a handle and a ts as longs, and iskey
 * and nType as ints. Each field has a getter and a setter that store and return the value as
 * given, with no checks.
 */
package com.zenvivo.convenient.yzy.video;

public class VideoBean {
    private byte[] data;
    private long handle, ts;
    private int len, iskey;

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {

        this.nType = nType;
    }

    /**
     * Declared after its accessors; where a field is declared in the class has no effect on them.
     */
    private int nType;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getIskey() {
        return iskey;
    }

    public void setIskey(int iskey) {
        this.iskey = iskey;
    }
}
