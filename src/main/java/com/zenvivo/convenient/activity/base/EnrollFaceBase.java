package com.zenvivo.convenient.activity.base;

/**
 * @Description: 上传人脸照片
 */

public class EnrollFaceBase extends BaseModel {

    /**
     * code : 101
     * msg : 提示信息
     */
}
