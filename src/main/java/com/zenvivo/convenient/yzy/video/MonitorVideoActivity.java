/*
 * Shows a live video stream in full screen, and lets the user send a hang-up message or an
 * open-door request. CDK delivers packets through video(), which queues packets of media type 20
 * or 21 as MediaFrameBean objects. A loop on a HandlerThread (mediaPlay) takes each frame, decodes
 * it into a shared byte buffer, copies that into an RGB_565 bitmap and draws it scaled onto a
 * SurfaceView. The loop reposts itself sooner as the queue grows. The screen closes on a hang-up
 * click, on the end of a 60-second countdown, on onPause, or on a matching broadcast, and
 * onDestroy then frees the decoder and asks CDK to close the session.
 */
package com.zenvivo.convenient.yzy.video;

import Studio.Braretro.XLinkService.CDK;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvivo.convenient.R;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.custom.ProgressWheel;
import com.zenvivo.convenient.utils.CountDownTextView;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.yzy.YZYIM;
import com.zenvivo.convenient.yzy.YZYUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements CDK.VideoCallback so CDK can call video() with each media packet, and handles clicks
 * on the hang-up and unlock buttons.
 */
public class MonitorVideoActivity extends Activity implements CDK.VideoCallback, View.OnClickListener {
    private HandlerThread mHandlerThread;
    /**
     * Static, so it is shared by all instances; init() replaces it with a handler on the newest
     * HandlerThread looper, and every repost in mediaPlay goes through it.
     */
    private static Handler myHandler;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * 加载页
     */
    private LinearLayout video_loading_page;

    /**
     * 动态效果
     */
    private ProgressWheel progress_wheel;

    /**
     * Filled by video() on the callback thread and drained by mediaPlay() on the playback thread;
     * ConcurrentLinkedQueue lets both threads use it without a shared lock.
     */
    private ConcurrentLinkedQueue<MediaFrameBean> queue;
    /**
     * Decoder handle from CreateVideoDecoder in init(); it is passed to every decode, size and
     * destroy call.
     */
    private int nHandle = 0;
    /**
     * Defaults used for the buffer and decoder sizes; mediaPlay overwrites both with the decoder's
     * reported size after each decode.
     */
    private int nWidth = 1280;
    private int nHeight = 720;
    //解码输出缓存
    byte[] mediaOutByte;

    ByteBuffer mediaBuffer;

    public static byte[] musicOutByte;


    /**
     * 播放画布
     */
    private Bitmap VideoBit;
    /**
     * A null source region makes drawBitmap draw the whole bitmap, scaled into RectOfScale.
     */
    private Rect RectOfRegion;
    private RectF RectOfScale;
    /**
     * Set on the first video() callback, so the bitmap is built only once there.
     */
    private boolean VideoInited = false;
    /**
     * True from onCreate until a decoded frame first reports 640x480, when the bitmap is rebuilt
     * once at that size.
     */
    private boolean isCanvas;


    //倒计时控件
    private CountDownTextView monitor_captcha_button;
    //监控场所显示
    private TextView monitor_chronometer_tv;
    //挂断
    private ImageView monitor_hang_up;
    //开锁
    private ImageView monitor_unlocking;

    public static String TAG = "TestVideoActivity";
    /**
     * True until the first type 20 or 21 packet arrives, so the loading page is hidden only once.
     */
    private boolean isMonitor;
    private String lockid,alias;

