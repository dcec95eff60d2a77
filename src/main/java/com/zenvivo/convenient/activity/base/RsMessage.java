/*
 * Holds the notice reply: BaseModel's fields plus a list of Message entries, each a notice with
 * its publisher, time, title and content.
 */
package com.zenvivo.convenient.activity.base;

import java.util.List;

/**
 * @Description: 通知公告
 */

public class RsMessage extends BaseModel {

    /**
     * data : [{"CREBY":"发布人ID","CREBYNAME":"发布人","CREDATE":"发布时间","NOTICETITLE":"标题","REMARK":"内容"}]
     */

    private List<Message> data;

    public List<Message> getData() {
        return data;
    }

    public void setData(List<Message> data) {
        this.data = data;
    }
}
