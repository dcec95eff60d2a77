/*
 * Holds one message row as public mutable fields: notice title, time, read state, number and
 * content, plus the two slide views tied to that row.
 */
package com.zenvivo.convenient.activity.base;

import com.zenvivo.convenient.utils.SlideView;
import com.zenvivo.convenient.utils.SlideViewAaronLi;

import java.io.Serializable;

/**
 * @Description: 消息项
 */

public class MessageItem implements Serializable{
    public String title;//标题
    public String time;//时间
    public String status;//未读、已读
    public SlideView slideView;
    public SlideViewAaronLi slideViewAaronLi;
    public String number;//公告编号
    public String detailstent;//公告内容
}
