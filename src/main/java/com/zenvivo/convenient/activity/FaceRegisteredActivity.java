/*
 * Registers a user's face in one of two ways: by photographing it on the phone and uploading the
 * pictures, or by activating face entry on a lock chosen from the local database. ImageList starts
 * with a camera placeholder at index 0, and captured photos are appended after it once they have
 * been rotated and compressed. The grid adapter and the single face preview both read from that
 * list. The camera flow runs through SurfaceView callbacks that open and preview the camera,
 * face-detection callbacks that reveal the shutter, and a JPEG callback that stores the photo.
 * Background results and delayed steps reach the UI through the numbered messages of handler,
 * which also re-enables the buttons each action disables.
 */
package com.zenvivo.convenient.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.adapter.FaceEquipment;
import com.zenvivo.convenient.activity.base.EnrollFaceBase;
import com.zenvivo.convenient.activity.base.FaceAdapterBase;
import com.zenvivo.convenient.activity.base.FaceBase;
import com.zenvivo.convenient.activity.face.FaceView;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.db.KeyCaseHelper;
import com.zenvivo.convenient.photo_compression.CompressHelper;
import com.zenvivo.convenient.utils.CustomDialog;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own listener for camera face detection, the preview surface, view clicks and lock
 * selection from FaceEquipment, so all of these callbacks share the fields below.
 */
