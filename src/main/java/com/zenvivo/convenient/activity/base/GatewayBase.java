package com.zenvivo.convenient.activity.base;

/**
 * @Description: 网关二维码内容
 */

public class GatewayBase {

    /**
     * deviceid : 网关ID
     * pwd : 网关密码
     */

    public String deviceid;
    public String pwd;
}
