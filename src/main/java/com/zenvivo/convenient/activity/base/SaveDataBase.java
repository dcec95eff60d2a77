package com.zenvivo.convenient.activity.base;

/**
 * @Description: 保存个人资料
 */

public class SaveDataBase extends BaseModel {

    /**
     * code : 101
     * msg : 提示信息
     */
}
