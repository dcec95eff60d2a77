package com.zenvivo.convenient.activity.base;

/**
 * @Description: 获取短信验证码
 */

public class Verification extends BaseModel {

    /**
     * code : 101
     * msg : 提示信息
     */
}