public class FaceRegisteredActivity extends BaseActivity implements Camera.FaceDetectionListener, SurfaceHolder.Callback, View.OnClickListener, FaceEquipment.OnRelativeLayout {
    RadioButton mobile_phone_registered, equipment_registration;
    RelativeLayout face_interface;
    /**
     * Alias of the lock picked in the device list, set together with LOCKID by
     * setOnItemClickListener.
     */
    private String ALIAS = null;
    /**
     * onCreate, onResume and every reset put the camera icon placeholder back at index 0, and
     * captured photos follow from index 1. Each entry stores its bitmap under the key itemImage,
     * the same key the grid adapter maps to imageView1. A size of 2 therefore means exactly one
     * photo has been taken.
     */
    private List<HashMap<String, Bitmap>> ImageList = new ArrayList<>();
    View photograph;
    SurfaceView surfaceview;
    FaceView faceview;
    ImageButton btn_switch;
    ImageButton btn_shutter;
    TextView tv_sumbut;
    TextView face_registration_prompt;
    ListView the_equipment;
    GridView photograph_grid;
    /**
     * One client is shared by all instances and built once when the class loads, with 60-second
     * connect, read and write timeouts for the multipart photo upload. The lock activation request
     * uses a separate library call with its own 10-second connect timeout.
     */
    public static OkHttpClient client;
    private FaceEquipment adapter;
    TextView face_hint;
    SurfaceHolder mHolder;
    ImageView face_frame;
    RelativeLayout mDel;
    ImageView mFace;
    private MediaPlayer mp;
    ImageView mOpenPhotograph;
    LinearLayout mFaceTips;
    RelativeLayout mFaceImage;
    private ToastCommom toastCommom;
    private KeyCaseHelper keyCaseHelper;
    private List<FaceAdapterBase> list;
    /**
     * Set by playMusicFromLocal(0) when the camera view opens and cleared by the first face
     * detection, so the shutter is revealed and its prompt played once per camera session.
     */
    boolean isStart;
    /**
     * Set only by setOnItemClickListener, and reset to null whenever the device list is reopened;
     * networkRequest refuses to run while it is null.
     */
    private String LOCKID = null;
    String TAG = "FaceRegisteredActivity";
    SimpleAdapter simpleAdapter;
    /**
     * Camera id used for mirroring in getRotateBitmap. It starts at 1 and only switchCamera
     * changes it, to (current id + 1) % 2, so ids 0 and 1 toggle into each other.
     */
    int newId = 1;
    /**
     * Blocks camera switching until handler message 1 arrives, one second after the camera view
     * opens; Edit_touxiang sets it false and message 1 sets it true.
     */
    boolean isSwitch;
    /**
     * Cache folder last written by saveBitmaps. Handler case 4 empties it after a successful
     * registration; SubmitData calls saveBitmaps for every list entry before any request is sent,
     * so the field is set by then.
     */
    File dir;
    /**
     * Shared by SubmitData and its network callbacks; each send builds a fresh Message before
     * assigning it here, because a Message must not be sent twice.
     */
    Message message;
    /**
     * Index of the selected lock row, where -1 means none. onCreate stores this -1 as the
     * FACELOGON preference before any row is chosen.
     */
    private int position = -1;
    /**
     * Preference value read once in onCreate. Only the exact value "T" shows the phone capture
     * panel; any other value shows the not-open notice instead.
     */
    String facefromapp;
    /**
     * open_photograph needs both permission flags to be true before it starts the camera.
     * authorization sets both when all three permissions are already granted; otherwise
     * onRequestPermissionsResult sets them from the user's answer.
     */
    private boolean isLimitsAuthorityFile = false;
    private boolean isLimitsAuthorityCamera = false;
    TextView mNotOpen;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        client = builder.build();

    }

    /**
     * Walks the directory tree depth first and deletes regular files only, so folders stay in
     * place. Calling itself on a plain file returns at once, because listFiles returns null for a
     * non-directory. An exception around delete is ignored, and the file is then left behind.
     */
    private void deleteAllFiles(File file) {
        LogUtils.e(TAG, "deleteAllFiles: file = " + file);
        File[] files = file.listFiles();
        if (files != null) {
            for (File file1 : files) {
                if (file1.isDirectory()) {
                    deleteAllFiles(file1);
                } else if (file1.exists()) {
                    deleteAllFiles(file1);
                    try {
                        file1.delete();
                        LogUtils.e(TAG, "deleteAllFiles: 删除成功");
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Looks up every view used later and registers this activity as the click listener. It must
     * run after setContentView and before anything reads the view fields, which is why onCreate
     * calls it first.
     */
    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        equipment_registration = findViewById(R.id.equipment_registration);
        equipment_registration.setOnClickListener(this);
        mobile_phone_registered = findViewById(R.id.mobile_phone_registered);
        mobile_phone_registered.setOnClickListener(this);
        tv_sumbut = findViewById(R.id.tv_sumbut);
        tv_sumbut.setClickable(true);
        tv_sumbut.setOnClickListener(this);
        face_interface = findViewById(R.id.face_interface);
        face_registration_prompt = findViewById(R.id.face_registration_prompt);
        the_equipment = findViewById(R.id.the_equipment);
        photograph_grid = findViewById(R.id.photograph_grid);
        photograph = findViewById(R.id.photograph);
        surfaceview = findViewById(R.id.surfaceview);
        faceview = findViewById(R.id.faceview);
        btn_switch = findViewById(R.id.btn_switch);
        btn_switch.setOnClickListener(this);
        btn_shutter = findViewById(R.id.btn_shutter);
        btn_shutter.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        face_hint = findViewById(R.id.face_hint);
        face_frame = findViewById(R.id.face_frame);
        mFaceImage = findViewById(R.id.face_image);
        mOpenPhotograph = findViewById(R.id.open_photograph);
        mOpenPhotograph.setOnClickListener(this);
        mDel = findViewById(R.id.del);
        mDel.setOnClickListener(this);
        mFaceTips = findViewById(R.id.face_tips);
        mFace = findViewById(R.id.face);
        mFace.setOnClickListener(this);
        mNotOpen = findViewById(R.id.not_open);

    }

    /**
     * Builds the device list from every row returned by keyCaseHelper.findAll. It keeps only rows
     * whose STATE column is exactly "T" and copies their ALIAS, LOCKNAME and LOCKID. The list
     * field is replaced on each call and the cursor is closed before returning. Example: three
     * rows with states T, F, T produce a list of two locks in cursor order.
     */
    private List<FaceAdapterBase> initWebio() {
        LogUtils.e(TAG, "initWebio: ");
        Cursor cursor = keyCaseHelper.findAll();
        list = new ArrayList<>();
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            if (cursor.moveToPosition(i)) {
                FaceAdapterBase base = new FaceAdapterBase();
                String state = cursor.getString(cursor.getColumnIndex("STATE"));
                if (state.equals("T")) {
                    base.setALIAS(cursor.getString(cursor.getColumnIndex("ALIAS")));
                    base.setLOCKNAME(cursor.getString(cursor.getColumnIndex("LOCKNAME")));
                    base.setLOCKID(cursor.getString(cursor.getColumnIndex("LOCKID")));
                    list.add(base);
                }
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Activates the face on the lock selected in the list. LOCKID stays null until
     * setOnItemClickListener runs, so without a selection the call stops early and the submit
     * and mode buttons are enabled again.
     */
    private void networkRequest() {
        if (LOCKID == null) {
            toastCommom.ToastShow(this, null, getString(R.string.please_select_equipment));
            tv_sumbut.setClickable(true);
            equipment_registration.setClickable(true);
            mobile_phone_registered.setClickable(true);
            return;
        }
        // The dialog is dismissed in onSuccess and again in onFinished, so it closes on success,
        // error and cancel alike.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.asking_for));
        progressDialog.show();
        String roomrid = PrefrenceUtils.getStringUser("ROOMRID", getApplicationContext());
        String apiaddress = "https://api.facehome.example/appMobile/activateFace";
        RequestParams request = new RequestParams(apiaddress);
        Log.e(TAG, "networkRequest: roomrid = " + roomrid + "\tLOCKID = " + LOCKID);
        // The request is signed by hashing room id, the millisecond timestamp and the shared
        // secret constant with MD5. The TIMESTAMP field carries the same string that was hashed,
        // so the two must come from this one time value. Changing the concatenation order changes
        // the key.
        String time = System.currentTimeMillis() + "";
        String key = MD5Util.md5(roomrid + time + Variable.SECRETKEY);
        request.addBodyParameter("TIMESTAMP", time);
        request.addBodyParameter("FKEY", key);
        request.addBodyParameter("RID", roomrid);
        request.addBodyParameter("LOCKID", LOCKID);
        request.setConnectTimeout(10000);
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.e(TAG, "onSuccess: ****** = " + s);
                FaceBase base = DataPaser.json2Bean(s, FaceBase.class);
                progressDialog.dismiss();
                // Code "101" shows a wait dialog for ten seconds. The timer's first run dismisses
                // that dialog and cancels the timer, so the ten-second repeat period never fires a
                // second time. Any other code shows the server's message as a toast.
                if (base.getCode().equals("101")) {
                    Util.showLoadDialog(FaceRegisteredActivity.this, getString(R.string.please_later));
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            Util.dismissLoadDialog();
                            timer.cancel();
                        }
                    }, 10000, 10000);
                } else {
                    toastCommom.ToastShow(FaceRegisteredActivity.this, null, base.getMsg());
                }
                // The submit button is re-enabled on every callback path, and the mode buttons in
                // onFinished, so a failed or cancelled request never leaves them locked.
                tv_sumbut.setClickable(true);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtils.e(TAG, "onError: ex = " + throwable);
                tv_sumbut.setClickable(true);
            }

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                tv_sumbut.setClickable(true);
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
                tv_sumbut.setClickable(true);
                equipment_registration.setClickable(true);
                mobile_phone_registered.setClickable(true);
            }
        });
    }

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Uploads captured photos for phone registration. It signs USERID plus a millisecond timestamp
     * with MD5 and the secret constant, then writes every list entry to a cache file through
     * saveBitmaps. It stops with message 3 when only the placeholder exists. Otherwise it adds one
     * FILE part per photo, checks connectivity and posts the multipart form on the shared client.
     * Both callbacks report through message 4, because they run off the main thread.
     */
    public void SubmitData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("人脸注册中，请稍后...");
        progressDialog.show();
        String mobile = PrefrenceUtils.getStringUser("MOBILE", this);
        String userid = PrefrenceUtils.getStringUser("USERID", this);
        String time = System.currentTimeMillis() + "";
        String key = MD5Util.md5(userid + time + Variable.SECRETKEY);
        String uploadAddress = "https://api.facehome.example/appMobile/registerFace";
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("FKEY", key);
        builder.addFormDataPart("TIMESTAMP", time);
        builder.addFormDataPart("USERID", userid);
        builder.addFormDataPart("MOBILE", mobile);
        LogUtils.e(TAG, "SubmitData: key = " + key + "\ntime = " + time + "\nmobile = " + mobile + "\nuserid = " + userid);
        List<File> files = new ArrayList<>();
        for (HashMap<String, Bitmap> map : ImageList) {
            Log.e(TAG, "SubmitData: " + saveBitmaps(map.get("itemImage")));
            files.add(saveBitmaps(map.get("itemImage")));
        }
        // With only the placeholder in ImageList, files holds one entry and nothing would be
        // uploaded. This branch re-enables the three buttons itself, because message 3 returns
        // before the handler's re-enable block.
        if (files.size() < 2) {
            message = new Message();
            message.what = 3;
            message.obj = "请添加图片";
            handler.sendMessage(message);
            progressDialog.dismiss();
            tv_sumbut.setClickable(true);
            equipment_registration.setClickable(true);
            mobile_phone_registered.setClickable(true);
            return;
        }
        // index 0 is the camera placeholder, only the captured photos are uploaded
        for (int i = 1; i < files.size(); i++) {
            // Example: with one photo taken, ImageList and files both hold 2 entries, so the loop
            // runs for i = 1 only and adds one FILE part.
            builder.addFormDataPart("FILE", String.valueOf(files.get(i)), RequestBody.create(MEDIA_TYPE_PNG, files.get(i)));
        }
        // Connectivity is checked only after the parts are built. When offline, a toast is shown
        // and the buttons are re-enabled without sending any request.
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
            progressDialog.dismiss();
            tv_sumbut.setClickable(true);
            equipment_registration.setClickable(true);
            mobile_phone_registered.setClickable(true);
            return;
        }
        MultipartBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(uploadAddress);
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            // Failure posts the request-failed text. That text is not the success string, so
            // handler case 4 opens the retry dialog.
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                progressDialog.dismiss();
                message = new Message();
                message.what = 4;
                message.obj = getString(R.string.request_failed);
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                progressDialog.dismiss();
                // A response body can be read only once, so it is kept in str for both logging and
                // parsing. The server's msg text goes to case 4, which treats only the exact
                // success string as success, whatever the code field holds.
                String str = response.body().string();
                LogUtils.e(TAG, "onResponse: str = " + str);
                EnrollFaceBase baseBean = DataPaser.json2Bean(str, EnrollFaceBase.class);
                Log.e(TAG, "onResponse: faceBean = " + baseBean.getCode());
                message = new Message();
                message.what = 4;
                message.obj = baseBean.getMsg();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Ties the permission answer to onRequestPermissionsResult, which ignores any other request
     * code.
     */
    private static final int REQUEST_PERMISSION_CODE = 7;

    /**
     * If storage write, camera and storage read are all granted, both flags are set at once.
     * Otherwise the three permissions are requested together, and the flags stay false until the
     * answer arrives.
     */
    public void authorization() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            isLimitsAuthorityCamera = true;
            isLimitsAuthorityFile = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // The file flag follows WRITE_EXTERNAL_STORAGE and the camera flag CAMERA, the first and
                // second entries requested in authorization().
                isLimitsAuthorityFile = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                isLimitsAuthorityCamera = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    /**
     * 处理拍照、提交结果等界面更新
     */
    Handler handler = new Handler() {
        // Message codes: 1 starts face detection and allows switching; 2 returns from the camera
        // to the form after a capture; 3 shows a toast; 4 handles the registration result; 5 and 6
        // reveal the shutter or the hint with a voice prompt; 7 closes the camera view. Only cases
        // 2 and 4 break out of the switch, so only they reach the re-enabling of all buttons at
        // the end. Every other case returns first.
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isSwitch = true;
                    startGoogleFaceDetect();
                    return;
                case 2:
                    face_interface.setVisibility(View.VISIBLE);
                    photograph.setVisibility(View.GONE);
                    surfaceview.setVisibility(View.GONE);
                    faceview.setVisibility(View.GONE);
                    simpleAdapter.notifyDataSetChanged();
                    // Exactly two entries means the placeholder plus one photo, so the photo at
                    // index 1 is shown in the large face view along with its delete button. With
                    // more photos, the preview is not updated.
                    if (ImageList.size() == 2) {
                        mOpenPhotograph.setVisibility(View.GONE);
                        mFace.setVisibility(View.VISIBLE);
                        mFace.setImageBitmap(ImageList.get(1).get("itemImage"));
                        mDel.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    Util.dismissLoadDialog();
                    ToastCommom.createToastConfig().ToastShow(FaceRegisteredActivity.this, null, msg.obj.toString());
                    return;
                case 4:
                    Util.dismissLoadDialog();
                    // Success is recognised only by the exact server message text. On success the
                    // list goes back to a lone placeholder, the preview resets and the cached JPEG
                    // files in dir are deleted. Any other text, including the request-failed
                    // string, opens the retry dialog.
                    if ("人脸注册成功".equals(msg.obj.toString())) {
                        ImageList.clear();
                        Bitmap btapp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);
                        HashMap<String, Bitmap> map1 = new HashMap<>();
                        map1.put("itemImage", btapp);
                        ImageList.add(map1);
                        simpleAdapter.notifyDataSetChanged();
                        mOpenPhotograph.setVisibility(View.VISIBLE);
                        mFace.setVisibility(View.GONE);
                        mDel.setVisibility(View.GONE);
                        deleteAllFiles(dir);
                        ToastCommom.createToastConfig().ToastShow(FaceRegisteredActivity.this, null, msg.obj.toString());
                    } else {
                        dialog(msg.obj.toString());
                    }
                    break;
                case 5:
                    btn_shutter.setVisibility(View.VISIBLE);
                    playMusicFromLocal(1);
                    return;
                case 6:
                    face_hint.setVisibility(View.VISIBLE);
                    playMusicFromLocal(2);
                    return;
                case 7:
                    photograph.setVisibility(View.GONE);
                    surfaceview.setVisibility(View.GONE);
                    face_interface.setVisibility(View.VISIBLE);
                    return;
                default:
                    return;
            }
            // Reached only from cases 2 and 4, and unlocks every control that capture, submit or
            // delete had disabled.
            btn_shutter.setClickable(true);
            tv_sumbut.setClickable(true);
            mFace.setClickable(true);
            mDel.setClickable(true);
            mOpenPhotograph.setClickable(true);
            equipment_registration.setClickable(true);
            mobile_phone_registered.setClickable(true);
        }
    };

    /**
     * Opens the capture view. It plays the face-the-camera prompt, which arms isStart, blocks
     * switching and schedules message 1 a second later to start face detection. On API levels 21
     * and 22 it also schedules the hint at 2 s and the shutter at 5 s, so there the shutter
     * appears by timer as well as through detection.
     */
    public void Edit_touxiang() {
        playMusicFromLocal(0);
        isSwitch = false;
        photograph.setVisibility(View.VISIBLE);
        surfaceview.setVisibility(View.VISIBLE);
        face_interface.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(1, 1000);
        int APILevel = Build.VERSION.SDK_INT;
        if (APILevel == 21 || APILevel == 22) {
            LogUtils.e(TAG, "Edit_touxiang: android 5.0 到 6.0");
            handler.sendEmptyMessageDelayed(6, 2000);
            handler.sendEmptyMessageDelayed(5, 5000);
        }
    }

    /**
     * Called by FaceEquipment when a lock row is tapped. It records the row index, alias and lock
     * id used by networkRequest and saves the index as text under FACELOGON; tapping the third row
     * saves "2". It then redraws the list with that row marked.
     */
    @Override
    public void setOnItemClickListener(int position, String all, String lockid) {
        this.position = position;
        ALIAS = all;
        LOCKID = lockid;
        PrefrenceUtils.saveUser("FACELOGON", position + "", this);
        adapter.setItemID(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters here: initView must fill the view fields before the adapter and surface holder
     * are set up, and keyCaseHelper must be fetched before initWebio queries it. The surface
     * callback registered here drives camera open, preview and release. onResume replaces the
     * placeholder added here, and the permission check runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_registered);
        initView();
        facefromapp = PrefrenceUtils.getStringUser("FACEFROMAPP", this);
        PrefrenceUtils.saveUser("FACELOGON", position + "", FaceRegisteredActivity.this);
        keyCaseHelper = App.getKeyCaseHelper();
        toastCommom = ToastCommom.createToastConfig();
        adapter = new FaceEquipment(initWebio(), this);
        adapter.setClickOnTheEvent(this);
        the_equipment.setAdapter(adapter);
        mHolder = surfaceview.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);
        Bitmap btapp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);
        HashMap<String, Bitmap> map = new HashMap<>();
        map.put("itemImage", btapp);
        ImageList.add(map);
        authorization();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions are reported only when the stored privacy preference is true. onPause
        // applies the same check, so the start and end calls stay paired.
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
        if (facefromapp.equals("T")) {
            mNotOpen.setVisibility(View.GONE);
            mFaceImage.setVisibility(View.VISIBLE);
        } else {
            mNotOpen.setVisibility(View.VISIBLE);
            mFaceImage.setVisibility(View.GONE);
        }
        Log.e(TAG, "initView: 是否启用手机人脸注册 facefromapp = " + facefromapp);
        mobile_phone_registered.setVisibility(View.VISIBLE);
        mobile_phone_registered.setChecked(true);
        equipment_registration.setChecked(false);
        the_equipment.setVisibility(View.GONE);
        photograph_grid.setVisibility(View.GONE);
        face_registration_prompt.setText(getString(R.string.mobile_phone_registered_content));
        // Each resume discards any captured photos and rebuilds the grid adapter around a fresh
        // placeholder, so returning to this screen always starts with no photos.
        ImageList.clear();
        Bitmap btapp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);
        HashMap<String, Bitmap> map = new HashMap<>();
        map.put("itemImage", btapp);
        ImageList.add(map);
        simpleAdapter = new SimpleAdapter(this, ImageList,
                R.layout.griditem_addpic,
                new String[]{"itemImage"},
                new int[]{R.id.imageView1});
        // The binder puts Bitmap values straight into the ImageView; returning false for any other
        // data lets SimpleAdapter apply its default binding.
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View v, Object data, String textRepresentation) {
                if (v instanceof ImageView && data instanceof Bitmap) {
                    ImageView mIvImage = (ImageView) v;
                    mIvImage.setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });
        photograph_grid.setAdapter(simpleAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back://返回
                finish();
                break;
            case R.id.equipment_registration://选择设备
                // Switching to device mode disables the phone capture controls and hides the photo
                // panels. It clears LOCKID, so a lock chosen earlier must be chosen again, and
                // reloads the lock list from the database.
                tv_sumbut.setClickable(true);
                mOpenPhotograph.setClickable(false);
                mFace.setClickable(false);
                mDel.setClickable(false);
                the_equipment.setVisibility(View.VISIBLE);
                photograph_grid.setVisibility(View.GONE);
                mFaceImage.setVisibility(View.GONE);
                mFaceTips.setVisibility(View.GONE);
                mNotOpen.setVisibility(View.GONE);
                mFaceImage.setVisibility(View.GONE);
                face_registration_prompt.setText(getString(R.string.mobile_phone_registered_content));
                LOCKID = null;
                adapter = new FaceEquipment(initWebio(), this);
                adapter.setClickOnTheEvent(FaceRegisteredActivity.this);
                the_equipment.setAdapter(adapter);
                break;
            case R.id.mobile_phone_registered://选择添加图片
                // Phone mode re-applies the facefromapp check and re-enables the capture controls.
                // It resets ImageList to the placeholder with a new grid adapter, dropping any
                // photo taken before.
                if (facefromapp.equals("T")) {
                    mNotOpen.setVisibility(View.GONE);
                    mFaceImage.setVisibility(View.VISIBLE);
                } else {
                    mNotOpen.setVisibility(View.VISIBLE);
                    mFaceImage.setVisibility(View.GONE);
                }
                tv_sumbut.setClickable(true);
                mOpenPhotograph.setClickable(true);
                mFace.setClickable(true);
                mDel.setClickable(true);
                the_equipment.setVisibility(View.GONE);
                photograph_grid.setVisibility(View.GONE);
                mFaceTips.setVisibility(View.VISIBLE);
                mOpenPhotograph.setVisibility(View.VISIBLE);
                mFace.setVisibility(View.GONE);
                mDel.setVisibility(View.GONE);
                face_registration_prompt.setText(getString(R.string.mobile_phone_registered_content));
                ImageList.clear();
                Bitmap btapp1 = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);
                HashMap<String, Bitmap> map1 = new HashMap<>();
                map1.put("itemImage", btapp1);
                ImageList.add(map1);
                simpleAdapter = new SimpleAdapter(this, ImageList,
                        R.layout.griditem_addpic,
                        new String[]{"itemImage"},
                        new int[]{R.id.imageView1});
                simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View v, Object data, String textRepresentation) {
                        if (v instanceof ImageView && data instanceof Bitmap) {
                            ImageView mIvImage = (ImageView) v;
                            mIvImage.setImageBitmap((Bitmap) data);
                            return true;
                        }
                        return false;
                    }
                });
                photograph_grid.setAdapter(simpleAdapter);
                break;
            case R.id.tv_sumbut://提交/确定
                Log.d(TAG, "onClick: .............");
                equipment_registration.setClickable(false);
                mobile_phone_registered.setClickable(false);
                tv_sumbut.setClickable(false);
                mFace.setClickable(false);
                mDel.setClickable(false);
                // The submit route is chosen by which panel is visible: the device list goes to
                // networkRequest, and the photo grid or face image goes to SubmitData. The buttons
                // disabled just above are re-enabled by each route, or here when neither is shown.
                if (the_equipment.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "onClick: 11111111111");
                    networkRequest();
                } else if (photograph_grid.getVisibility() == View.VISIBLE || mFaceImage.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "onClick: 222222222");
                    SubmitData();
                } else {
                    equipment_registration.setClickable(true);
                    mobile_phone_registered.setClickable(true);
                    tv_sumbut.setClickable(true);
                }
                break;
            case R.id.btn_switch://切换摄像头
                switchCamera();
                break;
            case R.id.btn_shutter://拍照
                // The mode buttons and shutter stay disabled until handler message 2, sent from
                // mJpegPictureCallback, reaches the re-enable block.
                equipment_registration.setClickable(false);
                mobile_phone_registered.setClickable(false);
                btn_shutter.setClickable(false);
                // 拍照，图片在 mJpegPictureCallback 中返回
                CameraInterface.getInstance().getCameraDevice().takePicture(mShutterCallback, null, mJpegPictureCallback);
                break;
            case R.id.del:
                tv_sumbut.setClickable(false);
                mFace.setClickable(false);
                mDel.setClickable(false);
                // Index 1 is the first captured photo, the one shown in mFace, so the placeholder
                // at 0 is never removed this way.
                int position = 1;
                DeleteDialog(position);
                break;
            case R.id.btn_delete: {//关闭拍照界面并重置图片列表
                // Closes the camera without taking a picture. It resets ImageList and the grid
                // adapter to a lone placeholder, then re-enables all controls.
                tv_sumbut.setClickable(true);
                photograph.setVisibility(View.GONE);
                surfaceview.setVisibility(View.GONE);
                face_interface.setVisibility(View.VISIBLE);
                mFaceImage.setVisibility(View.VISIBLE);
                mFaceTips.setVisibility(View.VISIBLE);
                mOpenPhotograph.setVisibility(View.VISIBLE);
                mFace.setVisibility(View.GONE);
                mDel.setVisibility(View.GONE);
                face_registration_prompt.setText(getString(R.string.mobile_phone_registered_content));
                ImageList.clear();
                Bitmap btapp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera);
                HashMap<String, Bitmap> map = new HashMap<>();
                map.put("itemImage", btapp);
                ImageList.add(map);
                simpleAdapter = new SimpleAdapter(this, ImageList,
                        R.layout.griditem_addpic,
                        new String[]{"itemImage"},
                        new int[]{R.id.imageView1});
                simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View v, Object data, String textRepresentation) {
                        if (v instanceof ImageView && data instanceof Bitmap) {
                            ImageView mIvImage = (ImageView) v;
                            mIvImage.setImageBitmap((Bitmap) data);
                            return true;
                        }
                        return false;
                    }
                });
                photograph_grid.setAdapter(simpleAdapter);
                tv_sumbut.setClickable(true);
                mOpenPhotograph.setClickable(true);
                equipment_registration.setClickable(true);
                mobile_phone_registered.setClickable(true);
                break;
            }
            case R.id.open_photograph:
                // The first branch needs both flags. The second runs when only the camera
                // permission is missing. The third can only mean the camera is granted and storage
                // is not, and the last means both are missing.
                if (isLimitsAuthorityCamera && isLimitsAuthorityFile) {
                    equipment_registration.setClickable(false);
                    mobile_phone_registered.setClickable(false);
                    tv_sumbut.setClickable(false);
                    mOpenPhotograph.setClickable(false);
                    mOpenPhotograph.setVisibility(View.GONE);
                    mFace.setVisibility(View.VISIBLE);
                    Edit_touxiang();
                } else if (!isLimitsAuthorityCamera && isLimitsAuthorityFile) {
                    toastCommom.ToastShow(this, null, "因您禁用了摄像头权限\n此功能已禁用");
                } else if (isLimitsAuthorityCamera) {
                    toastCommom.ToastShow(this, null, "因您禁用了文件读写权限\n此功能已禁用");
                } else {
                    toastCommom.ToastShow(this, null, "因您禁用了摄像头权限\n文件读写权限\n此功能已禁用");
                }
                break;
            case R.id.face:
                // Tapping the preview only locks the mode buttons. Handler cases 2 and 4, or
                // closing the camera view, unlock them again.
                equipment_registration.setClickable(false);
                mobile_phone_registered.setClickable(false);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before removing the entry at position from ImageList. Confirm removes
     * it and restores the open-camera button. Cancel only re-enables submit, preview and delete,
     * which the del click had disabled.
     */
    protected void DeleteDialog(final int position) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(FaceRegisteredActivity.this);
        builder.setTitle(getString(R.string.hint));
        builder.setMessage(getString(R.string.sure_remove));
        builder.setPositiveButton(getString(R.string.pickerview_submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ImageList.remove(position);
                simpleAdapter.notifyDataSetChanged();
                mOpenPhotograph.setVisibility(View.VISIBLE);
                mFace.setVisibility(View.GONE);
                mDel.setVisibility(View.GONE);
                tv_sumbut.setClickable(true);
                mFace.setClickable(true);
                mDel.setClickable(true);
            }
        });
        builder.setNegativeButton(getString(R.string.pickerview_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tv_sumbut.setClickable(true);
                mFace.setClickable(true);
                mDel.setClickable(true);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows a failed registration message. Retry reopens the camera at once and drops the old
     * photo at index 1 if there is one, so the next capture becomes the only photo. Cancel just
     * closes the dialog and leaves the photo in place.
     */
    protected void dialog(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getString(R.string.hint));
        builder.setMessage(msg);
        builder.setPositiveButton("重新录入", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mOpenPhotograph.setVisibility(View.GONE);
                mFace.setVisibility(View.VISIBLE);
                Edit_touxiang();
                if (ImageList.size() >= 2) {
                    ImageList.remove(1);
                }

            }
        });
        builder.setNegativeButton(getString(R.string.pickerview_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        if (!builder.create().isShowing()) {
            builder.create().show();
        }
    }


    /**
     * Writes the bitmap as JPEG at quality 100 into cache/image, creating the folder if needed,
     * and records the folder in dir. The file name is built from the current millisecond; an
     * existing file with that name is deleted first and rewritten. A write error is only printed,
     * and the File is returned either way.
     */
    public File saveBitmaps(Bitmap b) {
        String path = getCacheDir().getAbsolutePath() + "/image";
        dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        File dirPic = new File(path, "/V_" + System.currentTimeMillis() + ".jpg");
        if (dirPic.exists()) {
            dirPic.delete();
        }
        try {
            FileOutputStream fOut = new FileOutputStream(dirPic);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dirPic;
    }

    //启动谷歌人脸识别
    private void startGoogleFaceDetect() {
        // Starts the camera's built-in face detection only when the parameters report support for
        // at least one face, clearing and showing faceview first. Any exception is caught and
        // ignored, so the capture view stays usable without detection.
        try {
            Camera.Parameters params = CameraInterface.getInstance().getCameraParams();
            if (params.getMaxNumDetectedFaces() > 0) {
                if (faceview != null) {
                    faceview.clearFaces();
                    faceview.setVisibility(View.VISIBLE);
                }
                CameraInterface.getInstance().getCameraDevice().setFaceDetectionListener(this);
                CameraInterface.getInstance().getCameraDevice().startFaceDetection();
            }
        } catch (Exception ex) {
        }

    }

    /**
     * 切换前后置摄像头
     */
    private void switchCamera() {
        // Does nothing until isSwitch is true. Otherwise it stops the current camera, opens the
        // other id and restarts the preview on the same holder. It then schedules message 1, so
        // face detection restarts on the new camera one second later. Example: current id 1 gives
        // newId 0.
        if (isSwitch) {
            int cameraId = CameraInterface.getInstance().getCameraId();
            newId = (cameraId + 1) % 2;
            CameraInterface.getInstance().doStopCamera();
            CameraInterface.getInstance().doOpenCamera(null, newId);
            CameraInterface.getInstance().doStartPreview(mHolder, 1.333f);
            handler.sendEmptyMessageDelayed(1, 1000);

        } else {
            LogUtils.e(TAG, "switchCamera: 请稍后再试");
        }
    }

    /**
     * Receives the JPEG bytes from takePicture. The photo is rotated by 90 degrees, mirrored for
     * camera 1, saved to cache and read back through CompressHelper as a smaller bitmap before it
     * joins ImageList. Preview is stopped while the capture is handled and started again at the
     * end. Message 2, sent a second later, swaps the camera view for the form.
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtils.i(TAG, "myJpegCallback:onPictureTaken...");
            Bitmap b = null;
            if (data != null) {
                b = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
                // 停止预览
                CameraInterface.getInstance().getCameraDevice().stopPreview();
                handler.sendEmptyMessageDelayed(2, 1000);

            }
            //旋转、压缩后加入图片列表
            if (b != null) {
                LogUtils.e(TAG, "onPictureTaken: newId = " + newId);
                Bitmap rotaBitmap = getRotateBitmap(b, 90.0f);
                Bitmap smallBitmap = CompressHelper.getDefault(FaceRegisteredActivity.this).compressToBitmap(saveBitmaps(rotaBitmap));

                HashMap<String, Bitmap> map = new HashMap<>();
                map.put("itemImage", smallBitmap);
                ImageList.add(map);
                simpleAdapter.notifyDataSetChanged();
                handler.sendEmptyMessageDelayed(2, 1000);
            }
            //再次进入预览
            CameraInterface.getInstance().getCameraDevice().startPreview();
        }
    };

    /* 获得经过处理过后的图片 */
    public Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
        // For camera 1 the matrix first flips horizontally and shifts by the height, and the
        // rotation is applied after that. With 90 degrees, a 640x480 frame comes out 480x640.
        // Filtering is off, so pixels are mapped without smoothing.
        Matrix matrix = new Matrix();

        if (newId == 1) { // 前置镜头需要水平镜像
            matrix.setScale(-1, 1);
            matrix.postTranslate(b.getHeight(), 0);
        }
        matrix.postRotate(rotateDegree);
        Bitmap rotaBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                b.getHeight(), matrix, false);
        return rotaBitmap;
    }

    /**
     * Runs at the moment of capture and pauses its thread for one second before returning; an
     * interrupt only prints the stack trace.
     */
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            LogUtils.i(TAG, "myShutterCallback:onShutter...");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Ends the analytics session under the same privacy check as onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }

    /**
     * Picks a raw prompt by code: 0 is the face-camera prompt and also arms isStart, 1 the
     * photograph prompt, 2 the position prompt. Any other code restarts whatever player mp already
     * holds. If mp is null, or create returns null, the exception from start is caught and only
     * logged. Each valid call creates a new player and keeps only the latest one in mp.
     */
    public void playMusicFromLocal(int position) {
        try {
            if (position == 1) {
                mp = MediaPlayer.create(this, R.raw.photograph);
            } else if (position == 0) {
                isStart = true;
                mp = MediaPlayer.create(this, R.raw.face_face_camera);
            } else if (position == 2) {
                mp = MediaPlayer.create(this, R.raw.setting_position);
            }
            mp.start();
        } catch (Exception e) {
            LogUtils.e("提示音", "playMusicFromLocal: " + e);
        }
    }

    /**
     * Starts or restarts the preview on every size or format change, using the same 1.333f value
     * as switchCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        CameraInterface.getInstance().doStartPreview(holder, 1.333f);
    }

    /**
     * Opens the front camera when the device has exactly two cameras, the back camera when it has
     * one, and none otherwise. The front id is 1, matching newId's starting value, so mirroring
     * applies from the first capture.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (Camera.getNumberOfCameras() == 2) {
            CameraInterface.getInstance().doOpenCamera(null, Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else if (Camera.getNumberOfCameras() == 1) {
            CameraInterface.getInstance().doOpenCamera(null, Camera.CameraInfo.CAMERA_FACING_BACK);
        } else {
            return;
        }
    }

    /**
     * Releases the camera and clears drawn face boxes whenever the surface goes away;
     * surfaceCreated reopens the camera when the surface returns.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraInterface.getInstance().doStopCamera();
        faceview.clearFaces();
    }

    /**
     * Called by the camera with each detection result. The first non-empty result after the camera
     * view opens shows the shutter and plays the photograph prompt, and isStart is cleared right
     * after so this happens once. Every result, empty ones included, is passed to faceview for
     * drawing.
     */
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
}
