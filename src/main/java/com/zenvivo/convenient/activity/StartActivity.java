/*
 * Startup screen that asks for privacy consent once, then tries an automatic login with the stored
 * phone number and stored password hash before moving on to Start_Main. The consent flag in
 * App.sql decides whether the dialog shows; both dialog buttons and the already-consented path
 * lead to initialize(). Without stored credentials, or without network, it goes straight to
 * Start_Main. Otherwise initWedio() clears the local house, key and do-not-disturb tables, posts a
 * signed login request, and analysis() refills those tables and the user preferences from the
 * reply. A failed request is routed through the handler, which shows a toast and still opens
 * Start_Main.
 */
package com.zenvivo.convenient.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.Login;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.AaronLiHelper;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.HouseHelper;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.service.MainService;
import com.zenvivo.convenient.utils.CustomDialog2;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.YZYUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.List;

/**
 * 启动界面：隐私声明与自动登录
 */
public class StartActivity extends BaseActivity {
    /**
     * The three database helpers are static and are created only in initWedio(); analysis() writes
     * through them, so it relies on initWedio() having run first in this process.
     */
    private static AaronLiHelper aaronLiHelper = null;
    private static HouseHelper houseHelper = null;
    private static KeyCaseHelper keyCaseHelper = null;
    private static String TAG = "StartActivity";
    private String name;
    private String pwd;
    /**
     * Hidden on create and again on every pause; nothing in this class makes it visible.
     */
    private TextView permission_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The view is looked up before the privacy branch because onPause() uses it whichever way
        // the branch goes.
        permission_setting = (TextView) findViewById(R.id.permission_setting);
        permission_setting.setVisibility(View.GONE);
        // The consent flag defaults to false, so on a first launch the dialog is shown and
        // initialize() waits for a button press.
        if (!App.sql.getBoolean("privacy",false)){

            privacyShow();
        }else {
            if (App.sql.getBoolean("privacy",false)) {
                // Analytics events are sent only after consent has been stored as true, the same
                // rule onPause() follows.
                MobclickAgent.onEvent(StartActivity.this,"StartApp");
            }
            initialize();

        }

    }


    public void initialize() {
        // The "login" flag is set to true on every call, whether or not credentials are found
        // below.
        App.sql.edit().putBoolean("login",true).commit();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both values are read into fields because initWedio() signs and sends them and analysis()
        // later saves them back as MOBILE and PWD.
        name = App.sql.getString("phoneNumber", "");
        pwd = App.sql.getString("loginPwdMD5", "");
        LogUtils.e(TAG,"自动登录账号 = " + name);
        LogUtils.e(TAG,"自动登录密码 = " + (pwd == null || pwd.equals("") ? "" : "***"));
        // Missing phone number or password hash means no automatic login is possible, so the
        // request is skipped and the main screen opens at once.
        if (name == null || name.equals("") || pwd == null || pwd.equals("") ) {
            LogUtils.e(TAG,"直接跳转");
            startActivity(new Intent(this, Start_Main.class));
        }else {
            LogUtils.e(TAG, "initialize: 没有登录");
            // Stored credentials exist, so the login request is attempted; initWedio() itself
            // decides between the online and offline path.
            initWedio();
        }

    }
    /**
     * The consent dialog's two buttons both end in initialize(); they differ only in the stored
     * flag and in the extra setup done on agreement.
     */
    private void privacyShow(){
        CustomDialog2.Builder builder = new CustomDialog2.Builder(this);
        builder.setTitle("邻里社区用户隐私声明");
        CharSequence charSequence = Html.fromHtml("感谢使用邻里社区APP，在您的使用本软件过程中，我们可能会对您的部分个人信息收集与使用。请您仔细阅读 \n<a href='http://community-app.example/files/agreement.html'>《用户隐私声明》</a>，请点击“同意”开始使用邻里社区，我们会尽全力保护您的个人信息安全。");

        builder.setMessage(charSequence);
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining stores false and still continues into initialize(), so the dialog
                // appears again on the next launch.
                App.sql.edit().putBoolean("privacy",false).commit();
                initialize();
            }

        });
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag is written before initialize() and before the analytics call below, so
                // the check on it in this method sees true.
                App.sql.edit().putBoolean("privacy",true).commit();
                initialize();
                // Push setup runs only on the agree path.
                App.getInstance().initXG();
                if (App.sql.getBoolean("privacy",false)) {
                    MobclickAgent.onResume(StartActivity.this);
                }

            }
        });
        builder.create().show();
    }


    /**
     * Reused by onError() to carry the failure text to the handler.
     */
    Message  message;
   public void initWedio() {
       // The helper's result is compared with false, so this branch runs only when a network is
       // reported as available.
       if (!CommMeth.checkNetworkState(StartActivity.this).equals(false)) {
            aaronLiHelper = new AaronLiHelper(this);
            // All existing rows are wiped before the request is sent; if the request then fails,
            // these tables stay empty until a later successful login.
            aaronLiHelper.deleteAll();
            aaronLiHelper.getReadableDatabase();

            // 将房产、钥匙等数据库的数据全部删除，只有在网络可用时才会重新添加
            houseHelper = new HouseHelper(this);
            houseHelper.deleteAll();
            houseHelper.getReadableDatabase();

            keyCaseHelper = new KeyCaseHelper(this);
            keyCaseHelper.deleteAll();
            keyCaseHelper.getReadableDatabase();

            // The progress dialog is dismissed in onFinished(), so it closes after both success
            // and error.
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.data_loading));
            pd.show();
            RequestParams params = new RequestParams("https://api.community-app.example/appMobile/login.do");

            // 请求签名：手机号 + 时间戳 + 密钥 的 MD5
            String time = System.currentTimeMillis() + "" ;
            String fkey = MD5Util.md5(name + time + Variable.SECRETKEY);
            params.addBodyParameter("FKEY", fkey);
            params.addBodyParameter("TIMESTAMP", time);
            params.addBodyParameter("MOBILE", name);
            // The stored MD5 password is sent as it is, without hashing it again.
            params.addBodyParameter("PASSWORD", pwd);
            params.addBodyParameter("TYPE", "1");
           LogUtils.e(TAG, "enterWebio: Variable.PLATE = " + Variable.PLATE);
            params.addBodyParameter("PLATE", Variable.PLATE);
            params.addBodyParameter("VERSION", Start_Main.getVersion(getApplicationContext()));
            // A 10000 ms limit on connecting; a timeout ends in onError().
            params.setConnectTimeout(10000);
            LogUtils.d(TAG, "正在网络请求");
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    LogUtils.e(TAG, "登录返回数据 result  =  " + (s == null ? "null" : "***"));

                    if (s != null) {
                        LogUtils.e(TAG, "登录返回数据 length  =  " + s.length());
                        // The raw reply is stored under the "StartActivity" key before parsing;
                        // the offline path below reads it back from there.
                        PrefrenceUtils.saveUser("StartActivity", s, StartActivity.this);
                        analysis(s);

                    } else {
                        // A null reply clears the saved user data, and the main screen still
                        // opens.
                        PrefrenceUtils.removeUser(StartActivity.this);
                    }
                    // Start_Main is opened after any non-null reply, whatever code the reply
                    // carried.
                    startActivity(new Intent(StartActivity.this, Start_Main.class));
                }


                @Override
                public void onError(Throwable throwable, boolean b) {
                    LogUtils.e(TAG, "onError: ex = " + throwable);

                    // Errors are passed to the handler with what = 1, the only value it acts on.
                    message = new Message();
                    message.what = 1;
                    message.obj = getString(R.string.request_failed);
                    handler.sendMessage(message);
                }

                @Override
                public void onCancelled(Callback.CancelledException cancelledException) {

                }

                @Override
                public void onFinished() {
                    pd.dismiss();
                }
            });
        } else {
            // Without a network the local tables are left as they are and only the cached login
            // reply is read and logged.
            String startActivity = PrefrenceUtils.getStringUser("StartActivity", StartActivity.this);
            LogUtils.e(TAG, "initWedio: 没有网络 startActivity = " + startActivity);
            startActivity(new Intent(StartActivity.this, Start_Main.class));
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ToastCommom.createToastConfig().ToastShow(StartActivity.this, null, msg.obj.toString());
                // A failed request still moves the user on to the main screen after the toast.
                startActivity(new Intent(StartActivity.this, Start_Main.class));
            }
        }
    };
    /**
     * Parses the login reply and spreads it over the house, key and do-not-disturb tables and the
     * user preferences, then starts the IM login, push binding and MainService.
     */
    private void analysis(String s) {
        String imalias = null;
        String impassword = null;
        Login login = DataPaser.json2Bean(s, Login.class);
        if (login != null) {
            // Only code "101" with a data block is handled as a successful login; any other reply
            // clears the user at the else branch.
            if((login.getCode()).equals("101") && login.getData() != null){
                MobclickAgent.onEvent(this,"Login");
                Login.DataBean data = null;
                if (login.getData() != null) {
                    data = login.getData();

                    // An empty or missing unit list is treated as a house not yet verified; in
                    // that case the lock, do-not-disturb, advert and upgrade sections below are
                    // also skipped.
                    if (data.getUNIT().getUNITLIST() != null && data.getUNIT().getUNITLIST().size() != 0) {

                        List<Login.DataBean.UNITBean.UNITLISTBean> unitlist = data.getUNIT().getUNITLIST();
                        if (unitlist != null) {
                            for (int i = 0; i < unitlist.size(); i++) {
                                Login.DataBean.UNITBean.UNITLISTBean unitlistBean = unitlist.get(i);
                                // Every unit in the list goes into the house table, not just the
                                // current one.
                                houseHelper.add(unitlistBean.getUNITID(), unitlistBean.getCELLNO(), unitlistBean.getCOMMUNITYID(), unitlistBean.getSTATE(), unitlistBean.getBLOCKNO(),
                                        unitlistBean.getDISTRICTNO(), unitlistBean.getRID(), unitlistBean.getCELLNAME(), unitlistBean.getCOMMUNITYNAME(), unitlistBean.getDISTRICTNAME(),
                                        unitlistBean.getUSERTYPE(), unitlistBean.getBLOCKNAME(), unitlistBean.getUNITNO(), unitlistBean.getUNITNAME(), unitlistBean.getOPERID(),
                                        unitlistBean.getAPPADREQD());
                                // Only the unit whose id matches the account's current UNITID has
                                // its details copied into preferences.
                                if (unitlist.get(i).getUNITID() == data.getUNIT().getUNITID()) {
                                    String cellname = "";
                                    // The server may send the literal text "null" for the cell
                                    // name; it is treated as empty. With community "A", block "B",
                                    // cell "null" and unit "U", HOUSING becomes "ABU".
                                    if (unitlist.get(i).getCELLNAME() != null && !unitlist.get(i).getCELLNAME().equals("null")) {
                                        cellname = unitlist.get(i).getCELLNAME();
                                    }
                                    PrefrenceUtils.saveUser("HOUSING", (unitlist.get(i).getCOMMUNITYNAME()) + (unitlist.get(i).getBLOCKNAME())
                                            + (cellname) + (unitlist.get(i).getUNITNAME()), StartActivity.this);
                                    PrefrenceUtils.saveUser("UNITID", unitlist.get(i).getUNITID() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("STATE", "" + unitlist.get(i).getSTATE(), StartActivity.this);
                                    PrefrenceUtils.saveUser("DISTRICTNAME", unitlist.get(i).getDISTRICTNAME() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("DISTRICTNO", unitlist.get(i).getDISTRICTNO() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("COMMUNITYNAME", unitlist.get(i).getCOMMUNITYNAME() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("BLOCKNAME", unitlist.get(i).getBLOCKNAME() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("BLOCKNO", unitlist.get(i).getBLOCKNO() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("CELLNAME", unitlist.get(i).getCELLNAME() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("CELLNO", unitlist.get(i).getCELLNO() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("STATE", unitlist.get(i).getSTATE() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("USERTYPE", unitlist.get(i).getUSERTYPE() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("COMMUNITYID", unitlist.get(i).getCOMMUNITYID() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("ROOMRID", unitlist.get(i).getRID() + "", StartActivity.this);
                                    PrefrenceUtils.saveUser("FACEFROMAPP", unitlist.get(i).getFACEFROMAPP(), StartActivity.this);
                                }


                                // Runs once per unit, marking the account as verified with state
                                // "2"; the unverified branch stores "1".
                                PrefrenceUtils.saveUser("state", "2", StartActivity.this);

                            }
                        }
                        if (data.getUNIT().getLOCKLIST() != null && data.getUNIT().getLOCKLIST().size() != 0) {
                            List<Login.DataBean.UNITBean.LOCKLISTBean> locklist = data.getUNIT().getLOCKLIST();
                            if (locklist != null) {
                                Login.DataBean.UNITBean.LOCKLISTBean locklistBean = null;
                                for (int i1 = 0; i1 < locklist.size(); i1++) {
                                    locklistBean = locklist.get(i1);
                                    // Each lock becomes one key-table row, always with "F" as the
                                    // second value.
                                    keyCaseHelper.add(locklistBean.getALIAS(), "F", locklistBean.getLOCKNAME(), locklistBean.getLOCKID(), locklistBean.getVISITPWD());
                                    LogUtils.e(TAG, "OnResponse: 添加设备数据成功");
                                }
                            }
                        }

                        if (data.getNODISTURBLIST() != null && data.getNODISTURBLIST().size() != 0) {
                            List<Login.DataBean.NODISTURBLISTBean> nodisturblist = data.getNODISTURBLIST();
                            if (nodisturblist != null) {
                                for (int i3 = 0; i3 < nodisturblist.size(); i3++) {
                                    LogUtils.e(TAG, "OnResponse: STATUS = " + nodisturblist.get(i3).getSTATUS());
                                    LogUtils.e(TAG, "OnResponse: STARTTIME = " + nodisturblist.get(i3).getSTARTTIME());
                                    LogUtils.e(TAG, "OnResponse: ENDTIME = " + nodisturblist.get(i3).getENDTIME());
                                    LogUtils.e(TAG, "OnResponse: RID = " + nodisturblist.get(i3).getRID());
                                    // One do-not-disturb row is stored per list entry, with its
                                    // status, start, end and id.
                                    aaronLiHelper.add(nodisturblist.get(i3).getSTATUS(), nodisturblist.get(i3).getSTARTTIME(), nodisturblist.get(i3).getENDTIME(), nodisturblist.get(i3).getRID());
                                    LogUtils.d(TAG, "OnResponse: 添加勿扰时间成功");
                                }
                            }
                        }
                        if (data.getUNIT().getADLIST() != null) {
                            Login.DataBean.UNITBean.ADLISTBean adlistBean = data.getUNIT().getADLIST();
                            if (adlistBean != null) {
                                // The image address is the service base plus FOLDER plus
                                // KEYBAGPIC; with FOLDER "img/" and KEYBAGPIC "k.png" the stored
                                // path ends in "img/k.png".
                                PrefrenceUtils.saveUser("IMAGEURL", "https://api.community-app.example/" + adlistBean.getFOLDER() + adlistBean.getKEYBAGPIC(), StartActivity.this);
                                PrefrenceUtils.saveUser("BANNERPIC", adlistBean.getBANNERPIC(), StartActivity.this);
                                PrefrenceUtils.saveUser("FOLDER", adlistBean.getFOLDER(), StartActivity.this);
                            }
                        } else {
                            // Without advert data the three keys are saved as null, so values from
                            // an earlier login are not reused.
                            PrefrenceUtils.saveUser("IMAGEURL", null, StartActivity.this);
                            PrefrenceUtils.saveUser("BANNERPIC", null, StartActivity.this);
                            PrefrenceUtils.saveUser("FOLDER", null, StartActivity.this);
                        }
                        if (data.getUPGRADE() != null) {
                            Login.DataBean.UPGRADEBean upgradeBean = data.getUPGRADE();
                            PrefrenceUtils.saveUser("UPGRADEURL", (upgradeBean.getURL()), this);
                            PrefrenceUtils.saveUser("VERSIONNUMBER", upgradeBean.getVERSIONNUMBER() + "", StartActivity.this);
                            PrefrenceUtils.saveUser("FORCEUPDATING", (upgradeBean.getFORCEUPDATING()), this);
                        } else {
                            PrefrenceUtils.saveUser("UPGRADEURL", "", StartActivity.this);
                            // Without upgrade data the version is stored as "-1" and the address
                            // and force flag as empty strings.
                            PrefrenceUtils.saveUser("VERSIONNUMBER", "-1", StartActivity.this);
                            PrefrenceUtils.saveUser("FORCEUPDATING", "", StartActivity.this);
                        }
                    } else {
                        LogUtils.d(TAG, "房屋尚未认证");
                        ToastCommom.createToastConfig().ToastShow(StartActivity.this, null, getString(R.string.house_not_certified));
                        PrefrenceUtils.saveUser("state", "1", StartActivity.this);

                    }

                }
                String mobile = PrefrenceUtils.getStringUser("MOBILE", StartActivity.this);
                // The stored MOBILE is compared before it is overwritten below, so
                // removeUserNameDiffer() runs only when a different phone number has logged in.
                if (!mobile.equals(name)) {
                    PrefrenceUtils.removeUserNameDiffer(StartActivity.this);
                }
                PrefrenceUtils.saveUser("IMALIAS", data.getIMALIAS(), StartActivity.this);
                PrefrenceUtils.saveUser("IMPASSWORD", data.getIMPASSWORD(), StartActivity.this);
                PrefrenceUtils.saveUser("CARDTYPE", data.getCARDTYPE(), StartActivity.this);
                PrefrenceUtils.saveUser("CARDNO", data.getCARDNO(), StartActivity.this);
                PrefrenceUtils.saveUser("IDCARD", data.getIDCARD(), StartActivity.this);
                PrefrenceUtils.saveUser("REALNAME", data.getREALNAME(), StartActivity.this);
                PrefrenceUtils.saveUser("USERID", data.getRID() + "", StartActivity.this);
                LogUtils.e(TAG,"OnResponse: 用户id = " + data.getRID());
                PrefrenceUtils.saveUser("PHOTO", data.getHEADIMGURL(), StartActivity.this);
                // Written again here from the unit block itself, so UNITID ends up as the
                // account's current unit id.
                PrefrenceUtils.saveUser("UNITID", data.getUNIT().getUNITID() + "", StartActivity.this);
                PrefrenceUtils.saveUser("MOBILE", name, StartActivity.this);
                PrefrenceUtils.saveUser("PWD", pwd, StartActivity.this);
                LogUtils.d(TAG, "USERID: = " + data.getRID());
                LogUtils.d(TAG, "OnResponse: IMALIAS = " + data.getIMALIAS());
                LogUtils.d(TAG, "OnResponse: IMPASSWORD = ***");
                // Final copies are needed because the anonymous Runnable below can capture only
                // final locals.
                final String  imalias1 = data.getIMALIAS();
                final String  impassword1 = data.getIMPASSWORD();
                imalias = imalias1;
                impassword = impassword1;
                LogUtils.e(TAG, "登录 analysis: imalias = " + imalias1 + "\n" + "impassword = ***");
                // The IM login runs on its own thread so it does not hold up this callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e(TAG, "run: 优载云 开始调用登录");
                        YZYUtil.YZYLogin(imalias1,impassword1,"StartActivity");
                    }
                }).start();
                // The push account is bound to the IM alias, and MainService is started only on a
                // successful login.
                App.getAliPush().bindAccount(imalias);
                startService(new Intent(StartActivity.this,MainService.class));
            }else {
                PrefrenceUtils.removeUser(StartActivity.this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 页面暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy",false)) {
            // The analytics pause is reported only when consent is stored, mirroring the guarded
            // calls in onCreate() and privacyShow().
            MobclickAgent.onPause(this);
        }
        permission_setting.setVisibility(View.GONE);
    }
}
