/*
 * Hosts the app's main screen: a bottom bar that swaps a home fragment and a user fragment in one
 * container, plus a lock button that opens the door screen or sends the user to login or building
 * setup. onCreate builds the tabs, registers a local receiver for finished APK downloads, then
 * shows an update dialog; a confirmed dialog starts UpdateService, and the receiver later launches
 * the installer. onResume refreshes whichever tab `index` marks, and may reopen a call screen from
 * call data saved in user preferences within the last 30 seconds. An optional Timer posts to the
 * main-thread Handler, which opens one of two screens and stops the timer.
 */
package com.zenvivo.convenient.activity;

import Studio.Braretro.XLinkService.CDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.activity.util.MyActivityManager;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.service.UpdateService;
import com.zenvivo.convenient.utils.CustomDialog;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MyImageView;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;
import com.zenvivo.convenient.yzy.YZYIM;
import com.zenvivo.convenient.yzy.YZYMessageBean;
import com.zenvivo.convenient.yzy.YZYUtil;
import com.zenvivo.convenient.yzy.video.AnswerActivity;

import java.io.File;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Start_Main extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in onCreate and handed out by mContext(), so it holds the most recently created
	 * instance.
	 */
	private static Activity context;
	private static String TAG = "Start_Main";
	/**
	 * Set true in onCreate and false once the user confirms an update; onResume checks it before
	 * touching UPGRADE.
	 */
	public static boolean isDownload;	//控制弹出对话框


//----------------底部布局--------------------------------------------------------------------
	private LinearLayout start_main_linearLayout1, start_main_linearLayout4;
	private MyImageView start_main_image01, start_main_image05,open_the_door;
	private TextView start_main_text01, start_main_text04;
//-------------------------------------------------------------------------------------------
	
	private Fragment currentFragment, mainActivity, me_Activity;
	
	/**
	 * Shared toast helper from ToastCommom.createToastConfig(), used for the login, building and
	 * back-to-exit messages.
	 */
	private ToastCommom toastCommom;
	/**
	 * Holds the player from the latest playMusicFromLocal call; onDestroy stops and releases it.
	 */
	private MediaPlayer mp;
	
