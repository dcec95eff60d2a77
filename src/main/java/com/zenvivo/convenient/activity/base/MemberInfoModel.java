/*
 * Adds a raw data string and a rid to BaseModel; data stays unparsed text, so the member fields
 * listed below must be parsed by whoever reads it.
 */
package com.zenvivo.convenient.activity.base;

public class MemberInfoModel extends BaseModel {


    /**
     * data : {"REGID":"用户Id","PHONE":"手机","LOGINPWD":"条形码图片扫描地址","STATUS":"理由","HEADIMGURL":"头像地址","CREBY":"创建人ID","USERNAME":"用户姓名","COMMUNITYID":"小区ID","SEX":"S性别","CREDATE":"创建时间"}
     * rid : Rid
     */

    private String data;
    private String rid;

    public String getData() {
        return data;
    }

    public String getRid() {
        return rid;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