    public class MyMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when this activity is the top activity of the most recent task and the
            // message is neither empty nor "127". Otherwise the broadcast is ignored.
            String msg_txt = intent.getExtras().getString("msg");
            if (isActivityTop(MonitorVideoActivity.class, MonitorVideoActivity.this)
                    && !msg_txt.equals("") && !msg_txt.equals("127")) {
                LogUtils.e(TAG, "onReceive: 收到主机主动挂断消息 ");
                ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, msg_txt);
                // blank() runs before finish(), so the queue is emptied and the countdown is
                // cancelled before teardown starts.
                blank();
                finish();
            }
        }
    }

    /**
     * Created and registered in onCreate; unregistered and set to null in onDestroy.
     */
    MyMonitorReceiver receiver;
    /**
     * Created while the activity is constructed on the main thread, so CloseSession calls posted
     * by closeSession() run on the main looper, not on the caller's thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                //关闭session
                CDK.getInstance().CloseSession(msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * 清空播放队列并停止倒计时
     */
    private void blank() {
        queue.clear();
        // mediaPlay reads this flag only after it finds the queue non-empty, so with the queue
        // just cleared the loop keeps reposting until onDestroy quits the thread.
        Variable.isAudioVideoStopped = true;
        monitor_captcha_button.closeCountDownTimer();
    }

    /**
     * 释放资源
     */
    private void release() {
        // Clears the CDK callback, then destroys the decoder nHandle, then posts the session close
        // with stream id 21 for the id held in Variable.mediaResult.
        CDK.getInstance().setCallback(null);
        CDK.getInstance().DestoryVideoDecoder(nHandle);
        closeSession(Variable.mediaResult, 21);

    }

    /**
     * 挂断动态
     */
    private void closeSession(int sessionId, int streamId) {
        // sessionId goes in arg1 and streamId in arg2, and what is 1, the only code that handler
        // acts on.
        Message message = new Message();
        message.arg1 = sessionId;
        message.arg2 = streamId;
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 创建缓存
     */
    private void createSet() {
        queue = new ConcurrentLinkedQueue<>();
        // Sized for the default 1280x720 at 3 bytes per pixel, which is 2,764,800 bytes. Decoded
        // frames are written here, and mediaBuffer wraps the same array.
        mediaOutByte = new byte[nWidth * nHeight * 3];
        mediaBuffer = ByteBuffer.wrap(mediaOutByte);
        musicOutByte = new byte[1000];

    }

    private void initPlayer(int frameW, int frameH) {
        final Display display = getWindowManager().getDefaultDisplay();
        int dispw = display.getWidth();
        int disph = display.getHeight();
        LogUtils.e("initPlayer",dispw+","+disph);
        // RGB_565 uses 2 bytes per pixel, so each copy reads frameW*frameH*2 bytes from
        // mediaBuffer. For 640x480 that is 614,400 bytes.
        VideoBit = Bitmap.createBitmap(frameW, frameH, Bitmap.Config.RGB_565);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RectOfRegion = null;
        // The destination spans the full display width and the top half of its height, from x=1.
        // On a 1080x1920 display that is (1,0)-(1080,960).
        RectOfScale = new RectF(1, 0, dispw, disph / 2);
    }

    private void initView() {
        video_loading_page = findViewById(R.id.video_loading_page);
        progress_wheel = findViewById(R.id.progress_wheel);
        mSurfaceView = (SurfaceView) findViewById(R.id.monitor_avm_video);
        // Puts the video surface above the window's other views, with a translucent pixel format.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);


        monitor_captcha_button = findViewById(R.id.monitor_captcha_button);

        monitor_chronometer_tv = findViewById(R.id.monitor_chronometer_tv);
        monitor_hang_up = findViewById(R.id.monitor_hang_up);
        monitor_unlocking = findViewById(R.id.monitor_unlocking);
        monitor_hang_up.setOnClickListener(this);
        monitor_unlocking.setOnClickListener(this);
        // Counts down 60,000 ms; when it ends, the listener below stops playback and closes the
        // screen the same way a hang-up does.
        monitor_captcha_button.startCountDown(60 * 1000, 1);
        monitor_captcha_button.setOnCountDownFinishedListener(new CountDownTextView.OnCountDownFinishedListener() {
            @Override
            public void onFinish() {
                LogUtils.e(TAG, "onFinish: 倒计时结束了退出监控");
                blank();
                finish();
            }
        });

    }


    private boolean isActivityTop(Class cls, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Reads only the top activity of the first task returned by getRunningTasks(1).
        ComponentName cName = manager.getRunningTasks(1).get(0).topActivity;
        return cName.getClassName().equals(cls.getName());
    }

    /**
     * 播放线程
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MonitorVideoActivity.this.mediaPlay();
        }
    }

    /**
     * Each run posts the next run, so exactly one message keeps the loop alive. An empty queue
     * re-posts at once. isAudioVideoStopped being true ends the loop.
     */
    private void mediaPlay() {
        // Locks the activity instance, so only one decode-and-draw step runs at a time over the
        // shared buffer and bitmap.
        synchronized (this) {
            if (queue.isEmpty()) {
                myHandler.sendEmptyMessage(0);
                return;
            }
            if (Variable.isAudioVideoStopped) {
                return;
            }
            long s = System.currentTimeMillis();
            MediaFrameBean frame;
            frame = queue.peek();

            int nType = frame.getType();
            // A type 1 frame at the head is always decoded, even when the queue is long.
            if (nType == 1) {
                queue.poll();
            } else {
                // With more than 100 queued, leading type 2 frames are dropped up to the first
                // frame of another type, and that frame is decoded. For example, a queue of 101
                // starting 2,2,2,1 drops three frames and decodes the type 1 frame.
                if (queue.size() > 100) {
                    //积压过多时丢弃类型为2的帧
                    MediaFrameBean remove;
                    frame = queue.peek();
                    while (frame != null && frame.getType() == 2) {
                        remove = queue.poll();
                        frame = queue.peek();
                    }

                    remove = queue.poll();
                    frame = remove;
                    if (frame == null) {    // every queued frame was dropped
                        myHandler.sendEmptyMessage(0);
                        return;
                    }
                } else {
                    frame = queue.poll();
                }

            }
            // Decodes into mediaOutByte, which is the array behind mediaBuffer, so the bitmap copy
            // below reads the new pixels.
            CDK.getInstance().VideoDecode(nHandle, frame.getpBuf(), frame.getnBuflen(), mediaOutByte);

            nWidth = CDK.getInstance().GetVideoWidth(nHandle);
            nHeight = CDK.getInstance().GetVideoHeight(nHandle);
            // Any other size keeps the bitmap that video() built on its first call.
            if (isCanvas && nWidth == 640 && nHeight == 480) {
                isCanvas = false;
                initPlayer(nWidth, nHeight);
            }
            VideoBit.copyPixelsFromBuffer(mediaBuffer);
            // copyPixelsFromBuffer advances the buffer position, so it is rewound here; without
            // this, the next copy would start past the end of this frame.
            mediaBuffer.position(0);
            try {
                // lockCanvas returns null while the surface is not ready; the frame is then
                // consumed without being drawn.
                Canvas canvas = mSurfaceHolder.lockCanvas(null);
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
                    mSurfaceHolder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                LogUtils.e("mediaPlay->Exception", e.getMessage());
            } finally {
                //队列越长，下一帧间隔越短
                long e = System.currentTimeMillis();
                // Example: the frame time is 40, the step took 10, so cha is 30. With 7 frames
                // queued, the next step is posted after 30*0.4 = 12 ms. With 50 or more queued, or
                // if the step took longer than the frame time, it runs at once.
                if ((int) (e - s) < frame.getTime()) {
                    int cha = frame.getTime() - (int) (e - s);
                    if (queue.size() < 5) {
                        myHandler.sendEmptyMessageDelayed(0, (long) (cha * .5d));
                    } else if (queue.size() < 10) {
                        myHandler.sendEmptyMessageDelayed(0, (long) (cha * .4d));
                    } else if (queue.size() < 25) {
                        myHandler.sendEmptyMessageDelayed(0, (long) (cha * .3d));
                    } else if (queue.size() < 50) {
                        myHandler.sendEmptyMessageDelayed(0, (long) (cha * .2d));
                    } else {
                        myHandler.sendEmptyMessage(0);
                    }
                } else {
                    myHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Starts the loop with a single message that then keeps itself alive, and creates the decoder
     * at the current nWidth by nHeight, 1280x720 at this point.
     */
    public void init() {
        mHandlerThread = new HandlerThread("handler_thread");
        mHandlerThread.start();
        myHandler = new MyHandler(mHandlerThread.getLooper());
        myHandler.sendEmptyMessage(0);
        nHandle = CDK.getInstance().CreateVideoDecoder(1, nWidth, nHeight);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.monitor_hang_up:
                LogUtils.e(TAG, "onClick: 主动挂断监控页面");
                // Sends the hang-up message to alias with the fixed digit string, then stops
                // playback and closes the screen.
                YZYUtil.outgoingMessage(alias, Variable.hangupByPhone,"00000000000");
                blank();
                finish();
                break;
            case R.id.monitor_unlocking:
                // Sends the open-door request for the lockid from the intent, with an empty first
                // argument.
                YZYIM.openDoor("",lockid);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // From API 21, the layout extends under transparent status and navigation bars.
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_monitor_video);
        // Clears the shared stop flag, so mediaPlay can draw frames for this screen.
        Variable.isAudioVideoStopped = false;
        isCanvas = true;
        // From here on, video() can be called; release() removes this callback in onDestroy.
        CDK.getInstance().setCallback(this);
        LogUtils.e("TAO", "onCreate: 进入了监控页面");
        //监控对象
        Intent intent = getIntent();
        String lockname = intent.getStringExtra("lockname");
        lockid = intent.getStringExtra("lockid");
        alias = intent.getStringExtra("alias");
        isMonitor = true;
        // createSet must run before init(), because the loop started in init() reads the queue on
        // its first message.
        createSet();
        initView();
        init();
        //设置显示当前正在监控场所
        monitor_chronometer_tv.setText(getString(R.string.monitor) + lockname + getString(R.string.main_engine));

        //注册广播 当被叫电话主动点击挂断时 实现对应的功能 直接关闭当前页面
        receiver = new MyMonitorReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // MyMonitorReceiver reads the "msg" extra of each broadcast with this action.
        intentFilter.addAction("com.zenvivo.convenient.yzy.video");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭session 和 解码
        release();
        //取消注册广播
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = null;
        // Resets the static flag so that it is not left true for the next screen.
        Variable.isAudioVideoStopped = false;
        // Stops the playback thread; any reposted message still pending is dropped.
        mHandlerThread.quit();

    }

    @Override
    public void onPause() {
        // Leaving the foreground ends monitoring: the queue is cleared and the activity finishes
        // instead of pausing.
        super.onPause();
        blank();
        finish();
    }

    @Override
    public void video(int nSid, int MediaType, int hParam, int lParam, byte[] pBuf, int nBuflen) {
         LogUtils.e(TAG, "video: \n\n");
         LogUtils.e(TAG, "video: nSID = " + nSid);
         LogUtils.e(TAG, "video: MediaType = " + MediaType);
         LogUtils.e(TAG, "video: hParam = " + hParam);
         LogUtils.e(TAG, "video: lParam = " + lParam);
         LogUtils.e(TAG, "video: pBuf = " + pBuf.length);
         LogUtils.e(TAG, "video: nBuflen = " + nBuflen);
        //初始化视频播放窗口
        if (!VideoInited) {
            initPlayer(nWidth, nHeight);
            VideoInited = true;
        }

        if (MediaType == 20 || MediaType == 21) {
            if (isMonitor) {
                isMonitor = false;
                // Waits one second, then switches from the loading page to the video surface
                // through runOnUiThread, because views may only be changed on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress_wheel.stopSpinning();
                                video_loading_page.setVisibility(View.GONE);
                                mSurfaceView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }.start();
            }
            MediaFrameBean frame = new MediaFrameBean();
            frame.setpBuf(pBuf);
            frame.setType(hParam);
            frame.setnBuflen(nBuflen);
            frame.setTime(lParam);
            // Appended at the tail; mediaPlay takes frames from the head.
            queue.add(frame);
        }
    }
}