//====================版本更新=========================================
	private int UPGRADE; // 用来检测是否要弹出对话框
	private int version;
	/**
	 * Action string shared by registerBoradcastReceiver and the receiver's check, so both must
	 * keep the same value.
	 */
	public static String DOWNLOADFILE = "DOWNLOADFILE";

	/**
	 * 接收已经下载好的apk路径
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Reads the "updateFile" extra as a filesystem path to the downloaded APK and opens the
		// package installer on it.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DOWNLOADFILE)) {
				String updateFile = intent.getStringExtra("updateFile");
				Intent install = new Intent(Intent.ACTION_VIEW);
				Uri apkUri;
				
				// Below API 24 a plain file Uri is allowed; from 24 on, passing a file Uri to
				// another app throws, so a FileProvider content Uri is used instead.
				if (Build.VERSION.SDK_INT < 24) {
					apkUri = Uri.fromFile(new File(updateFile));
					install.setAction(Intent.ACTION_VIEW);
					install.addCategory(Intent.CATEGORY_DEFAULT); 
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				} else {
					// The authority must match the FileProvider declared in the manifest, and the
					// read grant lets the installer open the content Uri.
					apkUri = FileProvider.getUriForFile(context, "com.zenvivo.convenient", new File(updateFile));
					install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				 
				// The APK MIME type is what makes the system route this VIEW intent to the package
				// installer.
				install.setDataAndType(apkUri,"application/vnd.android.package-archive");
				startActivity(install);	// from this activity: a local broadcast hands in the application context
			}
		}
	};

	/** 注册接收已经下载好的apk路径 */
	private void registerBoradcastReceiver() {
		// Filters only DOWNLOADFILE, and registration goes through LocalBroadcastManager, so only
		// broadcasts sent through that manager inside this process reach the receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(DOWNLOADFILE);
		// 注册广播（仅本应用内）
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
//============================================================
	
	/** 按钮监听事件 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Each tab answers clicks on its icon, label and surrounding layout alike, so all three
		// ids share one case.
		switch (v.getId()) {
		case R.id.start_main_image01: // Tab1.
		case R.id.start_main_linearLayout1:
		case R.id.start_main_text01:
			// Records the visible tab so onResume knows which fragment to refresh; the active tab
			// gets the highlight icon and text color, the other the plain ones.
			index = 1;
			start_main_image01.setImageResource(R.drawable.icon_home_page2);
			start_main_image05.setImageResource(R.drawable.icon_home_user);
			open_the_door.setImageResource(R.drawable.icon_home_key);
			start_main_text01.setTextColor(0xFF39ADE6);
			start_main_text04.setTextColor(0xFF888888);
			clickLayout(mainActivity);
			break;


		case R.id.start_main_image05: // Tab4.
		case R.id.start_main_linearLayout4:
		case R.id.start_main_text04:
			index = 2;
			start_main_image01.setImageResource(R.drawable.icon_home_page);
			start_main_image05.setImageResource(R.drawable.icon_home_user2);
			open_the_door.setImageResource(R.drawable.icon_home_key);
			start_main_text04.setTextColor(0xFF39ADE6);
			start_main_text01.setTextColor(0xFF888888);
			clickLayout(me_Activity);
			((SetFragment) me_Activity).refresh();
			break;

		case R.id.lin_lock:

			// The "state" preference drives the lock button: "0" sends the user to login, "1" to
			// building setup, and any other value opens the door screen and plays the tone.
			String s = PrefrenceUtils.getStringUser("state", this);
			if (s.equals("0")) {
				toastCommom.ToastShow(this, null , getString(R.string.please_log_first));
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);

			} else if (s.equals("1")) {
				toastCommom.ToastShow(this, null, getString(R.string.house_not_certified));
				intent = new Intent(this, AddBuildingActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, OpenDoorFragment.class));
				playMusicFromLocal();
			}
			break;
		}
	}
	
	
	/**
	 * Starts a fresh transaction for each switch; addOrShowFragment commits it.
	 */
	private void clickLayout(Fragment targetFragment) {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		addOrShowFragment(transaction, targetFragment);
	}
	
	// 添加或者显示碎片
	private void addOrShowFragment(android.support.v4.app.FragmentTransaction transaction,Fragment targetFragment) {
		// Clicking the tab already shown returns early, so no empty transaction is committed and
		// currentFragment stays unchanged.
		if (currentFragment == targetFragment)
			return;

		// A fragment never added goes into R.id.fragment for the first time; one already added or
		// detached is reattached, so each fragment instance keeps its state across switches.
		if (!targetFragment.isAdded() && !targetFragment.isDetached()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.detach(currentFragment);
			transaction.add(R.id.fragment, targetFragment);
		} else {
			transaction.detach(currentFragment);
			transaction.attach(targetFragment);
		}
		// currentFragment is updated only after commit, so the next switch detaches the fragment
		// now shown.
		transaction.commit();
		currentFragment = targetFragment;
	}

	
	/**
	 * Adds the home fragment as the first visible tab and makes it currentFragment, which
	 * addOrShowFragment later needs to detach.
	 */
	private void initTab() {
		if (mainActivity == null) {
			mainActivity = new HomePageFragment();
		}


		// Skipping the add when the fragment is already in the manager avoids adding the same
		// instance twice.
		if (!mainActivity.isAdded()) { // 未添加则添加到Fragment管理器中，否则显示
			android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment, mainActivity);
			transaction.commit();
			currentFragment = mainActivity;
		}
	}
	
	/** 初始化底部布局按钮 */
	private void initView() {
		// findViewById works here because onCreate calls setContentView before initView.
		start_main_image01 = (MyImageView) findViewById(R.id.start_main_image01);
		start_main_image01.setOnClickListener(this); // 初始加载
		start_main_image05 = (MyImageView) findViewById(R.id.start_main_image05);
		start_main_image05.setOnClickListener(this);
		findViewById(R.id.lin_lock).setOnClickListener(this);
		start_main_linearLayout1 = (LinearLayout) findViewById(R.id.start_main_linearLayout1);
		start_main_linearLayout1.setOnClickListener(this);
		start_main_linearLayout4 = (LinearLayout) findViewById(R.id.start_main_linearLayout4);
		start_main_linearLayout4.setOnClickListener(this);
		
		open_the_door = (MyImageView) findViewById(R.id.open_the_door);
		start_main_text01 = (TextView) findViewById(R.id.start_main_text01);
		start_main_text04 = (TextView) findViewById(R.id.start_main_text04);

		// Both tab fragments are built once here and reused on every switch, so their refresh()
		// calls act on the same instances.
		mainActivity = new HomePageFragment();
		me_Activity = new SetFragment();

		initTab();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.e(TAG, "onCreate: TAO -- 执行此生命周期");

		// Enables hardware acceleration for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Each new instance resets the update flags, so the update dialog logic in upgrade() and
		// onResume starts over.
		isDownload = true;
		context = Start_Main.this;
		toastCommom = ToastCommom.createToastConfig();
		MyActivityManager.getInstance().addActivity(this);
		getWindow().setBackgroundDrawable(null);
		// Must come before initView, which looks up views in this layout.
		setContentView(R.layout.start_main);
		UPGRADE = 0; // 用来检测是否要弹出对话框
		initView();

		// Stores the default display size in App's static fields for other screens to read.
		Display display = getWindowManager().getDefaultDisplay();
		App.screenHeight = display.getHeight();
		App.screenWidth = display.getWidth();
		
		// Registered before upgrade() can start a download, so the finished APK path is caught.
		registerBoradcastReceiver(); // 注册广播
		upgrade();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.e(TAG, "onDestroy: TAO -- 执行此生命周期");
		// Releases the tone player so its native resources do not outlive the activity.
		if(mp != null){
			mp.stop();
			mp.release();
			mp = null;
		}
		// Unregisters the local receiver and clears the field, so the null check lets this run
		// once.
		if(mBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}


	private long exitTime = 0;
	/**
	 * Starts at 1 because initTab shows the home fragment first.
	 */
	private int index = 1;  // index == 1 = 首页 ， index == 2 = 我的

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME is only logged and falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			LogUtils.e("弹出框", "onKeyDown:监听KEYCODE_HOME");
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back twice within 2000 ms exits the app: a press at t=0 shows the toast, one at
			// t=1500 calls AppExit, but one at t=2500 shows the toast again and restarts the
			// window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				toastCommom.ToastShow(this, null, getString(R.string.one_more_exit));
				exitTime = System.currentTimeMillis();
			} else {
				LogUtils.d("退出", "点击第二次退出程序 ");
				MyActivityManager.getInstance().AppExit(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.e(TAG, "onNewIntent: TAO -- 执行此生命周期");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics sessions are reported only after the "privacy" flag in App.sql is true;
		// onResume uses the same check so the pause and resume calls stay paired.
		if(App.sql.getBoolean("privacy", false)) {
			MobclickAgent.onPause(this);
		}
		LogUtils.e(TAG,"onPause: TAO -- 执行此生命周期");
		// Stops the random timer while the activity is not visible; stochasticAlgorithm can create
		// a new one later because the field is cleared.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(App.sql.getBoolean("privacy", false)) {
			MobclickAgent.onResume(this);
		}
		LogUtils.e(TAG, "onResume: TAO -- 执行此生命周期");
		LogUtils.e(TAG, "onResume: Variable.isXGMain = " + Variable.isXGMain);
		// A one-shot flag: it is cleared first, so the push payload in this activity's intent is
		// passed to YZYIM.ServerIM only once.
		if(Variable.isXGMain) {
			Variable.isXGMain = false;
			Intent intent = getIntent();
			String customContent = intent.getStringExtra("customContent");
			String title = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");
			YZYIM.ServerIM(customContent, title, content);
		}
		// UPGRADE moves from 0 to 1 on the first resume, or on every resume while "FORCEUPDATING"
		// is "T", as long as no update has been confirmed.
		if (isDownload) {
			String FORCEUPDATING = PrefrenceUtils.getStringUser("FORCEUPDATING", this);
			if (FORCEUPDATING.equals("T") || UPGRADE == 0) {
				UPGRADE = 1; // 用来检测是否要弹出对话框
			}
		}

		// Refreshes only the tab recorded in index, so returning from another screen reloads what
		// the user sees.
		switch (index) {
			case 1:	// 1 代表首页 , 2代表我的
				if(mainActivity != null){
					((HomePageFragment) mainActivity).refresh();
				}
				break;
			case 2:	// 1 代表首页 , 2代表我的
				if(me_Activity != null){
					((SetFragment) me_Activity).refresh();
				}
				break;
		}

		// The call screen is reopened only when AnswerActivity is not already on top.
		boolean activityTop = isActivityTop(AnswerActivity.class, this);
		if(!activityTop) {
			String callTime = PrefrenceUtils.getStringUser("CallTime", this);
			Log.e(TAG, "onResume: callTime -----------  = " + callTime);
			// "0" and an empty value both mean no pending call time is stored.
			if(!TextUtils.isEmpty(callTime) && !callTime.equals("0")) {
				Log.e(TAG, "onResume: ----------------- 1");
				long userTime = Long.parseLong(callTime);
				long currentTimeMillis = System.currentTimeMillis();
				// CallTime is stored in milliseconds: saved at 1000000 and resumed at 1025000, the
				// gap 25000 is within 30 * 1000 and the call is picked up; at 1031000 it is
				// dropped.
				if (currentTimeMillis - userTime <= 30 * 1000) {
					Log.e(TAG, "onResume: ----------------- 2");
					String call = PrefrenceUtils.getStringUser("Call", this);
					String callAlias = PrefrenceUtils.getStringUser("CallAlias", this);

					Log.e(TAG, "onResume: call = " + call + "\ncallAlias = " + callAlias);

					// Both the call JSON and the caller alias must be present; "0" counts as
					// missing and ends onResume here.
					if(TextUtils.isEmpty(call) || call.equals("0")
							|| TextUtils.isEmpty(callAlias) || callAlias.equals("0")) {
						return;
					}

					Log.e(TAG, "onResume: ----------------- 3");
					// The stored "Call" preference is a JSON form of YZYMessageBean that supplies
					// the sign and the lock details.
					YZYMessageBean yzyMessageBean = DataPaser.json2Bean(call, YZYMessageBean.class);
					// 是否开启免打扰
					boolean doNotDisturb = YZYUtil.doNotDisturb();
					// With do-not-disturb on, a reject message goes back to the caller alias with
					// the call's sign instead of opening the call screen.
					if (doNotDisturb) {
						YZYUtil.outgoingMessageID(Integer.parseInt(callAlias),
								Variable.reject, yzyMessageBean.getSign());
					} else {
						Log.e(TAG, "onResume: ----------------- 4");
						// The alias string is parsed as the int ISN passed on to AnswerActivity.
						autoOpen(Integer.parseInt(callAlias),
								yzyMessageBean.getCommunityName(),
								yzyMessageBean.getLockName(),
								yzyMessageBean.getUnitId(),
								yzyMessageBean.getImage(),
								yzyMessageBean.getSign(),
								yzyMessageBean.getLockId());
					}
				}
			}
		}
	}

	/**
	 * Compares the class name of the top activity in the first running task with the fully
	 * qualified name of cls.
	 */
	private boolean isActivityTop(Class cls, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
		String name = cn.getClassName();
		return name.equals(cls.getName());
	}

	private void autoOpen(final int isn,final String communityName, final String lockName,final int unitId,
						  final String image,final String sign,final String lockId){
		LogUtils.e(TAG, "autoOpen: 跳转通话界面");
		// Sets CDK's static push and record flags before the call screen starts.
		CDK.isInitPush = true;
		CDK.canRecord = true;
		Log.e(TAG, "autoOpen: this = " + this );
		// Resets the saved call time to now and stores the sign as the active call under
		// "calling".
		PrefrenceUtils.saveUser("CallTime", System.currentTimeMillis() + "", getApplicationContext());
		PrefrenceUtils.saveUser("calling", sign, getApplicationContext());

		Intent intent = new Intent(this, AnswerActivity.class);
		intent.setPackage("com.zenvivo.convenient.yzy.video"); // 关键代码
		// NEW_TASK lets the call screen start as its own task, and NO_USER_ACTION marks the launch
		// as not caused by the user.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// ISN and unitId are passed as strings, so the receiving screen has to read them with
		// getStringExtra.
		intent.putExtra("ISN", isn + "");
		intent.putExtra("communityName", communityName);
		intent.putExtra("lockName", lockName);
		intent.putExtra("unitId", unitId + "");
		intent.putExtra("image", image);
		intent.putExtra("sign", sign);
		intent.putExtra("lockId", lockId);
		startActivity(intent);
		LogUtils.e(TAG, "autoOpen: ISN = " + isn + "\ncommunityName = " + communityName
				+ "\nlockName = " + lockName + "\nunitId = " + unitId + "\n image = " + image
				+ "\n sign = " + sign + "\nlockId = " + lockId);
	}


	/**
	 * Shows the shared loading dialog during a forced update; onStop dismisses it.
	 */
	private void progressBar(){
		Util.showLoadDialog(this,getString(R.string.be_downloading));
	}


	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.e(TAG, "onStop: TAO -- 执行此生命周期");
		// Dismisses any loading dialog from Util, so a forced-update progress dialog does not stay
		// open once the activity is no longer visible.
		Util.dismissLoadDialog();
	}

	// 静态获取该类的一个对象
	public static Activity mContext() {
		// Returns the last instance stored in onCreate, or null if none has been created yet.
		return context;
	}

	Timer timer = null;

	/**
	 * The null check keeps a single timer; onPause and the Handler clear the field so a later call
	 * can start another.
	 */
	public void stochasticAlgorithm() {
		final Random random = new Random();
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// r is in 0..49, so each tick has a 1 in 50 chance of what 0 and a 1 in 50
					// chance of what 1, and the other 48 values do nothing.
					int r = random.nextInt(50);
					LogUtils.e(TAG, "run: TAO -- r " + r );
					switch (r) {
						case 10:
							message = new Message();
							message.what = 0;
							h.sendMessage(message);
							break;
						case 20:
							message = new Message();
							message.what = 1;
							h.sendMessage(message);
							break;
					}
				}
			};
			// The first tick runs after 1 s and then every 10 s on the Timer's own thread.
			timer.schedule(task, 1000, 10000);
		}
	}

	/**
	 * Reads the version data saved in preferences: "UPGRADEURL" is the download link and
	 * "FORCEUPDATING" picks the dialog type; any value other than "F" or "T" shows nothing.
	 */
	public void upgrade() {
		// 获取存储到本地的版本号
		String versionnumber = PrefrenceUtils.getStringUser("VERSIONNUMBER", this);	// 服务器接口告诉的版本号
		final String URL = PrefrenceUtils.getStringUser("UPGRADEURL", this);
		String FORCEUPDATING = PrefrenceUtils.getStringUser("FORCEUPDATING", this); // 是否强制更新

		// 升级
		if (FORCEUPDATING.equals("F")) {
			// A URL of "0" means no update link is stored, so no dialog is shown.
			if (URL.equals("0")) {
				return;
			}
				// The optional update has confirm and cancel buttons; only confirm clears
				// isDownload and starts the download.
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(getString(R.string.system_prompt));
				builder.setMessage(getString(R.string.latest_version));
				builder.setPositiveButton(getString(R.string.pickerview_submit),
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int which) {
								isDownload = false;
								dialog.dismiss();
								downLoadApk(URL);
							}
						});

				builder.setNegativeButton(getString(R.string.pickerview_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();

		} else if (FORCEUPDATING.equals("T")) {
			// Same "0" check as the optional branch.
			if (URL.equals("0")) {
				return;
			}
				// The forced update offers only the confirm button, which starts the download and
				// shows the loading dialog.
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(getString(R.string.system_prompt));
				builder.setMessage(getString(R.string.latest_version));
				builder.setPositiveButton(getString(R.string.pickerview_submit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								isDownload = false;
								dialog.dismiss();
								downLoadApk(URL);
								progressBar();
							}
						});

				builder.create().show();
		}
	}


	/**
	 * 自己控制时间
	 **/
	Message message;
	/**
	 * Created on the thread that builds the activity, so messages sent from the Timer thread are
	 * handled there, where starting activities and cancelling the timer are done.
	 */
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					openActivity(KanBeitiActivity.class);
					// Cancelling and clearing the timer after either screen opens stops further
					// random launches until stochasticAlgorithm is called again.
					timer.cancel();
					timer = null;
					break;
				case 1:
					openActivity(OpenDoorFragment.class); // 暂时为原首页
					timer.cancel();
					timer = null;
					break;
			}
		};

	};

	/**
	 * Does nothing when external storage is not mounted; otherwise UpdateService gets the URL and
	 * the app name resource id.
	 */
	private void downLoadApk(String url) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent it = new Intent(this, UpdateService.class);
			it.putExtra("downloadurl", url);
			it.putExtra("titleId", R.string.app_name);
			startService(it);
		}
	}


	/**
	 * 获取本地软件版本号名称,android下用于获取apk版本
	 */
	public static String getVersion(Context context) {
		// Returns versionName of this package, or an empty string if the package lookup throws
		// NameNotFoundException.
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 播放程序内的一段音频
	 */
	public void playMusicFromLocal() {
		// MediaPlayer.create returns null on failure, in which case start throws and the catch
		// only logs it.
		try {
			mp = MediaPlayer.create(this,R.raw.tone);
			mp.start();
		} catch (Exception e) {
			LogUtils.e("提示音", "playMusicFromLocal: " + e);
		}
	}

}
