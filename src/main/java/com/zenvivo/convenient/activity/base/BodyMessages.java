/*
 * Carries the data fields of a push message: an action name, an int state, a type, a push title
 * and an int unit ID. It is a plain holder with getters and setters and has no logic of its own,
 * so any meaning given to a field's values is decided by the code that reads it.
 */
package com.zenvivo.convenient.activity.base;

/**
 * @Description: 推送消息附带的数据
 */

public class BodyMessages {

    /**
     * action : 动作(openDoorCallback、FaceLogon、acceptAuthentication、refuseAuthentication、normalOperate、forbidOperate、removeFromUnit、gatewayAlarm)
     * state : 开门结果(1成功)
     * type : 人脸注册结果(T、F、U)
     * em_push_title : 推送标题
     * unitId : 房号ID
     */

    private String action;
    private int state;
    private String type;
    private String em_push_title;
    private int unitId;

    public String getAction() {
        return action;
    }

    public int getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getEm_push_title() {
        return em_push_title;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEm_push_title(String em_push_title) {
        this.em_push_title = em_push_title;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }
}
