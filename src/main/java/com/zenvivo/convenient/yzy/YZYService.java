/*
 * Background service that takes each event the cloud link SDK reports through order() and turns it
 * into app state changes on the main thread. order() copies the event code, two integer parameters
 * and the string payload into a Message and queues it on handler. The handler's switch on the code
 * updates shared flags in Variable, rewrites device online states through keyCaseHelper, and sends
 * broadcasts. When a call arrives, it either opens AnswerActivity or rejects the call. onCreate
 * registers the service as the SDK callback and fetches the helper that the handler needs. Login
 * success subscribes every stored device, and login failure schedules a retry.
 */
package com.zenvivo.convenient.yzy;

import Studio.Braretro.XLinkService.CDK;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.KeyCaseOpen;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.video.AnswerActivity;

import java.util.ArrayList;
import java.util.List;

public class YZYService extends Service implements CDK.OrderCallback {

    private static String TAG = "YZYService";
    /**
     * Static and set in onCreate from App; the handler uses it to write "T" or "F" into a device's
     * state column.
     */
    private static KeyCaseHelper keyCaseHelper;
    /**
     * Id of the last device reported online or offline, taken from the event payload.
     */
    String YZYID;
    /**
     * Replaced with a fresh list on every initWebio call; the login branch iterates over the
     * returned list.
     */
    List<KeyCaseOpen> list;

    public YZYService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service so the SDK calls order() with its events.
        CDK.getInstance().setOrderBack(this);

