/*
 * Holds the unit, action and mobile for an open request and renders them as JSON-style text in
 * toString.
 */
package com.zenvivo.convenient.activity.base;

import java.io.Serializable;

public class OpenMessage implements Serializable {

    private String unitId;
    private String action;
    private String mobile;

    public String getAction() {
        return action;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public String toString() {
        // unitId is written bare while action and mobile are quoted, with a space after the
        // opening brace; e.g. unitId 5, action a, mobile m gives {
        // "unitId":5,"action":"a","mobile":"m"}, and a null field prints as null.
        String str="{"+
                " \"unitId\":" +unitId +
                ",\"action\":\"" +action+"\""+
                ",\"mobile\":\"" +mobile+"\"";

            str +="}";

        return str;
    }
}
