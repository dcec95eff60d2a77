/*
 * Holds one media frame as its time, type, declared buffer length and byte buffer. The setters
 * store values as given, so nBuflen is not checked against pBuf, and the array is kept by
 * reference, not copied.
 */
package com.zenvivo.convenient.yzy.video;

public class MediaFrameBean {
    private int time;
    private int type;
    private int nBuflen;
    private byte[] pBuf;

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getnBuflen() {
        return nBuflen;
    }

    public byte[] getpBuf() {
        return pBuf;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setnBuflen(int nBuflen) {
        this.nBuflen = nBuflen;
    }

    public void setpBuf(byte[] pBuf) {
        this.pBuf = pBuf;
    }
}