        // Must be set before the first event, since the online, offline and subscription branches
        // all write through it.
        keyCaseHelper = App.getKeyCaseHelper();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 112: //登录成功
                    Variable.isYZYLoggedIn = true;
                    LogUtils.e(TAG, "handleMessage: 登录成功");
                    // Reloads every stored device and subscribes each one with its alias and visit
                    // password. An empty table subscribes nothing.
                    List<KeyCaseOpen> list = initWebio();
                    for (int i = 0; i < list.size(); i++) {
                        LogUtils.e(TAG, "handleMessage: 订阅密码 ID= " +i);
                        YZYUtil.subscribeDevice(list.get(i).getALIAS(), list.get(i).getVISITPWD());
                    }
                    break;
                case 111://登录失败
                    Variable.isYZYLoggedIn = false;
                    // Retries only when real credentials are stored ("0" means none), 5 s later. Each
                    // failed retry comes back here and tries again.
                    if(!PrefrenceUtils.getStringUser("IMALIAS",App.getContext()).equals("0")
                            &&!PrefrenceUtils.getStringUser("IMPASSWORD",App.getContext()).equals("0")){
                        LogUtils.e(TAG, "handleMessage: 登录失败");
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                YZYUtil.YZYLogin(PrefrenceUtils.getStringUser("IMALIAS",App.getContext()),
                                        PrefrenceUtils.getStringUser("IMPASSWORD",App.getContext()),"YZYService");
                            }
                        }, 5000);
                    }
                    break;
                case 113://设备下线
                    callSendBroadcast("127");
                    // msg.obj holds the device id; its state becomes "F" after "127" is broadcast
                    // on the video action.
                    YZYID = msg.obj.toString();
                    LogUtils.e(TAG, "handleMessage: 设备下线 YZYID = " + YZYID);
                    keyCaseHelper.update(YZYID, "F");
                    break;
                case 114://设备上线
                    callSendBroadcast("127");
                    // Mirror of the offline branch: the same broadcast, and the device state
                    // becomes "T".
                    YZYID = msg.obj.toString();
                    LogUtils.e(TAG, "handleMessage: 设备上线 YZYID = " + YZYID);
                    keyCaseHelper.update(YZYID, "T");
                    break;
                case 116://会话成功
                    LogUtils.e(TAG, "handleMessage: 会话成功");
                    break;
                case 115://会话失败
                    LogUtils.e(TAG, "handleMessage: 会话失败");
                    break;
                case 123://关闭写资源
                    LogUtils.e(TAG, "handleMessage: 关闭写资源");
                    break;
                case 122://开始打开媒体资源
                    LogUtils.e(TAG, "handleMessage: 开始打开媒体资源");
                    // hParam is kept as the current media session id in the shared Variable.
                    Variable.sessionId = msg.arg1;
                    break;
                case 124://开始接收媒体数据
                    Variable.mediaResult = msg.arg1;
                    LogUtils.e(TAG, "handleMessage:  AnswerActivity  开始接收对应的媒体数据");
                    break;
                case 125://停止接收媒体数据
                    LogUtils.e(TAG, "handleMessage: 停止接收对应的媒体数据");
                    // Resets the two SDK flags that monitor() and autoOpen() set to true.
                    CDK.canRecord = false;
                    CDK.isInitPush = false;
                    break;
                case 119://常用消息，用于透传
                    LogUtils.e(TAG, "handleMessage: 透传消息");
                    // Evaluated before the payload is checked, so the do-not-disturb table is
                    // queried for every 119 event. Only the calling branch uses the result.
                    boolean timeScope = YZYUtil.doNotDisturb();  //查找是否在勿扰时间
                    String obj = null;
                    if(msg.obj!=null)
                    obj = msg.obj.toString();
                    // An event without a string payload is dropped here.
                    if (obj == null) {
                        return;
                    }
                    LogUtils.e(TAG, "handleMessage: obj = " + obj);
                    // arg1 carries the sender's internal code, which replies are addressed to.
                    // When it is 0, the raw text goes straight to YZYIM without parsing.
                    if (msg.arg1 != 0) {
                        YZYMessageBean yzyMessageBean = DataPaser.json2Bean(obj, YZYMessageBean.class);
                        //解析获取到的消息 messageBean
                        String action = yzyMessageBean.getAction();
                        // Payloads without an action are command replies dispatched on method.
                        if (action == null) {
                            //modbus协议消息返回 控制门锁信息
                            switch (yzyMessageBean.getMethod()) {
                                case 102://门锁添加密码结果
                                    if (yzyMessageBean.getResult() == 0)//被控设备接收且密码添加成功
                                    {
                                        ToastCommom.createToastConfig().ToastShow(App.getContext(), null, App.getContext().getString(R.string.start_pair_code));
                                    } else {
                                        ToastCommom.createToastConfig().ToastShow(App.getContext(), null, App.getContext().getString(R.string.code_failure));
                                    }
                                    break;
                                case 104:
                                    ToastCommom.createToastConfig().ToastShow(App.getContext(), null, App.getContext().getString(R.string.success_delete));
                                    break;
                                case 105://遥控器返回信息
                                    // Sends the raw JSON to the add-subset screen's action, with
                                    // msg "105".
                                    callSendBroadcast("105", obj);
                                    break;
                            }
                        } else {
                            //常用消息动作
                            if (action.equalsIgnoreCase("calling")) {
                                // Inside a do-not-disturb window the call is rejected back to the
                                // sender's internal code with the same sign, and nothing is saved
                                // or shown.
                                if(timeScope) {
                                    LogUtils.e(TAG, "handleMessage: 勿扰时间，拒接电话 那一通电话"+yzyMessageBean.getSign());
                                    LogUtils.e(TAG, "handleMessage: 勿扰时间，拒接电话 内码 msg.arg1 = "+msg.arg1);
                                    YZYUtil.outgoingMessageID(msg.arg1, Variable.reject,yzyMessageBean.getSign());
                                    return;
                                }
                                Log.e(TAG, "handleMessage: ");
                                // Saves the raw payload and caller code before autoOpen decides
                                // whether this call can be answered.
                                PrefrenceUtils.saveUser("Call", obj, YZYService.this.getApplicationContext());
                                PrefrenceUtils.saveUser("CallAlias", msg.arg1 + "", YZYService.this.getApplicationContext());
                                //没有勿扰时间，可以访问门禁
                                autoOpen(msg.arg1, yzyMessageBean.getCommunityName(),
                                        yzyMessageBean.getLockName(),
                                        yzyMessageBean.getUnitId(),
                                        yzyMessageBean.getImage(),
                                        yzyMessageBean.getSign(), yzyMessageBean.getLockId());

                            } else if (action.equalsIgnoreCase("deviceBusy")) {
                                //设备繁忙
                                callSendBroadcast(yzyMessageBean.getMsg());
                            } else if (action.equalsIgnoreCase("hangupByDevice")) {
                                //被主机挂断
                                PrefrenceUtils.saveUser("hangupByDevice", yzyMessageBean.getSign(), YZYService.this.getApplicationContext());
                                // The sign saved just above is matched against the "calling" sign
                                // in callSendBroadcast to decide whether the line becomes free
                                // again.
                                callSendBroadcast(yzyMessageBean.getMsg());
                            } else {
                                // Any other action is passed to YZYIM as raw text.
                                YZYIM.ServerIM(obj, "0", "0");
                            }
                        }
                    } else {
                        YZYIM.ServerIM(obj, "0", "0");
                    }
                    break;
                case 120://报警消息
                    LogUtils.e(TAG, "handleMessage: 报警消息");
                    break;
                case 121://控制指令
                    LogUtils.e(TAG, "handleMessage: 控制指令");
                    break;
                case 126://设备订阅失败
                    LogUtils.e(TAG, "handleMessage: 设备订阅失败");
                    break;
                case 127://设备订阅成功
                    callSendBroadcast("127");
                    // msg.obj is read without a null check in this branch. The parsed status sets
                    // the stored state for that device uid.
                    PJson pJson = DataPaser.json2Bean(msg.obj.toString(), PJson.class);
                    if (pJson.isProduct_status()) {
                        keyCaseHelper.update(pJson.getProduct_uid(), "T");
                    } else {
                        keyCaseHelper.update(pJson.getProduct_uid(), "F");
                    }
                    // Only the saved gateway device triggers the second broadcast to the
                    // add-subset screen, carrying "T" or "F".
                    if(pJson.getProduct_uid().equals(PrefrenceUtils.getStringUser("GATEWAY_YZY",App.getContext()))) {
                        if (pJson.isProduct_status()) {
                            callSendBroadcast("127", "T");
                        } else {
                            callSendBroadcast("127", "F");
                        }
                    }
                    LogUtils.e(TAG, "handleMessage: 设备订阅成功");
                    break;
                case 110://获取数据成功
                    LogUtils.e(TAG, "handleMessage: 获取数据成功");
                    break;
                default:
                    LogUtils.e(TAG, "handleMessage: 接收到其他消息");
                    break;
            }
        }
    };
    /**
     * Answers one call at a time, guarded by the global Variable.isCall flag. When the flag is
     * true, it is cleared, the start time and sign are saved, the media flags are raised, and
     * AnswerActivity is launched with the call details as string extras. When the flag is false,
     * the new caller is rejected. If the answered call began at time T, a second call arriving at
     * T+20 s is rejected but also restores the flag; one arriving at T+40 s is rejected and leaves
     * the flag cleared.
     */
    private void autoOpen(int accountId, String communityName, String lockName, int unitId, String image, String sign, String lockId) {
        if (Variable.isCall) {
            Variable.isCall = false;
            LogUtils.e(TAG, "autoOpen: 跳转通话界面");
            CDK.isInitPush = true;
            CDK.canRecord = true;
            Log.e(TAG, "autoOpen: this = "+this );
            // CallTime is read back by the busy branch of later calls, and "calling" is compared
            // with the hangupByDevice sign in callSendBroadcast.
            PrefrenceUtils.saveUser("CallTime", System.currentTimeMillis()+"", getApplicationContext());
            PrefrenceUtils.saveUser("calling",sign, getApplicationContext());
            Intent outCallIntent = new Intent(this, AnswerActivity.class);
            outCallIntent.setPackage("com.zenvivo.convenient.yzy.video");
            // NEW_TASK is needed because the activity is started from a service context, which has
            // no task of its own.
            outCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            // Numeric values are put as strings, so the receiver must read them with
            // getStringExtra.
            outCallIntent.putExtra("ISN", accountId + "");
            outCallIntent.putExtra("communityName", communityName);
            outCallIntent.putExtra("lockName", lockName);
            outCallIntent.putExtra("unitId", unitId + "");
            outCallIntent.putExtra("image", image);
            outCallIntent.putExtra("sign", sign);
            outCallIntent.putExtra("lockId", lockId);
            startActivity(outCallIntent);
            LogUtils.e(TAG, "autoOpen: " +
                    "ISN = " + accountId +
                    "\ncommunityName = " + communityName +
                    "\nlockName = " + lockName +
                    "\nunitId = " + unitId +
                    "\n image = " + image +
                    "\n sign = " + sign +
                    "\nlockId = " + lockId);
        } else {
            LogUtils.e(TAG, "autoOpen: 占线挂断");
            // The busy caller is rejected by internal code using the incoming call's sign.
            YZYUtil.outgoingMessageID(accountId, Variable.reject, sign);

            String Time = PrefrenceUtils.getStringUser("CallTime", this);
            //上一通电话开始不超过30秒时，恢复可接听状态
            if (System.currentTimeMillis() - Long.parseLong(Time) <= 30 * 1000) {
                Log.e(TAG, "callSendBroadcast: 挂断电话");
                Variable.isCall = true;
            }
        }
    }
    /**
     * Broadcasts msg under the video action. When msg is "通话结束" and the sign saved on a device
     * hang-up equals the sign of the answered call, isCall is set back to true first, so the next
     * call can be answered.
     */
    private void callSendBroadcast(String msg) {
        Log.e(TAG, "callSendBroadcast: msg = " + msg);
        if (msg.equals("通话结束")) { //通话挂断取消标志 恢复挂断状态
            if (PrefrenceUtils.getStringUser("hangupByDevice", this.getApplicationContext())
                    .equals(PrefrenceUtils.getStringUser("calling", this.getApplicationContext()))) {
                Log.e(TAG, "callSendBroadcast: 挂断电话");
                Variable.isCall = true;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        intent.setAction("com.zenvivo.convenient.yzy.video");
        sendBroadcast(intent);
    }
    /**
     * Uses a different action, the add-subset screen's, and adds an obj extra. Unlike the
     * one-argument form, it never touches isCall.
     */
    private void callSendBroadcast(String msg, String obj) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        intent.putExtra("obj", obj);
        intent.setAction("com.zenvivo.convenient.activity.AddSubsetActivity");
        sendBroadcast(intent);
    }
    /**
     * 初始化JT、密码
     */
    private List<KeyCaseOpen> initWebio() {
        LogUtils.e(TAG, "initWebio: ");
        KeyCaseOpen KeyCaseOpen;

        //找到鉴权的数据
        Cursor cursor = keyCaseHelper.findAll();
        // A new list on each call, assigned to the shared field and also returned.
        list = new ArrayList<>();
        int num = cursor.getCount();
        for (int i = 0; i < num; i++) {
            // Rows are read by position, and a row that cannot be reached is skipped.
            if (cursor.moveToPosition(i)) {
                KeyCaseOpen = new KeyCaseOpen();
                KeyCaseOpen.setALIAS(cursor.getString(cursor.getColumnIndex("ALIAS")));
                KeyCaseOpen.setSTATE(cursor.getString(cursor.getColumnIndex("STATE")));
                KeyCaseOpen.setLOCKNAME(cursor.getString(cursor.getColumnIndex("LOCKNAME")));
                KeyCaseOpen.setLOCKID(cursor.getString(cursor.getColumnIndex("LOCKID")));
                KeyCaseOpen.setVISITPWD(cursor.getString(cursor.getColumnIndex("VISITPWD")));
                list.add(KeyCaseOpen);
            }
        }
        // Closed once all values are copied out; the returned objects do not depend on the cursor.
        cursor.close();
        return list;
    }

    /**
     * SDK callback. It packs nMsg into what, hParam into arg1, lParam into arg2 and pString into
     * obj, then queues the Message so that the handler performs all state changes. nStringLen is
     * only logged.
     */
    @Override
    public void order(int nMsg, int hParam, int lParam, String pString, int nStringLen) {
        LogUtils.e(TAG, "run: 优载云 返回状态 nMsg = " + nMsg);
        LogUtils.e(TAG, "order: " + "nMsg = " + nMsg + "\nhParam = " + hParam + "\nlParam = " + lParam + "\npString = " + pString + "\nnStringLen = " + nStringLen);
        Message msg = new Message();
        msg.what = nMsg;
        msg.arg1 = hParam;
        msg.arg2 = lParam;
        msg.obj = pString;
        handler.sendMessage(msg);
    }

}
