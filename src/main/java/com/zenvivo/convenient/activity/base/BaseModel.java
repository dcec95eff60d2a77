/*
 * Common reply shape with a code and a message. Callers in this document treat code "101" as
 * success and show msg to the user.
 */
package com.zenvivo.convenient.activity.base;

/**
 * @Description: 通用返回结果
 */

public class BaseModel {

    /**
     * code : 101 表示成功
     * msg : 提示信息
     */

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
