// Stand-in for Umeng share (not served by any registry here): the share targets the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SMS, WEIXIN, WEIXIN_CIRCLE
}
