/*
 * Holds one device subscription result parsed from a JSON payload. YZYService reads product_uid
 * and product_status from it to mark a stored device online ("T") or offline ("F"), and to tell
 * the add-subset screen whether the saved gateway is up.
 */
package com.zenvivo.convenient.yzy;

public class PJson {

    private int product_capability;
    private int product_id;
    /**
     * true maps to "T" in the device table and false maps to "F".
     */
    private boolean product_status;
    private int product_type;
    /**
     * Compared with the saved GATEWAY_YZY preference; only a match triggers the gateway-state
     * broadcast.
     */
    private String product_uid;
    private int reset_times;

    public int getProduct_capability() {
        return product_capability;
    }

    public void setProduct_capability(int product_capability) {
        this.product_capability = product_capability;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public boolean isProduct_status() {
        return product_status;
    }

    public void setProduct_status(boolean product_status) {
        this.product_status = product_status;
    }

    public int getProduct_type() {
        return product_type;
    }

    public void setProduct_type(int product_type) {
        this.product_type = product_type;
    }

    public String getProduct_uid() {
        return product_uid;
    }

    public void setProduct_uid(String product_uid) {
        this.product_uid = product_uid;
    }

    public int getReset_times() {
        return reset_times;
    }

    public void setReset_times(int reset_times) {
        this.reset_times = reset_times;
    }
}
