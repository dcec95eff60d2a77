package com.zenvivo.convenient.activity.base;

import java.util.List;

/**
 * @Description: 物业维修
 */

public class RsPropertyManagementService extends BaseModel {


    /**
     * data : [{"COMPLETEDATE":"完成时间","CREDATE": "申报时间","FOLDER": "文件夹","IMAGES": "图片","REMARK":"处理结果","RID": "id","STATE": "状态 0：待处理 1已处理","TROUBLETITLE"："标题"}]
     */

    private List<PropertyManagementService> data;

    /**
     * Entries reuse PropertyManagementService; the list is returned as stored, or null when unset.
     */
    public List<PropertyManagementService> getData() {
        return data;
    }

    public void setData(List<PropertyManagementService> data) {
        this.data = data;
    }
}
