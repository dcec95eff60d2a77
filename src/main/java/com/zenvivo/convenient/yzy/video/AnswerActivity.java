/*
 * Runs the incoming side of a video intercom call. It rings and shows a caller snapshot. Once the
 * user answers, it receives audio and video frames through the CDK callback and plays them. Call
 * details come from intent extras or from onSysNoticeOpened. Each exit path (timeout, hang-up,
 * opening the door while ringing, or a broadcast message) stops the chronometer, calls blank() and
 * finishes. video() queues video frames, and a dedicated HandlerThread drains them in mediaPlay:
 * each frame is decoded into a shared byte array, copied into a Bitmap and drawn on a SurfaceView,
 * and then the pass reposts itself. Audio frames are decoded straight into musicOutByte and passed
 * to Audio. onDestroy undoes the decoder, sessions, audio routing, receiver and keyguard changes.
 */
package com.zenvivo.convenient.yzy.video;

import Studio.Braretro.XLinkService.CDK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.Start_Main;
import com.zenvivo.convenient.activity.util.PushBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;
import com.zenvivo.convenient.yzy.YZYIM;
import com.zenvivo.convenient.yzy.YZYUtil;
import com.zenvivo.convenient.yzy.frequency.Audio;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AnswerActivity extends PushBaseActivity implements CDK.VideoCallback, View.OnClickListener {
    private static String TAG = "AnswerActivity";
    private Bitmap VideoBit;
    ByteBuffer mediaBuffer;
    byte[] mediaOutByte;
    private int nWidth;
    private int nHeight;
    private RectF RectOfScale;
    private Rect RectOfRegion;
    /**
     * Three threads touch this queue: video() fills it on whatever thread delivers CDK callbacks,
     * mediaPlay drains it on the handler thread, and blank() clears it from the main thread. That
     * is why it is a concurrent queue.
     */
    private ConcurrentLinkedQueue<MediaFrameBean> queue;
    /**
     * Static, and reassigned in init for each new instance; mediaPlay posts its next pass through
     * it.
     */
    private static Handler myHandler;
    private HandlerThread mHandlerThread;
    private KeyguardManager.KeyguardLock mKeyguardLock;
    public static byte[] musicOutByte;
    /**
     * Decoder handle from CreateVideoDecoder; it is passed to every VideoDecode and size query and
     * destroyed in release.
     */
    private int nHandle = 0;
    /**
     * 640x480 is used to create the decoder, to size mediaOutByte and to build the first bitmap
     * before the real frame size is known.
     */
    private int originalWidth = 640;
    private int originalHeight = 480;
    /**
     * Set true when the call is answered and cleared by the first matching frame in video(), so
     * the view swap runs once per answer.
     */
    private boolean isVideoFlowing;
    private boolean isAudioStream;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageView avm_connect_video, hang_up, unlocking, answer, loudspeaker;
    protected AudioManager audioManager;
    AudioManager audioManagerCAll;
    private TextView address;
    private Chronometer chronometer;
    MyReceiver receiver;
    private String communityName, lockId, lockName, unitId, image, sign, ISN;

    private boolean isPush = true;
    private boolean isLimitsAuthorityRecordAudio = false;
    /**
     * True while ringing. It picks reject versus hang-up messages, the 35-second versus 125-second
     * limit, and whether opening the door also ends the screen.
     */
    private boolean isAnswer = true;
    /**
     * Lets mediaPlay rebuild the bitmap at the decoded size at most once.
     */
    private boolean isCanvas;
    private boolean isSpeakerOpen = false;
    protected Ringtone ringtone;
    protected SoundPool soundPool;
    protected int outgoing;
    /**
     * Static, so a saved volume outlives the instance. OpenSpeaker saves it and CloseSpeaker
     * restores it; 5 is used if OpenSpeaker never ran.
     */
    private static int currVolume = 5;

    /**
     * Main-thread handler. what 1 closes a CDK session using arg1 as the session id and arg2 as
     * the stream id. what 2 performs the same no-answer exit as the 35-second timeout. what 3
     * clears notifications.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    CDK.getInstance().CloseSession(msg.arg1, msg.arg2);
                    break;
                case 2:
                    LogUtils.e(TAG, "onClick: 无人接听");
                    YZYUtil.outgoingMessageID(Integer.parseInt(ISN), Variable.reject, sign);
                    chronometer.stop();
                    blank();
                    if (isPush) {

                    } else {
                        startActivity(new Intent(AnswerActivity.this, Start_Main.class));
                    }
                    finish();
                    break;
                case 3:
                    // Clears every notification only when this call's sign equals the trimmed SIGN
                    // preference.
                    if (sign.equals(PrefrenceUtils.getStringUser("SIGN", AnswerActivity.this).trim())) {
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.cancelAll();
                    }

                    break;
            }
        }
    };
    /**
     * The queue is cleared before the stop flag is raised. mediaPlay then finds nothing to decode,
     * and if frames slip in after this, the flag makes it return without reposting.
     */
    private void blank(){
        queue.clear();
        Variable.isAudioVideoStopped = true;//暂停播放
    }


    /**
     * Steps run in order. Call fields are read, the receiver is registered, buffers, views and the
     * decode thread are set up, the ring timer and ringtone start, and the snapshot and permission
     * are handled last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disabling the keyguard and adding these window flags let the ring screen wake the device
        // and show over the lock screen; onDestroy re-enables the keyguard.
        KeyguardManager mKeyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_answer);
        LogUtils.e(TAG, "*******************    YZY    onCreate: 生命周期");
        LogUtils.e(TAG,"onCreate: Variable.isHWInform = " + Variable.isHWInform);
        // A previous call's blank() leaves this flag true, and mediaPlay would then never decode,
        // so it is reset for the new call.
        Variable.isAudioVideoStopped = false;
        isAnswer = true;
        isCanvas = true;
        // isPush starts true, so the extras are read here unless onSysNoticeOpened has already
        // cleared it.
        if (isPush) {
            Intent intent = getIntent();
            ISN = intent.getStringExtra("ISN");
            communityName = intent.getStringExtra("communityName");
            lockName = intent.getStringExtra("lockName");
            unitId = intent.getStringExtra("unitId");
            image = intent.getStringExtra("image");
            sign = intent.getStringExtra("sign");
            lockId = intent.getStringExtra("lockId");
        }
        LogUtils.e(TAG, "onCreate: ISN communityName = " + communityName + "\n" +
                        "lockName = " + lockName + "\n" +
                        "unitId = " + unitId + "\n" +
                        "image = " + image + "\n" +
                        "sign = " + sign + "\n" +
                        "ISN = " + ISN + "\n" +
                        "lockId = " + lockId);
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvivo.convenient.yzy.video");
        registerReceiver(receiver, filter);
        // createSet must come before init, because init starts the handler loop and its first
        // mediaPlay pass reads queue at once. initView must come before the chronometer and
        // address are touched below.
        createSet();
        initView();
        init();
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        Util.save("=============》" + sign + "  开始视频通话");
        // Chronometer text uses MM:SS, so "00:35" means 35 s since the base. While ringing, the
        // call is rejected at 35 s. After answering, onClick resets the base, so "02:05" means 125
        // s of talk, and then the call is hung up. Both exits mirror the hang-up button.
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                String time = chronometer.getText().toString();
                if (time.equals("00:35") && isAnswer) {
                    LogUtils.e(TAG, "onClick: 无人接听");
                    YZYUtil.outgoingMessageID(Integer.parseInt(ISN), Variable.reject, sign);
                    chronometer.stop();
                    blank();
                    if (isPush) {

                    } else {
                        startActivity(new Intent(AnswerActivity.this, Start_Main.class));
                    }
                    finish();
                } else if (time.equals("02:05") && !isAnswer) {
                    LogUtils.e(TAG, "onClick: 挂断 视频已结束");
                    YZYUtil.outgoingMessageID(Integer.parseInt(ISN), Variable.hangupByPhone, sign);
                    chronometer.stop();
                    blank();
                    if (isPush) {

                    } else {
                        startActivity(new Intent(AnswerActivity.this, Start_Main.class));
                    }
                    finish();
                }
            }
        });
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ringtone = RingtoneManager.getRingtone(this, (getSystemDefultRingtoneUri()));
        audioManagerCAll = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured before anything changes the ringer mode, so CloseSpeaker, which runs on answer,
        // can restore the mode from before the call.
        ringerMode = audioManagerCAll.getRingerMode();
        LogUtils.e(TAG, "onResume: 是否有铃声还在播放 = " + ringtone.isPlaying());
        playMakeCallSounds();
        ringtone.play();
        // The caller label is set only when both parts are non-empty; an empty image URL falls
        // back to a static drawable.
        if (!communityName.equals("") && !lockName.equals("")) {
            address.setText(communityName + lockName + getString(R.string.incoming_telegram));
        }
        if (!image.equals("")) {
            Glide.with(this).load(image).into(avm_connect_video);
        } else {
            avm_connect_video.setImageResource(R.drawable.static_);
        }
        // Asking now means the grant result is usually known by the time the user answers.
        authorization();
    }

    /**
     * 系统收到的消息
     */
    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> map) {
        // Reads the call details from the notification map, with the device id taken from cloudId
        // into ISN. It clears isPush, so every later exit opens Start_Main.
        Log.e(TAG, "YZYService: s = " + title + "\t\t s1 = " + content + "\t\tmap = " + map);
        YZYIM.enter();
        isPush = false;
        lockId = map.get("lockId");
        image = map.get("image");
        sign = map.get("sign");
        unitId = map.get("unitId");
        communityName = map.get("communityName");
        lockName = map.get("lockName");
        ISN = map.get("cloudId");
    }
    /**
     * Receives the action registered in onCreate. A msg that is empty or "127" is ignored. Any
     * other text resets the three call preferences, is shown as a toast and ends the call screen.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e(TAG, "onReceive: 不在这个页面可以收到消息吗 ");
            String msg = intent.getExtras().getString("msg");
            if (!msg.equals("") && !msg.equals("127")) {
                PrefrenceUtils.saveUser("CallTime","0",AnswerActivity.this);
                PrefrenceUtils.saveUser("Call","0",AnswerActivity.this);
                PrefrenceUtils.saveUser("CallAlias","0",AnswerActivity.this);
                ToastCommom.createToastConfig().ToastShow(getApplication(), null, msg);
                blank();
                if (isPush) {

                } else {
                    startActivity(new Intent(AnswerActivity.this, Start_Main.class));
                }
                finish();
            }
        }

    }
    /**
     * The video surface is placed above the window with a translucent format; video() later shows
     * it and hides the snapshot image.
     */
    private void initView() {

        mSurfaceView = (SurfaceView) findViewById(R.id.avm_video);
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

        avm_connect_video = (ImageView) findViewById(R.id.avm_connect_video);

        hang_up = (ImageView) findViewById(R.id.hang_up);
        hang_up.setOnClickListener(this);
        unlocking = (ImageView) findViewById(R.id.unlocking);
        unlocking.setOnClickListener(this);
        answer = (ImageView) findViewById(R.id.answer);
        answer.setOnClickListener(this);
        loudspeaker = (ImageView) findViewById(R.id.loudspeaker);
        loudspeaker.setOnClickListener(this);

        chronometer = (Chronometer) findViewById(R.id.chronometer);
        address = (TextView) findViewById(R.id.address);


    }

    /**
     * The empty message starts the mediaPlay loop immediately. It keeps reposting on the empty
     * queue until answered frames arrive. The decoder is created at 640x480 and its handle kept in
     * nHandle.
     */
    public void init() {
        mHandlerThread = new HandlerThread("handler_thread");
        mHandlerThread.start();
        myHandler = new MyHandler(mHandlerThread.getLooper());
        myHandler.sendEmptyMessage(0);
        nHandle = CDK.getInstance().CreateVideoDecoder(2, originalWidth, originalHeight);
        Audio.voice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Variable.isCall = false;
        LogUtils.e(TAG, "*******************    YZY    onResume: 生命周期");
    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "*******************     YZY     onPause:生命周期");
    }

    /**
     * This teardown runs however the screen ended. Besides the steps below, it resets the three
     * call preferences, quits the decode thread and re-enables the keyguard taken in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "*******************     YZY    onDestroy:生命周期 Variable.isXGInform = " + Variable.isXGInform);
        Variable.isCall = true;
        Util.dismissLoadDialog();
        chronometer.stop();
        // blank stops the decode loop before release destroys its decoder, and release clears the
        // CDK callback first, so no further video() calls arrive during teardown. The session
        // closes are posted to the main handler and run after onDestroy returns.
        blank();
        release();
        closeSpeakerOn();//关闭扬声器
        closeCall();
        playMakeCallSounds();
        if (ringtone != null)
            ringtone.stop();
        // 注销广播
        unregisterReceiver(receiver);
        // When the shared isXGInform flag is set, it is consumed here and Start_Main is opened.
        if (Variable.isXGInform) {
            Variable.isXGInform = false;
            startActivity(new Intent(AnswerActivity.this, Start_Main.class));
        }
        PrefrenceUtils.saveUser("CallTime","0",AnswerActivity.this);
        PrefrenceUtils.saveUser("Call","0",AnswerActivity.this);
        PrefrenceUtils.saveUser("CallAlias","0",AnswerActivity.this);
        // Quitting the thread ends the reposting loop that mediaPlay keeps alive while the queue
        // is empty.
        mHandlerThread.quit();
        mKeyguardLock.reenableKeyguard();
    }

    /**
     * Every message, whatever its what value, runs one mediaPlay pass. mediaPlay posts the next
     * message itself, so only one pass is pending at a time.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper mLooper) {
            super(mLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mediaPlay();
        }
    }


    /**
     * Request code 9 pairs with the check in onRequestPermissionsResult; if the permission is
     * already granted, the flag is set at once.
     */
    public void authorization() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 9);
        } else {
            Log.d(TAG, "onRequestPermissionsResult: 已授权1");
            isLimitsAuthorityRecordAudio = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (9 == requestCode) {
            // An empty grantResults array, as on a cancelled request, counts as denied. The flag
            // decides whether Audio.sendOut runs on answer.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isLimitsAuthorityRecordAudio = true;
                Log.d(TAG, "onRequestPermissionsResult: 已授权1-1");
            } else {
                isLimitsAuthorityRecordAudio = false;
                Log.d(TAG, "onRequestPermissionsResult: 未授权1");
            }

        }
    }

    /**
     * Switches audio to ringtone mode with speakerphone on, then loops the outgoing sound without
     * end (loop -1) at 0.3 volume on both channels. Any exception returns -1 instead of a stream
     * id, and the mode changes made before play remain.
     */
    protected int playMakeCallSounds() {
        try {
            audioManager.isMusicActive();
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            int id = soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1f);
            LogUtils.e(TAG, "playMakeCallSounds: 3333333333");
            return id;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * RGB_565 uses 2 bytes per pixel, so a 640x480 bitmap takes 614,400 bytes. The destination
     * covers the top half of the screen from x=1, and a null source rect draws the whole bitmap; a
     * 1080x1920 screen gives RectF(1, 0, 1080, 960).
     */
    private void initPlayer(int videoWidth, int videoHeight) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        LogUtils.e("initPlayer", width + "," + height);
        VideoBit = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        RectOfRegion = null;
        RectOfScale = new RectF(1, 0, width, height / 2);
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * Converts MM:SS into seconds, for example "01:23" gives 83. Any other length, such as H:MM:SS
     * after an hour, reports 0. The value is sent to analytics only when the privacy preference is
     * true.
     */
    private void countingEvente() {
        String time = chronometer.getText().toString();
        int second = 0;
        if (time.length() == 5) {
            String[] s = time.split(":");
            second = Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
        }
        HashMap<String, String> contextMap = new HashMap<String, String>();
        if (App.sql.getBoolean("privacy",false)) {
            MobclickAgent.onEventValue(this, "CallDuration", contextMap, second);
        }
    }
    /**
     * CDK delivers frames here only after the answer button registers this callback. Types 20 and
     * 21 are queued and decoded as video, type 12 is decoded at once as audio, and any other type
     * finishes the screen.
     */
    @Override
    public void video(int channelId, int type, int frametype, int pts, byte[] buffer, int length) {

        if (type != 20 && type != 21 && type != 12) {
            LogUtils.e(TAG, "video: 没有音视频流");
            if (isPush) {

            } else {
                startActivity(new Intent(AnswerActivity.this, Start_Main.class));
            }
            AnswerActivity.this.finish();
        }
        if (type == 20 || type == 21 && isVideoFlowing) {
            isVideoFlowing = false;
            // Posted with runOnUiThread so the view change happens on the main thread, whichever
            // thread delivers the callback.
            AnswerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    avm_connect_video.setVisibility(View.GONE);
                    mSurfaceView.setVisibility(View.VISIBLE);
                }
            });
        }
        if (type == 12 && isAudioStream) {
            isAudioStream = false;
        }
        // The first callback of any type builds a 640x480 bitmap, so VideoBit exists before
        // mediaPlay draws. mediaPlay may later replace it once at the decoded size.
        if (!VideoInited) {
            LogUtils.e(TAG, "video: 初始化画布");
            initPlayer(originalWidth, originalHeight);
            VideoInited = true;
        }
        if (type == 12 && buffer != null && buffer.length != 0) {
            // Decodes into the shared 1000-byte musicOutByte with CDK.alaw as the mode; only the
            // returned out_len bytes are passed to Audio.decode.
            int out_len = CDK.getInstance().G711XDecode(buffer, length, musicOutByte, CDK.alaw);
            Audio.decode(musicOutByte, out_len);
        }
        if (type == 20 || type == 21)
        {
            // frametype drives mediaPlay's backlog rule: 1 is decoded at once, and runs of 2 are
            // dropped when the queue grows.
            MediaFrameBean mediaFrameBean = new MediaFrameBean();
            mediaFrameBean.setpBuf(buffer);
            mediaFrameBean.setType(frametype);
            mediaFrameBean.setnBuflen(length);
            mediaFrameBean.setTime(pts);
            queue.add(mediaFrameBean);
        }
    }
    /**
     * One decode-and-draw pass per handler message. The empty check comes first, so once blank()
     * has cleared the queue the loop keeps reposting without decoding until the thread quits. A
     * set stop flag with frames present returns without reposting.
     */
    private synchronized void mediaPlay() {
        if (queue.isEmpty()) {
            myHandler.sendEmptyMessage(0);
            return;
        }
        if (Variable.isAudioVideoStopped) {
            return;
        }
        System.currentTimeMillis();
        MediaFrameBean mediaFrameBean =   queue.peek();
        if (mediaFrameBean.getType() == 1) {///I帧先进来
            mediaFrameBean = queue.poll();
        } else {
            Log.e(TAG, "mediaPlay: 云疆缓冲区数据大小 = " + queue.size());
            // Backlog example: with 120 frames queued whose first 30 are type 2 followed by a type
            // 1, the loop drops those 30 and the type 1 frame is decoded next. At 100 or fewer,
            // the head is decoded whatever its type.
            if (queue.size() > 100) {///判断队列大小..
                while (mediaFrameBean != null && mediaFrameBean.getType() == 2) {///取到后面该丢弃的数据
                    mediaFrameBean = queue.poll();
                    mediaFrameBean = queue.peek();
                }
                Log.e(TAG, "mediaPlay: 111");
                mediaFrameBean = queue.poll();
                if (mediaFrameBean == null) {   // every queued frame was dropped
                    myHandler.sendEmptyMessage(0);
                    return;
                }
            } else {
                mediaFrameBean = queue.poll();
            }
        }
        // VideoDecode writes into mediaOutByte, which mediaBuffer wraps. The decoder reports the
        // frame size afterwards through the same handle.
        CDK.getInstance().VideoDecode(nHandle, mediaFrameBean.getpBuf(), mediaFrameBean.getnBuflen(), mediaOutByte);
        nWidth = CDK.getInstance().GetVideoWidth(nHandle);
        nHeight = CDK.getInstance().GetVideoHeight(nHandle);
        Log.e(TAG, "mediaPlay: nWidth = " + nWidth + "\nnHeight = " + nHeight);
        // The rebuild happens at most once, and only when the width is not 1920 and the height is
        // not 1080. For example, 1280x720 rebuilds the bitmap at that size, while 1920x1080 keeps
        // the 640x480 bitmap.
        if (isCanvas && nWidth != 1920 && nHeight != 1080) {
            Log.e(TAG, "mediaPlay: 重新设置画布");
            isCanvas = false;
            initPlayer(nWidth, nHeight);
        }
        // copyPixelsFromBuffer reads the bitmap's byte count from the buffer position and advances
        // it. Without the rewind, a 640x480 copy would leave 921,600 - 614,400 = 307,200 bytes,
        // too few for the next 614,400-byte copy.
        VideoBit.copyPixelsFromBuffer(mediaBuffer);
        mediaBuffer.position(0);

        try {
            Canvas canvas;
            // lockCanvas returns null when the surface is not ready, and that frame is skipped.
            // The finally block reposts even after an exception, keeping the loop alive.
            if ((canvas = mSurfaceHolder.lockCanvas(null)) != null) {
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        } catch (Exception e) {
            LogUtils.e("mediaPlay->Exception", e.getMessage());
        }finally {
            myHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Clearing the callback comes first so video() stops queuing. Audio is released next, and then
     * the decoder named by nHandle is destroyed.
     */
    private void release() {

        CDK.getInstance().setCallback(null);
        Audio.release();
        CDK.getInstance().DestoryVideoDecoder(nHandle);
          LogUtils.e(TAG, "release: Variable.mediaResult = " + Variable.mediaResult);
        closeSession(Variable.mediaResult, 21);
        closeSession(Variable.mediaResult, 12);
        closeSession(Variable.sessionId, 12);
    }

    /**
     * Only posts a what-1 message; the session closes later on the main thread through handler.
     */
    private void closeSession(int SessionID, int StreamID) {
        Message msg = new Message();
        msg.arg1 = SessionID;
        msg.arg2 = StreamID;
        msg.what = 1;
        handler.sendMessage(msg);
    }
    /**
     * Set in onCreate and again by OpenSpeaker, and restored by CloseSpeaker.
     */
    private int ringerMode;

    /**
     * Returns to normal mode. If the speaker is on, it turns it off and restores the music volume
     * saved in currVolume. It always restores ringerMode. Exceptions are only logged.
     */
    public void CloseSpeaker() {
        //设置音频流
        try {
            audioManagerCAll = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManagerCAll.setMode(AudioManager.MODE_NORMAL);

            Log.e(TAG, "CloseSpeaker: ...........  "+ringerMode );
            if (audioManagerCAll.isSpeakerphoneOn()) {
                audioManagerCAll.setSpeakerphoneOn(false);
                audioManagerCAll.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, AudioManager.STREAM_MUSIC);
            }
            audioManagerCAll.setRingerMode(ringerMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the music volume and ringer mode before changing anything, even when the speaker is
     * already on, so CloseSpeaker restores them. It then turns the speaker on at maximum music
     * volume.
     */
    public void OpenSpeaker() {
        try {
            audioManagerCAll = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManagerCAll.setMode(AudioManager.MODE_NORMAL);

            currVolume = audioManagerCAll.getStreamVolume(AudioManager.STREAM_MUSIC);//保存当前媒体多媒体音量
            ringerMode = audioManagerCAll.getRingerMode();
            if (!audioManagerCAll.isSpeakerphoneOn()) {
                audioManagerCAll.setSpeakerphoneOn(true);
                audioManagerCAll.setStreamVolume(AudioManager.STREAM_MUSIC,
                        audioManagerCAll.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                        AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to normal mode, turns the speaker off and drops the audioManagerCAll reference;
     * OpenSpeaker and CloseSpeaker fetch it again.
     */
    public void closeCall() {
        try {
            audioManagerCAll = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManagerCAll.setMode(AudioManager.MODE_NORMAL);
            if (audioManagerCAll != null) {
                Log.e(TAG, "closeCall: .............");
                if (audioManagerCAll.isSpeakerphoneOn()) {
                    audioManagerCAll.setSpeakerphoneOn(false);
                }
                audioManagerCAll = null;
            } else {
                Log.e(TAG, "closeCall:  null ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reset for audioManager; the field is nulled afterwards.
     */
    protected void closeSpeakerOn() {

        try {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (audioManager != null) {
                Log.e(TAG, "closeSpeakerOn: .............");
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager = null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The first back press is swallowed, so the call must be ended with the buttons; repeats from
     * a held key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // While ringing this rejects the call. After answering it sends hang-up and reports
            // the talk duration. Either way the call preferences are reset and the screen ends.
            case R.id.hang_up:
                Variable.isHWInform = false;
                if (App.sql.getBoolean("privacy",false)) {
                    MobclickAgent.onEvent(AnswerActivity.this, "RefuseDeviceCall");
                }
                if (isAnswer) {
                    isAnswer = true;
                    LogUtils.e(TAG, "onClick: 呼叫页面拒接");
                    YZYUtil.outgoingMessageID(Integer.parseInt(ISN), Variable.reject, sign);
                } else {
                    YZYUtil.outgoingMessageID(Integer.parseInt(ISN), Variable.hangupByPhone, sign);
                    countingEvente();
                    LogUtils.e(TAG, "onClick: 挂断 呼叫页面挂断");
                }
                PrefrenceUtils.saveUser("CallTime","0",AnswerActivity.this);
                PrefrenceUtils.saveUser("Call","0",AnswerActivity.this);
                PrefrenceUtils.saveUser("CallAlias","0",AnswerActivity.this);
                chronometer.stop();
                blank();
                closeCall();
                playMakeCallSounds();
                if (isPush) {

                } else {
                    intent = new Intent(this, Start_Main.class);
                    startActivity(intent);
                }

                finish();
                break;
            // While ringing, opening the door also leaves the screen; during a call the screen
            // stays open. The loading dialog is dismissed in onDestroy.
            case R.id.unlocking:
                if (App.sql.getBoolean("privacy",false)) {
                    MobclickAgent.onEvent(AnswerActivity.this, "OpenTheDoorByCall");
                }
                unlocking.setImageResource(R.drawable.icon_lock4);
                Util.showLoadDialog(this, getString(R.string.door_open_for_moment));
                LogUtils.e(TAG, "onClick:  ISN lockId = " + lockId + "\nunitId = " + unitId);
                PrefrenceUtils.saveUser("CallTime","0",AnswerActivity.this);
                PrefrenceUtils.saveUser("Call","0",AnswerActivity.this);
                PrefrenceUtils.saveUser("CallAlias","0",AnswerActivity.this);
                if (isAnswer) {
                    isAnswer = true;
                    YZYIM.openDoor(unitId, lockId);
                    if (isPush) {

                    } else {
                        intent = new Intent(this, Start_Main.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    YZYIM.openDoor(unitId, lockId);
                }
                break;
            // Answering sets isAnswer false, stops the ringtone, sends the answer message and
            // registers this activity as the CDK callback. It then resets the timer and starts
            // outgoing audio only when the recording permission was granted.
            case R.id.answer:
                PrefrenceUtils.saveUser("CallTime","0",AnswerActivity.this);
                PrefrenceUtils.saveUser("Call","0",AnswerActivity.this);
                PrefrenceUtils.saveUser("CallAlias","0",AnswerActivity.this);
                if (App.sql.getBoolean("privacy",false)) {
                    MobclickAgent.onEvent(AnswerActivity.this, "AnswerDeviceCall");
                }
                isVideoFlowing = true;
                isAudioStream = true;
                isAnswer = false;
                if (ringtone != null) {
                    ringtone.stop();
                    closeSpeakerOn();
                }
                address.setText(communityName + lockName + getString(R.string.In_the_call));
                YZYUtil.outgoingMessageID(Integer.parseInt(ISN), Variable.answer, sign);
                // Before this registration video() receives nothing, so no frames are queued while
                // ringing.
                CDK.getInstance().setCallback(this);
                answer.setVisibility(View.GONE);
                loudspeaker.setVisibility(View.VISIBLE);
                hang_up.setImageResource(R.drawable.icon_hang_up1);
                // Resetting the base makes the 02:05 limit count from the moment of answering.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                if (isLimitsAuthorityRecordAudio){
                    Audio.sendOut();
                }else {
                    ToastCommom.createToastConfig().ToastShow(this,null,"因您禁用了录音权限\n此功能已禁用");
                }
                // Restores the ringer mode captured in onCreate; the speaker was already turned
                // off by closeSpeakerOn above.
                CloseSpeaker();
                break;
            // Each press flips isSpeakerOpen, so presses alternate between OpenSpeaker and
            // CloseSpeaker and the icon follows.
            case R.id.loudspeaker:
                isSpeakerOpen = !isSpeakerOpen;
                if (isSpeakerOpen) {
                    OpenSpeaker();
                    loudspeaker.setImageResource(R.drawable.icon_hands_free1);
                } else {
                    CloseSpeaker();
                    loudspeaker.setImageResource(R.drawable.icon_hands_free);
                }
                break;
        }

    }

    /**
     * The decoder output array is 640*480*3 = 921,600 bytes. The RGB_565 copy reads width*height*2
     * bytes, so 640x480 uses 614,400; larger frames must still fit in the array. mediaBuffer wraps
     * the same array, so decoder output is what gets copied.
     */
    private void createSet() {
        queue = new ConcurrentLinkedQueue<MediaFrameBean>();
        mediaOutByte = new byte[originalWidth * originalHeight * 3];
        mediaBuffer = ByteBuffer.wrap(mediaOutByte);
        // Static, so every instance writes decoded audio into the same 1000-byte array.
        musicOutByte = new byte[1000];
    }

    /**
     * Set by the first video() callback once the 640x480 bitmap exists.
     */
    private boolean VideoInited = false;
    private int flagBit = 0;
    int media = 0;

}
