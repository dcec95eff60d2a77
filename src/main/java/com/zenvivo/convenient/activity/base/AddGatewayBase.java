package com.zenvivo.convenient.activity.base;

/**
 * @Description: 添加网关、子设备
 */

public class AddGatewayBase extends BaseModel {

    /**
     * code : 101
     * msg : 提示信息
     */
}
