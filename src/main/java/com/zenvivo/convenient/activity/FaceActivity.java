/*
 * Lets the user photograph their face with the device camera and register up to two shots with the
 * server. Tapping the first grid cell opens the camera panel, plays a voice prompt and, after a
 * delay, starts hardware face detection. The first detected face reveals the shutter. Each shot is
 * rotated (and mirrored for the front camera), saved to the cache, compressed and appended to
 * ImageList. Submitting first looks up an id with the stored phone number, then posts every photo
 * except the placeholder as multipart parts. Network and camera callbacks report back through the
 * handler, which updates the views on the UI thread.
 */
package com.zenvivo.convenient.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.FaceBase;
import com.zenvivo.convenient.activity.face.FaceView;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.photo_compression.CompressHelper;
import com.zenvivo.convenient.utils.CustomDialog;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;
import com.zenvivo.convenient.utils.camera.CameraInterface;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own surface callback, face-detection listener and click listener; camera access
 * goes through the CameraInterface singleton, so this class and the surface callbacks share one
 * camera device.
 */
public class FaceActivity extends Activity implements SurfaceHolder.Callback, Camera.FaceDetectionListener, View.OnClickListener {

    private static final String TAG = "FaceActivity";

    private ImageButton btn_shutter; ImageButton btn_switch;  //拍照、摄像头切换
    GridView photograph_grid;
    SimpleAdapter simpleAdapter;
    private TextView face_hint;
    private ImageView face_frame;

    SurfaceView surfaceview;
    SurfaceHolder mHolder;
    View photograph;

    FaceView faceview;
    private MediaPlayer mp;

    /**
     * Shared by all instances and built once in the static block below; only SubmitData sends
     * requests through it.
     */
    public static OkHttpClient client;  //文件上传客户端

