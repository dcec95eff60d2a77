/*
 * Receives server push messages and turns them into toasts, dialogs and a re-login, and sends
 * door-open and face-login requests. ServerIM parses a push body and updates stored user state or
 * the house table for some actions. It then posts a numbered Message to the static handler, which
 * does the UI work on the handler's thread. openDoor and outgoingMessage use a shared Timer whose
 * task posts a failure message after 10 s; handler cases 1, 2 and 8 cancel that timer, so a push
 * reply that arrives first stops the timeout. All state is static, and the constructor must run
 * first because it sets the context, toast helper and house table that the push, login and door
 * methods read.
 */
package com.zenvivo.convenient.yzy;

import Studio.Braretro.XLinkService.CDK;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.KanBeitiActivity;
import com.zenvivo.convenient.activity.SmartHomeActivity;
import com.zenvivo.convenient.activity.Start_Main;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.BodyMessages;
import com.zenvivo.convenient.activity.base.Login;
import com.zenvivo.convenient.activity.base.OpenMessage;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.HouseHelper;
import com.zenvivo.convenient.utils.CustomDialog;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.Mac;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YZYIM {

    private static final String TAG = "YZYIM";
    /**
     * Set by the constructor and static, so the context from the last constructed instance is used
     * by every method, including timer threads that load strings.
     */
    private static Context mContext;
    private static ToastCommom toastCommom;
    /**
     * Holds the builder from the latest dialog case (3 to 7 or 9), which YZYDialog checks.
     */
    public static CustomDialog.Builder builder;
    /**
     * Only read for logging in case 1.
     */
    public static boolean isAnswer;
    /**
     * Last parsed push body; dialog cases read its push title when no IM text is stored, so
     * ServerIM must parse before it posts.
     */
    private static BodyMessages bodyMessages;
    private static HouseHelper houseHelper;
    /**
     * Set by dialog buttons; when true, enterWebio's success callback opens KanBeitiActivity
     * whatever the response code.
     */
    public static boolean isSkip;

    /**
     * Must run before ServerIM, enter, enterWebio or openDoor, since they read the static context,
     * toast helper and house table set here.
     */
    public YZYIM(Context mContext) {
        this.mContext = mContext;
        toastCommom = ToastCommom.createToastConfig();
        this.houseHelper = App.getHouseHelper();
        LogUtils.e(TAG, "Main_UnLockPopuWindow: 创建");
    }




    /**
     * Built with the no-argument constructor, so it delivers on the Looper of the thread that
     * first loads this class; timer tasks and network callbacks post here so that toasts and
     * dialogs run on that thread.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Door-open push with state 1: cancelling the timer first stops the 10 s timeout
                // from reporting a failure after this success.
                case 1:
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    Util.dismissLoadDialog();
                    ToastCommom.createToastConfig().ToastShow(App.getContext(), null, mContext.getString(R.string.open_door_success));
                    LogUtils.e(TAG, "handleMessage: isAnswer = "+ isAnswer);
                    App.isOpenDoorMessage = true;
                    break;
                // Door-open failure from the push, from a non-101 server reply or from the timeout
                // task; obj carries the text shown.
                case 2:
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    Util.dismissLoadDialog();
                    App.isOpenDoorMessage = true;
                    toastCommom.ToastShow(mContext, null, msg.obj.toString());
                    break;
                // Authentication accepted: the button clears the house table and logs in again
                // through enter(), and isSkip makes the login callback open KanBeitiActivity.
                case 3:
                    // Dialogs need a live activity; without one the message is dropped.
                    if (Start_Main.mContext() == null) {
                        return;
                    }
                    builder = new CustomDialog.Builder(Start_Main.mContext());
                    // Stored IM text is used only when both parts are present; otherwise a fixed
                    // title and the push title from the last parsed body are shown.
                    if (IMContent != null && IMTitle != null) {
                        builder.setTitle(IMTitle);
                        builder.setMessage(IMContent);
                    } else {
                        builder.setTitle(mContext.getString(R.string.certificate));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    builder.setPositiveButton(mContext.getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isSkip = true;
                                    enter();
                                }
                            });
                    // A finishing activity can no longer host the dialog, so it is built but not
                    // shown.
                    if (!Start_Main.mContext().isFinishing()) {
                        builder.create().show();
                    }
                    break;
                // Authentication refused: the dialog only acknowledges, and clearing isSkip keeps
                // a later login from navigating.
                case 4:
                    if (Start_Main.mContext() == null) {
                        return;
                    }
                    builder = new CustomDialog.Builder(Start_Main.mContext());
                    if (IMContent != null && IMTitle != null) {
                        builder.setTitle(IMTitle);
                        builder.setMessage(IMContent);
                    } else {
                        builder.setTitle(mContext.getString(R.string.not_certified));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    builder.setNegativeButton(mContext.getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isSkip = false;
                                }
                            });
                    if (!Start_Main.mContext().isFinishing()) {
                        builder.create().show();
                    }
                    break;

                // Posted after ServerIM stored state N for the unit; the dialog only informs.
                case 5:
                    //启用
                    if (Start_Main.mContext() == null) {
                        return;
                    }
                    builder = new CustomDialog.Builder(Start_Main.mContext());
                    if (IMContent != null && IMTitle != null) {
                        builder.setTitle(IMTitle);
                        builder.setMessage(IMContent);
                    } else {
                        builder.setTitle(mContext.getString(R.string.notice_open_authority));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    builder.setNegativeButton(mContext.getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isSkip = false;
                                }
                            });
                    if (!Start_Main.mContext().isFinishing()) {
                        builder.create().show();
                    }
                    break;

                // Posted after ServerIM stored state H for the unit; the dialog only informs.
                case 6:
                    //禁用
                    if (Start_Main.mContext() == null) {
                        return;
                    }
                    builder = new CustomDialog.Builder(Start_Main.mContext());
                    if (IMContent != null && IMTitle != null) {
                        builder.setTitle(IMTitle);
                        builder.setMessage(IMContent);
                    } else {
                        builder.setTitle(mContext.getString(R.string.notice_prohibition));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    builder.setNegativeButton(mContext.getString(R.string.pickerview_submit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isSkip = false;
                                }
                            });
                    if (!Start_Main.mContext().isFinishing()) {
                        builder.create().show();
                    }
                    break;

                // Removed from a unit: the switch button reloads the house list through enter(),
                // and isSkip then opens KanBeitiActivity.
                case 7:
                    if (Start_Main.mContext() == null) {
                        return;
                    }
                    builder = new CustomDialog.Builder(Start_Main.mContext());
                    if (IMContent != null && IMTitle != null) {
                        builder.setTitle(IMTitle);
                        builder.setMessage(IMContent);
                    } else {
                        builder.setTitle(mContext.getString(R.string.removal_house_notices));
                        builder.setMessage(bodyMessages.getEm_push_title());
                    }
                    builder.setNegativeButton(mContext.getString(R.string.switch_houses),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isSkip = true;
                                    enter();
                                }
                            });
                    if (!Start_Main.mContext().isFinishing()) {
                        builder.create().show();
                    }
                    break;
                // Face-login reply from the device, or the outgoingMessage timeout; obj is either
                // one of three type codes mapped to strings or any other text shown as it is, such
                // as the offline message.
                case 8:
                    LogUtils.e(TAG, "handleMessage: ");
                    if (timer != null) {
                        LogUtils.e(TAG, "handleMessage:在这里处理了消息");
                        timer.cancel();
                        timer = null;
                    }
                    Util.dismissLoadDialog();
                    String type = msg.obj.toString();
                    if (type.equals("T")) {
                        toastCommom.ToastShow(mContext, null, mContext.getString(R.string.equipment_t));
                    } else if (type.equals("F")) {
                        toastCommom.ToastShow(mContext, null, mContext.getString(R.string.equipment_f));
                    } else if (type.equals("U")) {
                        toastCommom.ToastShow(mContext, null, mContext.getString(R.string.equipment_u));
                    } else {
                        toastCommom.ToastShow(mContext, null, type+"");
                    }
                    break;
                // Gateway alarm: title and message are set only from stored IM text, with no
                // fallback; the button opens SmartHomeActivity, after ServerIM has already saved
                // the alarm's unit as UNITID.
                case 9:
                    if (Start_Main.mContext() == null) {
                        return;
                    } else {
                        builder = new CustomDialog.Builder(Start_Main.mContext());
                        if (IMContent != null && IMTitle != null) {
                            builder.setTitle(IMTitle);
                            builder.setMessage(IMContent);
                        }
                        builder.setNegativeButton(mContext.getString(R.string.pickerview_submit),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Start_Main.mContext().startActivity(new Intent(Start_Main.mContext(), SmartHomeActivity.class));
                                        dialog.dismiss();
                                    }
                                });
                        if (!Start_Main.mContext().isFinishing()) {
                            builder.create().show();
                        }
                        break;
                    }
            }
        }
    };
    /**
     * Set by ServerIM when neither title nor content is "0"; the values stay across later pushes
     * until replaced.
     */
    public static String IMTitle = null;
    public static String IMContent = null;

    /**
     * Entry point for a push: data is the JSON body, title and content the notification text. Each
     * recognised action maps to one handler code and an unknown action posts nothing. For example,
     * a body with action refuseAuthentication posts what 4, and the dialog shows the stored title
     * if one was kept.
     */
    public static void ServerIM(String data, String title, String content) {
        if (data != null) {
            LogUtils.e(TAG, "ServerIM: " + data.toString());
            // "0" in either part means no text; earlier stored text is then kept, not cleared.
            if (!content.equals("0") && !title.equals("0")) {
                IMTitle = title;
                IMContent = content;
            }
            LogUtils.e(TAG, "onMessageReceived: 获取到消息 = " + data);
            bodyMessages = DataPaser.json2Bean(data, BodyMessages.class);
            String action = bodyMessages.getAction();
            LogUtils.e(TAG, "onMessageReceived: action = " + action);
            Message message;
            if (action.equals("openDoorCallback")) {
                // Only state 1 counts as opened; any other state goes through case 2 with the
                // fixed failure text.
                if (bodyMessages.getState() == 1) {
                    message = new Message();
                    message.what = 1;
                } else {
                    message = new Message();
                    message.what = 2;
                    message.obj = mContext.getString(R.string.open_door_failure);
                }
            } else if (action.equals("FaceLogon")) {
                LogUtils.e(TAG, "onMessageReceived: action = " + action);
                message = new Message();
                message.what = 8;
                // The type code goes to case 8, where it picks the toast text.
                message.obj = bodyMessages.getType();
            } else if (action.equals("acceptAuthentication")) {
                message = new Message();
                message.what = 3;
            } else if (action.equals("refuseAuthentication")) {
                message = new Message();
                message.what = 4;
            } else if (action.equals("normalOperate")) {
                // The stored STATE changes only when the pushed unit is the current one; the house
                // table row is updated for any unit.
                if (PrefrenceUtils.getStringUser("UNITID",mContext).equals(bodyMessages.getUnitId() + "")) {
                    PrefrenceUtils.saveUser("STATE", "N", mContext);
                }
                houseHelper.update("N", bodyMessages.getUnitId());
                message = new Message();
                message.what = 5;
            } else if (action.equals("forbidOperate")) {
                //禁用
                if (PrefrenceUtils.getStringUser("UNITID",mContext).equals(bodyMessages.getUnitId() + "")) {
                    PrefrenceUtils.saveUser("STATE", "H", mContext);
                }
                houseHelper.update("H", bodyMessages.getUnitId());
                message = new Message();
                message.what = 6;
            } else if (action.equals("removeFromUnit")) {
                message = new Message();
                message.what = 7;
            } else if (action.equals("gatewayAlarm")) {
                // The alarm's unit becomes the current UNITID before the dialog is posted, so it
                // is in place when case 9's button is pressed.
                PrefrenceUtils.saveUser("UNITID", bodyMessages.getUnitId() + "", Start_Main.mContext());
                message = new Message();
                message.what = 9;
            } else {
                return;
            }
            // Hands the UI work to the handler's Looper thread, whatever thread ServerIM runs on.
            handler.sendMessage(message);
        }
    }

    /**
     * Acts only after a dialog case has set builder; before that it does nothing.
     */
    public static void YZYDialog() {
        if (builder != null) {
            builder.create().dismiss();
        }
    }


    /**
     * Credentials read by enter; name is also compared with the stored MOBILE in the login
     * callback.
     */
    private static String name;
    private static String pwd;

    /**
     * Re-login: a fresh house table is emptied before the request, so the units from the response
     * replace the old list. Nothing is sent when the stored phone number or password hash is
     * empty, and then the isSkip navigation never happens.
     */
    public static void enter() {
        LogUtils.e(TAG, "enter: ");
        houseHelper = new HouseHelper(mContext);
        houseHelper.deleteAll();
        houseHelper.getReadableDatabase();
        name = App.sql.getString("phoneNumber", "");
        pwd = App.sql.getString("loginPwdMD5", "");
        LogUtils.e(TAG, "自动登录账号 = " + name);
        if (name != null && !name.equals("") && pwd != null && !pwd.equals("")) {
            enterWebio(name, pwd);
        }

    }

    /**
     * Posts the login form and, on a 101 reply, rebuilds the house table and the stored
     * current-house fields. Returns at once with a toast when there is no network.
     */
    public static void enterWebio(String mobile, String password) {
        if (CommMeth.checkNetworkState(mContext).equals(false)) {
            toastCommom.ToastShow(mContext, null,
                    mContext.getString(R.string.unavailable));
            return;
        }

        RequestParams params = new RequestParams("https://api.vendor.example/appMobile/login.do");
        // FKEY is the MD5 of mobile, millisecond timestamp and secret key joined as text. For
        // example, mobile 123 and timestamp 456 hash 123456 followed by the key, and TIMESTAMP is
        // sent so the server can rebuild it.
        String timestamp = System.currentTimeMillis() + "";
        params.addBodyParameter("FKEY", MD5Util.md5(mobile + timestamp + Variable.SECRETKEY));
        params.addBodyParameter("TIMESTAMP", timestamp);
        params.addBodyParameter("MOBILE", mobile);
        params.addBodyParameter("PASSWORD", password);
        params.addBodyParameter("TYPE", "1");

        LogUtils.e(TAG, "enterWebio: Variable.PLATE = " + Variable.PLATE);
        params.addBodyParameter("PLATE", Variable.PLATE);
        params.addBodyParameter("VERSION", Start_Main.getVersion(mContext));
        params.setConnectTimeout(10000);
        LogUtils.d(TAG, "正在网络请求");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    LogUtils.d(TAG, "登录返回数据");
                    Login login = DataPaser.json2Bean(result, Login.class);
                    Login.DataBean variable = null;
                    if (login != null) {
                        // "101" with the user's data is the only success. Anything else removes
                        // the stored user.
                        if (login.getCode().equals("101") && login.getData() != null) {
                            MobclickAgent.onEvent(mContext, "Login");
                            if (login.getData() != null) {
                                variable = login.getData();
                                List<Login.DataBean.UNITBean.UNITLISTBean> unitlist;
                                // An empty or missing unit list means no certified house: a toast
                                // and state 1 instead of state 2.
                                if (variable.getUNIT().getUNITLIST() != null && variable.getUNIT().getUNITLIST().size() != 0) {
                                    unitlist = variable.getUNIT().getUNITLIST();
                                    if (unitlist != null) {
                                        for (int i = 0; i < unitlist.size(); i++) {
                                            // Each unit is added to the house table that enter()
                                            // has just cleared.
                                            houseHelper.add(unitlist.get(i).getUNITID(),
                                                    unitlist.get(i).getCELLNO(),
                                                    unitlist.get(i).getCOMMUNITYID(),
                                                    unitlist.get(i).getSTATE(),
                                                    unitlist.get(i).getBLOCKNO(),
                                                    unitlist.get(i).getDISTRICTNO(),
                                                    unitlist.get(i).getRID(),
                                                    unitlist.get(i).getCELLNAME(),
                                                    unitlist.get(i).getCOMMUNITYNAME(),
                                                    unitlist.get(i).getDISTRICTNAME(),
                                                    unitlist.get(i).getUSERTYPE(),
                                                    unitlist.get(i).getBLOCKNAME(),
                                                    unitlist.get(i).getUNITNO(),
                                                    unitlist.get(i).getUNITNAME(),
                                                    unitlist.get(i).getOPERID(),
                                                    unitlist.get(i).getAPPADREQD()
                                            );
                                            LogUtils.d(TAG, "OnResponse: 添加认证房屋成功");
                                            // Only the unit matching the account's current UNITID
                                            // fills the stored current-house fields.
                                            if (unitlist.get(i).getUNITID() == variable.getUNIT().getUNITID()) {
                                                String CELLNAME = "";
                                                // Parts that are null or the literal text "null" are
                                                // left out of the label.
                                                if (unitlist.get(i).getCELLNAME() != null && !unitlist.get(i).getCELLNAME().equals("null")) {
                                                    CELLNAME = unitlist.get(i).getCELLNAME();
                                                }
                                                String HOUSING = "";
                                                if (unitlist.get(i).getCOMMUNITYNAME() != null && !unitlist.get(i).getCOMMUNITYNAME().equals("null")) {
                                                    HOUSING = unitlist.get(i).getCOMMUNITYNAME();
                                                }
                                                if (unitlist.get(i).getBLOCKNAME() != null && !unitlist.get(i).getBLOCKNAME().equals("null")) {
                                                    HOUSING += unitlist.get(i).getBLOCKNAME();
                                                }
                                                // The house label is community, block, cell and unit
                                                // name joined without separators, as the login builds it.
                                                // For example "Park" + "B2" + "C" + "301" gives "ParkB2C301".
                                                HOUSING += CELLNAME;
                                                if (unitlist.get(i).getUNITNAME() != null && !unitlist.get(i).getUNITNAME().equals("null")) {
                                                    HOUSING += unitlist.get(i).getUNITNAME();
                                                }
                                                PrefrenceUtils.saveUser("HOUSING", HOUSING, mContext);
                                                //将现在的房屋id保存在sql中
                                                PrefrenceUtils.saveUser("UNITID", unitlist.get(i).getUNITID() + "", mContext);
                                                PrefrenceUtils.saveUser("STATE", unitlist.get(i).getSTATE() + "", mContext);


                                                PrefrenceUtils.saveUser("DISTRICTNAME", unitlist.get(i).getDISTRICTNAME() + "", mContext);
                                                PrefrenceUtils.saveUser("DISTRICTNO", unitlist.get(i).getDISTRICTNO() + "", mContext);
                                                PrefrenceUtils.saveUser("COMMUNITYNAME", unitlist.get(i).getCOMMUNITYNAME() + "", mContext);
                                                PrefrenceUtils.saveUser("BLOCKNAME", unitlist.get(i).getBLOCKNAME() + "", mContext);
                                                PrefrenceUtils.saveUser("BLOCKNO", unitlist.get(i).getBLOCKNO() + "", mContext);
                                                PrefrenceUtils.saveUser("CELLNAME", unitlist.get(i).getCELLNAME() + "", mContext);
                                                PrefrenceUtils.saveUser("CELLNO", unitlist.get(i).getCELLNO() + "", mContext);
                                                PrefrenceUtils.saveUser("STATE", unitlist.get(i).getSTATE() + "", mContext);
                                                PrefrenceUtils.saveUser("USERTYPE", unitlist.get(i).getUSERTYPE() + "", mContext);
                                                PrefrenceUtils.saveUser("COMMUNITYID", unitlist.get(i).getCOMMUNITYID() + "", mContext);
                                                PrefrenceUtils.saveUser("ROOMRID", unitlist.get(i).getRID() + "", mContext);

                                                PrefrenceUtils.saveUser("FACEFROMAPP", unitlist.get(i).getFACEFROMAPP(), mContext);
                                            }
                                            // Set once per listed unit, so any non-empty list ends
                                            // with state 2.
                                            PrefrenceUtils.saveUser("state", "2", mContext);
                                        }
                                    }
                                } else {
                                    LogUtils.d(TAG, "房屋尚未认证");
                                    toastCommom.ToastShow(mContext, null, mContext.getString(R.string.house_not_certified));
                                    PrefrenceUtils.saveUser("state", "1", mContext);
                                }
                            }
                            // A different stored mobile means another account logged in before, so
                            // its user data is removed before this one's is saved.
                            if (!PrefrenceUtils.getStringUser("MOBILE", mContext).equals(name)) {
                                PrefrenceUtils.removeUserNameDiffer(mContext);
                            }
                            PrefrenceUtils.saveUser("IMALIAS", variable.getIMALIAS(), mContext);
                            PrefrenceUtils.saveUser("IMPASSWORD", variable.getIMPASSWORD(), mContext);
                            PrefrenceUtils.saveUser("IDCARD", variable.getIDCARD(), mContext);
                            PrefrenceUtils.saveUser("REALNAME", variable.getREALNAME(), mContext);
                            PrefrenceUtils.saveUser("USERID", variable.getRID()+"", mContext);
                            LogUtils.e(TAG, "variable OnResponse: UNITID = " + variable.getUNIT().getUNITID());
                            // Overwrites the UNITID saved in the loop with the account's current
                            // unit id.
                            PrefrenceUtils.saveUser("UNITID", variable.getUNIT().getUNITID()+"", mContext);
                            LogUtils.e(TAG, "OnResponse: 用户id = " + variable.getRID());
                            PrefrenceUtils.saveUser("PHOTO", variable.getHEADIMGURL(), mContext);
                        } else {
                            PrefrenceUtils.removeUser(mContext);
                        }
                    }
                }
                // Runs for any response, even a failed login or a null result, as long as the
                // request itself succeeded.
                if (isSkip){
                    Start_Main.mContext().startActivity(new Intent(Start_Main.mContext(),
                            KanBeitiActivity.class));
                }
            }

            // A network failure, cancel or timeout ends the flow silently: no toast, no
            // navigation, and stored data stays as it was.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Shared by openDoor and outgoingMessage; null means no timeout is pending. Handler cases 1, 2
     * and 8 cancel and clear it.
     */
    static Timer timer;

    /**
     * 调用开门
     */
    public static void openDoor(String unitId, String lockId) {
        // An empty unitId falls back to the stored current unit. The HTTP reply only reports
        // failures; success arrives later as an openDoorCallback push (case 1).
        if (unitId.equals("")) {
            unitId = PrefrenceUtils.getStringUser("UNITID", mContext);
        }
        LogUtils.e(TAG, "openDoor: Mac.getLocalMacAddressFromBusybox() = " + Mac.getMachineHardwareAddress());
        LogUtils.d(TAG, "openDoor: 调用开门方法");
        String timestamp = System.currentTimeMillis() + "";
        String userid = PrefrenceUtils.getStringUser("USERID", mContext);
        // Signed like the login but with the user id: the MD5 of userid, timestamp and secret key.
        String sing = MD5Util.md5(userid + timestamp + Variable.SECRETKEY);
        RequestParams params = new RequestParams("https://api.vendor.example/appMobile/open.do");
        params.addBodyParameter("TIMESTAMP", timestamp);
        params.addBodyParameter("FKEY", sing);
        params.addBodyParameter("USERID", userid);
        params.addBodyParameter("LOCKID", lockId);
        params.addBodyParameter("UNITID", unitId);
        params.addBodyParameter("DEVICEINFO", Mac.getMachineHardwareAddress());
        params.setConnectTimeout(10000);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    LogUtils.d(TAG, "result = " + result);
                    BaseModel model = DataPaser.json2Bean(result, BaseModel.class);
                    if (model != null) {
                        // A 101 reply posts nothing and leaves the timer running until the push or
                        // the timeout.
                        if (!model.getCode().equals("101")) {
                            Message message = new Message();
                            message.obj = model.getMsg();
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // 仅在没有计时器时启动超时提示
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = mContext.getString(R.string.open_door_failure);
                    handler.sendMessage(message);
                }
            };
            // First run after 10 s, then every 10 s, but the first run posts case 2, which cancels
            // the timer. A request at t=0 with no push reply shows the failure text at t=10 s; a
            // push at t=3 s cancels the timer first.
            timer.schedule(task, 10000, 10000);
        }
    }

    /**
     * 向设备发送人脸登录消息，超时后提示设备离线
     */
    public static void outgoingMessage(String sourceAddr, String mobile) {
        OpenMessage msg = new OpenMessage();
        msg.setMobile(mobile);//APP传输过来的手机号码
        msg.setAction("FaceLogon");
        String data = msg.toString();
        // Sent over the CDK link to sourceAddr; the device's FaceLogon reply comes back through
        // ServerIM as case 8, which cancels the timer.
        CDK.getInstance().PostXMessage(sourceAddr, 0, data);
        // Unlike openDoor, an existing timer is reused and gets another task, so a pending
        // door-open timeout and this one share the timer, and the first case 1, 2 or 8 cancels
        // both.
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                LogUtils.e(TAG, "run: =============run================》");
                Message message = new Message();
                message.what = 8;
                message.obj = mContext.getString(R.string.device_out_line);
                handler.sendMessage(message);
            }
        };
        // After 10 s with no reply the task posts the offline text to case 8, the same code as the
        // device reply, so one case handles both and cancels the timer.
        timer.schedule(task, 10000, 10000);
    }

}