    /**
     * Reassigned by every saveBitmaps call; the cleanup in handler case 4 relies on it, and case 4
     * can only follow a SubmitData run that has already called saveBitmaps.
     */
    File dir;

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    //上传客户端的各项超时均为60秒
    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60L, TimeUnit.SECONDS);
        client = clientBuilder.build();
    }

    /**
     * Set by playMusicFromLocal(0) and cleared on the first detected face, so the shutter reveal
     * and its sound happen once per camera opening.
     */
    boolean isStart;    //是否是刚提示完的标识
    /**
     * False during the one-second wait after opening, true once message 1 arrives; switchCamera
     * ignores taps while it is false.
     */
    boolean isSwitch;   //摄像头是否切换成功的标识

    /**
     * Created on the UI thread, so camera and network callbacks post here instead of touching
     * views directly; the codes are 1 camera ready, 2 close panel, 3 error text, 4 server reply, 5
     * and 6 timed prompts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted one second after the camera panel opens or the camera is switched, giving
                // the device time to start preview before detection begins.
                case 1:
                    isSwitch = true;
                    startGoogleFaceDetect();    //摄像头切换成功后才开始人脸检测
                    break;
                // Posted one second after the shutter press and again after the picture arrives,
                // so it can run twice for one shot; it only hides the panel and refreshes the
                // grid.
                case 2:
                    photograph.setVisibility(View.GONE);
                    surfaceview.setVisibility(View.GONE);
                    faceview.setVisibility(View.GONE);
                    simpleAdapter.notifyDataSetChanged();
                    break;
                // Used for input or request failures; the photo list is left as it is so the user
                // can retry.
                case 3:
                    Util.dismissLoadDialog();
                    ToastCommom.createToastConfig().ToastShow(FaceActivity.this, null, msg.obj.toString());
                    break;
                // Any server reply (success, rejection or server message) resets the grid to just
                // the camera-icon placeholder and empties the cached image files.
                case 4:
                    LogUtils.e(TAG, "handleMessage: 123584654");
                    ImageList.clear();  //清除现有数据，将数据重新排序、拼装
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);
                    HashMap<String, Bitmap> map = new HashMap<>();
                    map.put("itemImage", bitmap);
                    ImageList.add(map);

                    simpleAdapter.notifyDataSetChanged();
                    Util.dismissLoadDialog();
                    ToastCommom.createToastConfig().ToastShow(FaceActivity.this, null, msg.obj.toString());
                    //提交结束后，删除缓存中的图片文件
                    deleteAllFiles(dir);
                    break;
                // Only scheduled on API 21 and 22, five seconds after opening, where it shows the
                // shutter without waiting for a detected face.
                case 5:
                    btn_shutter.setVisibility(View.VISIBLE);
                    playMusicFromLocal(1);
                    break;
                // Only scheduled on API 21 and 22, two seconds after opening, showing the
                // positioning hint, frame and prompt.
                case 6:
                    face_hint.setVisibility(View.VISIBLE);
                    face_frame.setVisibility(View.VISIBLE);
                    playMusicFromLocal(2);
                    break;
            }
        }
    };

    /**
     * Backing list of simpleAdapter. Index 0 is always the camera-icon placeholder, added in
     * onCreate and after each server reply, and never removed, because deletion is offered only
     * for positions above 0. Every entry uses the key "itemImage".
     */
    private List<HashMap<String,Bitmap>> ImageList = new ArrayList<>();

    /**
     * Starts at 1 to match surfaceCreated, which opens camera 1 when two cameras exist;
     * getRotateBitmap mirrors only when this is 1.
     */
    int newId = 1;  //摄像头角标，前1后0

    /**
     * Recurses into subdirectories and deletes only plain files, so the directories themselves
     * remain. listFiles returns null for a plain file, so the recursive call on a file returns at
     * once.
     */
    private void deleteAllFiles(File root) {
        LogUtils.e(TAG, "deleteAllFiles: file = " + root);
        File files[] = root.listFiles();
        if (files != null)
            for (File f : files)    {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                } else
                if (f.exists()) {
                    deleteAllFiles(f);
                    try {
                        Log.e(TAG, "deleteAllFiles: f = " + f);
                        f.delete();
                        LogUtils.e(TAG, "deleteAllFiles: 删除成功");
                    } catch (Exception e) {
                    }
                }
            }

    }

    /**
     * Must run after setContentView; every button click is routed to onClick.
     */
    private void initView(){
        surfaceview = findViewById(R.id.surfaceview);
        photograph = findViewById(R.id.photograph);
        faceview = findViewById(R.id.faceview);
        photograph_grid = findViewById(R.id.photograph_grid);
        //***************这里开始是切换、拍照（删除）、提交、返回按钮的绑定
        btn_switch = findViewById(R.id.btn_switch);
        btn_switch.setOnClickListener(this);
        btn_shutter = findViewById(R.id.btn_shutter);
        btn_shutter.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.regis_back).setOnClickListener(this);
        face_hint = findViewById(R.id.face_hint);
        face_frame = findViewById(R.id.face_frame);
    }

    /**
     * Detection is started only when the camera reports it can detect at least one face. Otherwise
     * no listener is set, and the shutter can then appear only through message 5.
     */
    private void startGoogleFaceDetect() {
        Camera.Parameters params = CameraInterface.getInstance().getCameraParams();
        if (params.getMaxNumDetectedFaces() > 0) {
            if (faceview != null) {
                faceview.clearFaces();
                faceview.setVisibility(View.VISIBLE);
            }
            CameraInterface.getInstance().getCameraDevice().setFaceDetectionListener(this);
            CameraInterface.getInstance().getCameraDevice().startFaceDetection();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        LogUtils.e(TAG, "onCreate: 生命周期");
        mHolder = surfaceview.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);
        HashMap<String, Bitmap> map = new HashMap<>();
        map.put("itemImage", bitmap);
        ImageList.add(map);
        simpleAdapter = new SimpleAdapter(this, ImageList, R.layout.griditem_addpic,
                new String[] { "itemImage" }, new int[] { R.id.imageView1});
        // SimpleAdapter's default binding for an ImageView handles resource ids and URI strings,
        // not Bitmap values; returning true here tells it the image has been set.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if (view instanceof ImageView && data instanceof Bitmap) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap((Bitmap) data);
                    return true;
                } else {
                    return false;
                }
            }
        });
        photograph_grid.setAdapter(simpleAdapter);
        //gridview的点击事件
        photograph_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                face_hint.setVisibility(View.GONE);
                face_frame.setVisibility(View.GONE);
                btn_shutter.setVisibility(View.GONE);
                // A size above 2 means the placeholder plus two photos, so adding is refused. For
                // example, at size 2 the camera opens and the next shot makes it 3, the limit.
                if (ImageList.size() > 2 && position == 0) {
                    ToastCommom.createToastConfig().ToastShow(FaceActivity.this, null, getString(R.string.biggest_add));
                } else {
                    if (position == 0) {
                        Edit_touxiang();
                    } else {
                        DeleteDialog(position);
                    }
                }
            }
        });
    }

    /**
     * 照片删除弹框
     */
    protected void DeleteDialog (final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(FaceActivity.this);
        builder.setTitle(getString(R.string.hint));
        builder.setMessage(getString(R.string.sure_remove));
        builder.setPositiveButton(getString(R.string.pickerview_submit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ImageList.remove(position);
                        simpleAdapter.notifyDataSetChanged();
                    }
                });
        builder.setNegativeButton(getString(R.string.pickerview_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 上传头像功能实现
     */
    public void Edit_touxiang() {
        playMusicFromLocal(0);
        isSwitch = false;
        photograph.setVisibility(View.VISIBLE);
        surfaceview.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(1, 1000); //摄像头切换和人脸检测需要耗时
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {   //安卓5.0、5.1的手机，图标出现是单独设定
            LogUtils.e(TAG, "Edit_touxiang: android 5.0 到 6.0");
            handler.sendEmptyMessageDelayed(6, 2000);
            handler.sendEmptyMessageDelayed(5, 5000);
        }
    }

    /**
     * 上传图片至服务器
     * TIMESTAMP 时间戳
     * COMMUNITYID  小区ID
     * LOCKID   锁ID
     * USERID   用户ID
     * FILE 文件
     * FKEY 加密校验
     */
    public void SubmitData(int userId) {
        String time = System.currentTimeMillis() + "";
        String key = MD5Util.md5("1036" + time + Variable.SECRETKEY);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("FKEY", key);
        builder.addFormDataPart("TIMESTAMP", time);
        builder.addFormDataPart("COMMUNITYID", "170");
        builder.addFormDataPart("LOCKID", "1036");
        builder.addFormDataPart("USERID", userId + "");  //这里说是userid，实际是服务器需要的rid
        LogUtils.e(TAG, "SubmitData: key = " + key + "\ntime = " + time + "\nUSERID = " + userId);
        List<File> files_photo = new ArrayList<>();          //保存压缩照片文件
        //以下开始把提交的图片转换为file格式
        for (HashMap<String, Bitmap> list : ImageList) {
            files_photo.add(saveBitmaps(list.get("itemImage")));
        }
        //判断是否有图片
        if (files_photo.size() < 2) {
            message = new Message();
            message.what = 3;
            message.obj = getString(R.string.please_add_picture);
            handler.sendMessage(message);
            return;
        }
        //去除第一个图片（默认图片）
        for (int i = 1; i < files_photo.size(); i++) {
            builder.addFormDataPart("FILE", String.valueOf(files_photo.get(i)), RequestBody.create(MEDIA_TYPE_PNG, files_photo.get(i)));
        }
        // Checked after the parts are built; on no network the loading dialog is dismissed here
        // directly rather than through the handler.
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            Util.dismissLoadDialog();
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
            return;
        }
        MultipartBody formBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.service.example/appDevice/facePicture");
        requestBuilder.post(formBody);
        Request Request = requestBuilder.build();
        client.newCall(Request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                message = new Message();
                message.what = 3;
                message.obj = getString(R.string.request_failed);
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String str = response.body().string();
                LogUtils.e(TAG, "onResponse: str = " + str);
                FaceBase faceBase = DataPaser.json2Bean(str, FaceBase.class);
                if (faceBase == null) {
                    message = new Message();
                    message.what = 3;
                    message.obj = getString(R.string.request_failed);
                } else if (faceBase.getCode().equals("101")) {
                    // With a "101" code, VSUCCESS above zero selects the success text; zero or
                    // less selects the failure text.
                    if (faceBase.getData().getVSUCCESS() > 0) {
                        message = new Message();
                        message.what = 4;
                        message.obj = getString(R.string.registered_successfully);
                    } else {
                        message = new Message();
                        message.what = 4;
                        message.obj = getString(R.string.fail_register);
                    }
                } else {
                    message = new Message();
                    message.what = 4;
                    message.obj = faceBase.getMsg();
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Reassigned just before each send from either network callback.
     */
    Message message;

    //黑白原图
    public File convertToBlackWhite(Bitmap bitmap) {
        int width = bitmap.getWidth(); // 获取位图的宽
        int height = bitmap.getHeight(); // 获取位图的高
        int []pixels = new int[width * height]; // 通过位图的大小创建像素点数组
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for(int i = 0; i < height; i++) {
            for(int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey &  0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = new File((getCacheDir().getAbsolutePath() + "/image"), "/I_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            newBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.e(TAG, "convertToBlackWhite: file = " + file);
        return file;
    }

    /**
     * 获取旋转后的Bitmap，前置摄像头的图片还会先做水平镜像
     * @param bitmap    原始图片
     * @param degree    旋转角度
     * @return          最终的图片
     */
    public Bitmap getRotateBitmap(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        if (newId == 1) {   //前置摄像头拍出的图片是镜像的
            matrix.setScale(-1, 1); // 镜像水平翻转
            matrix.postTranslate(bitmap.getHeight(), 0);   //处理进行旋转时的位移
        }
        matrix.postRotate(degree); // 旋转angle度
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);// 生成新的bitmap
    }

    /**
     * Shows the loading dialog first; it is dismissed by handler codes 3 and 4 or by SubmitData's
     * own network check. The phone number from preferences is sent in the request and also hashed
     * into FKEY with the timestamp and secret. Only a reply with a data object leads to the
     * upload; otherwise its message or a generic failure text is shown.
     */
    public void initWedio() {
        //创建dialog
        Util.showLoadDialog(FaceActivity.this, getString(R.string.request_process));
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            Util.dismissLoadDialog();
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
            return;
        }
        RequestParams requestParams = new RequestParams("https://api.service.example/appDevice/faceUser");
        //获取手机号码
        String phoneNumber = App.sql.getString("phoneNumber", "");
        String time = System.currentTimeMillis() + "";
        requestParams.addBodyParameter("FKEY", MD5Util.md5(phoneNumber + time + Variable.SECRETKEY));
        requestParams.addBodyParameter("TIMESTAMP", time);
        requestParams.addBodyParameter("MOBILE", phoneNumber);
        requestParams.addBodyParameter("COMMUNITYID", "170");
        requestParams.addBodyParameter("LOCKID", "1036");
        requestParams.addBodyParameter("PLATE", Variable.PLATE);
        requestParams.setConnectTimeout(10000);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "OnResponse: result = " + result);
                if (result != null) {
                    FaceBase faceBase = DataPaser.json2Bean(result, FaceBase.class);
                    if (faceBase != null && faceBase.getData() != null)
                        SubmitData(faceBase.getData().getRID());    //将获取的userid传递给SubmitData函数中使用
                    else
                        handler.obtainMessage(3, faceBase == null ? getString(R.string.request_failed) : faceBase.getMsg()).sendToTarget();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.obtainMessage(3, getString(R.string.request_failed)).sendToTarget();
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                photograph.setVisibility(View.GONE);
                surfaceview.setVisibility(View.GONE);
                break;
            case R.id.submit:   //将相册的图片转换为File，并存储在本地，提交在服务器
                initWedio();
                break;
            case R.id.regis_back:
                this.finish();
                break;
            case R.id.btn_shutter:
                // The raw callback is null; only the shutter and JPEG callbacks are used, and
                // message 2 closes the panel one second later.
                CameraInterface.getInstance().getCameraDevice().takePicture(mShutterCallback, null, mJpegPictureCallback);//快门回调与异步回调
                handler.sendEmptyMessageDelayed(2, 1000);
                break;
            case R.id.btn_switch:
                switchCamera();
                break;
        }

    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (faces.length > 0) {
            LogUtils.e(TAG, "onFaceDetection: 有人了");
            if (isStart) {
                btn_shutter.setVisibility(View.VISIBLE);
                isStart = false;
                playMusicFromLocal(1);
            }
        } else {
            LogUtils.e(TAG, "onFaceDetection: 没有人脸");
        }
        faceview.setFaces(faces);
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        if (isSwitch) {
            newId = (CameraInterface.getInstance().getCameraId() + 1) % 2;  //切换摄像头
            CameraInterface.getInstance().doStopCamera();
            CameraInterface.getInstance().doOpenCamera(null, newId);
            CameraInterface.getInstance().doStartPreview(mHolder, 1.333f);
            handler.sendEmptyMessageDelayed(1, 1000);   //摄像头切换完才能进行人脸检测
        } else {
            LogUtils.e(TAG, "switchCamera: 请稍后再试");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onPause: 生命周期");
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResume: 生命周期");
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (Camera.getNumberOfCameras() == 2) {
            CameraInterface.getInstance().doOpenCamera(null, 1);    //开启前置摄像头
        } else if (Camera.getNumberOfCameras() == 1) {
            CameraInterface.getInstance().doOpenCamera(null, 0);    //开启后置摄像头
        } else {
            return;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraInterface.getInstance().doStartPreview(holder, 1.333f);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().doStopCamera();
        faceview.clearFaces();
    }

    /**
     * Mark 0 is the opening prompt and also sets isStart, 1 is the shot sound and 2 is the
     * positioning prompt. A new player is created on each call. Errors, including a player that
     * could not be created, are caught and logged, so a missing sound never interrupts the flow.
     */
    public void playMusicFromLocal(int mark) {  //0    播放关联播放(对准镜头，请勿遮挡镜头取景范围)
        try {
            if (mark == 1) {
                mp = MediaPlayer.create(this, R.raw.photograph);

            } else if (mark == 0) {
                isStart = true;
                mp = MediaPlayer.create(this, R.raw.face_face_camera);

            } else if (mark == 2) {
                mp = MediaPlayer.create(this, R.raw.setting_position);

            }
            mp.start();
        } catch (Exception e) {
            LogUtils.e("提示音", "playMusicFromLocal: " + e);
        }
    }

    //拍照相关
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {// 快门

        @Override
        public void onShutter() {
            LogUtils.i(TAG, "myShutterCallback:onShutter...");
        }
    };

    /**
     * onPictureTaken - jpeg
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtils.i(TAG, "myJpegCallback:onPictureTaken...");
            Bitmap b = null;
            if (null != data) {
                b = BitmapFactory.decodeByteArray(data, 0, data.length);// data是字节数据，将其解析成位图
                // 存储图片时必须重启预览，否则surfaceview界面会停滞在最后一张
                CameraInterface.getInstance().getCameraDevice().stopPreview();
                handler.sendEmptyMessageDelayed(2, 1000);
            }
            if (b != null) {
                LogUtils.e(TAG, "onPictureTaken: newId = " + newId);
                Bitmap rotateBitmap = getRotateBitmap(b, 90); //原图
                Bitmap compressedBitmap = CompressHelper.getDefault(FaceActivity.this).compressToBitmap(saveBitmaps(rotateBitmap));    //将原图进行压缩
                //保存拍照图片的方式2（原图 + 标准压缩）
                HashMap<String, Bitmap> map = new HashMap<>();
                map.put("itemImage", compressedBitmap);
                ImageList.add(map);
                simpleAdapter.notifyDataSetChanged();
            }
            // 再次进入预览
            CameraInterface.getInstance().getCameraDevice().startPreview();
        }
    };

    /**
     * 将 Bitmap 转换为 File 格式，并保存在缓存目录里
     * @param rotateBitmap    旋转后的 Bitmap 图像
     */
    public File saveBitmaps(Bitmap rotateBitmap) {
        String path = getCacheDir().getAbsolutePath() + "/image";
        dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdir(); //创建文件夹
        }
        File f = new File(path, "/V_" + System.currentTimeMillis() + ".jpg");
        if (f.exists()) {// 如果该文件已存在
            f.delete();// 删除该文件
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }
}
