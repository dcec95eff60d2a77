/*
 * Shows the signed-in user's stored profile fields and avatar, and lets the user replace the
 * avatar by shooting in an in-page camera preview or by picking a gallery image. Both paths end
 * the same way: the bitmap is written as a JPEG into an image folder under the cache directory,
 * shrunk by CompressHelper and passed to initWedio, which posts it as a signed request. When the
 * server answers code "101", the new picture is shown and the returned path is stored under PHOTO.
 * Permission flags gate the dialog choices, and newId tracks the active camera so front-lens shots
 * can be mirrored.
 */
package com.zenvivo.convenient.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.MemberInfoModel;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.photo_compression.CompressHelper;
import com.zenvivo.convenient.utils.CircleImageView;
import com.zenvivo.convenient.utils.CustomDialog1;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.camera.CameraInterface;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户基础信息管理
 **/
public class BasicInformationActivity extends BaseActivity implements OnClickListener, SurfaceHolder.Callback {
    private static final String TAG = "BasicInformation";
    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry this
     * code.
     */
    private final int CHOOSE_PICTURE = 1;
    LinearLayout interface_layout;
    ImageButton btn_shutter;
    View photograph;
    SurfaceView surfaceview;
    SurfaceHolder mHolder;
    /**
     * Both flags start false and become true only in authorization (when everything is already
     * granted) or in the permission callback.
     */
    private boolean isLimitsAuthorityFile = false;
    private boolean isLimitsAuthorityCamera = false;
    private CircleImageView image_circle;
    private TextView phone_number, phone_number_tv;
    private TextView name;
    private TextView identity_card;
    private TextView certificate_type;
    private ToastCommom toastCommom;
    /**
     * Holds the last compressed avatar so the upload callback can show it once the server accepts
     * it.
     */
    Bitmap smallBitmap;
    /**
     * Only logs; passing it to takePicture is what lets the device play its shutter feedback.
     */
    ShutterCallback mShutterCallback = new ShutterCallback() {
        @Override
        public void onShutter() {
            LogUtils.i(TAG,"myShutterCallback:onShutter...");
        }
    };
    PictureCallback mJpegPictureCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            LogUtils.i(TAG,"myJpegCallback:onPictureTaken...");
            // If data is null, b stays null and only the failure log runs, but startPreview at the
            // end is still called.
            Bitmap b = null;
            if(null != data){
                LogUtils.e(TAG, "onPictureTaken: data = "+data);
                b = BitmapFactory.decodeByteArray(data, 0, data.length);//data是字节数据，将其解析成位图
                // Preview is stopped before the slow rotate, save and compress steps, and
                // restarted at the end of this callback so the user can shoot again.
                CameraInterface.getInstance().getCameraDevice().stopPreview();
            }
            if(null != b){
                LogUtils.e(TAG, "onPictureTaken: b = "+b);
                // The 90-degree turn swaps the sides, e.g. a 640x480 frame becomes 480x640;
                // getRotateBitmap also mirrors it first when newId marks the front lens.
                Bitmap rotatingImage=getRotateBitmap(b, 90.0f);//将Bitmap旋转90度
                // saveBitmaps writes the rotated frame to a cache file, and CompressHelper reads
                // that file back as a smaller bitmap.
                smallBitmap = CompressHelper.getDefault(BasicInformationActivity.this).compressToBitmap(saveBitmaps(rotatingImage));
                initWedio(smallBitmap);//上传头像
            }else {
                LogUtils.e(TAG, "onPictureTaken: b = null");
            }

            CameraInterface.getInstance().getCameraDevice().startPreview();
        }
    };
    private MemberInfoModel memberInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toastCommom = ToastCommom.createToastConfig();
        setContentView(R.layout.activity_basic_information);
        initView();
        // The holder is wired after initView so surfaceview is already bound; adding this activity
        // as its callback makes the surface methods below drive the camera lifecycle.
        mHolder = surfaceview.getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);
        // Permissions are checked at creation so the flags are set before the user can open the
        // avatar dialog.
        authorization();//请求权限
    }

    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.image_circle_rl).setOnClickListener(this);
        image_circle = findViewById(R.id.image_circle);
        phone_number = findViewById(R.id.phone_number);
        phone_number_tv = findViewById(R.id.phone_number_tv);
        name = findViewById(R.id.name);
        identity_card = findViewById(R.id.identity_card);
        certificate_type = findViewById(R.id.certificate_type);
        interface_layout = findViewById(R.id.interface_layout);
        photograph = findViewById(R.id.photograph);
        surfaceview = findViewById(R.id.surfaceview);
        findViewById(R.id.btn_switch).setOnClickListener(this);
        btn_shutter = findViewById(R.id.btn_shutter);
        // The shutter is forced visible here; the whole camera panel is shown or hidden later
        // through photograph and surfaceview.
        btn_shutter.setVisibility(View.VISIBLE);
        btn_shutter.setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.change_information).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics are reported only when the "privacy" preference is true; onPause uses the same
        // check so every resume has a matching pause.
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
        // Profile fields are reread from preferences on every resume, so values stored while this
        // screen was hidden are shown on return.
        image();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }

    private void image() {
        String photoUrl = PrefrenceUtils.getStringUser("PHOTO", this.getBaseContext());
        // The remote avatar loads only when the network check does not return false and the stored
        // path is not "0"; otherwise the bundled placeholder icon is used.
        if (!CommMeth.checkNetworkState(this).equals(false) && !photoUrl.equals("0")) {
            String url = "https://api.service-host.example/" + photoUrl;
            Glide.with(this).load(url).into(image_circle);
        } else {
            image_circle.setImageResource(R.drawable.icon_use4);
        }
        String mobile = PrefrenceUtils.getStringUser("MOBILE", this);
        phone_number.setText(mobile);
        phone_number_tv.setText(mobile);
        String userName = PrefrenceUtils.getStringUser("REALNAME", this);
        name.setText(userName);
        String cardno = PrefrenceUtils.getStringUser("CARDNO", this);
        // A stored card number of "322" or "0" leaves the field with its layout default.
        if (!cardno.equals("322") && !cardno.equals("0")) {
            identity_card.setText(cardno);
        }
        String cardtype = PrefrenceUtils.getStringUser("CARDTYPE", this);
        // A card type of "0" shows the localized identity card label; any other stored value is
        // shown as it is.
        if (cardtype.equals("0")) {
            LogUtils.e(TAG, "image: cardtype = 0");
            certificate_type.setText(R.string.identity_card);
        } else {
            certificate_type.setText(cardtype);
            LogUtils.e(TAG, "image: cardtype != 0");
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 3 is posted with a one-second delay from onClick and hides the camera panel
            // and its preview surface.
            if (msg.what == 3) {
                photograph.setVisibility(View.GONE);
                surfaceview.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.image_circle_rl:
                Edit_touxiang();
                break;
            case R.id.btn_switch:
                switchCamera();
                break;
            case R.id.btn_shutter:
                // The capture runs asynchronously through mJpegPictureCallback; control then
                // carries on into the btn_delete case, so the camera panel is hidden one second
                // after the shutter press.
                CameraInterface.getInstance().getCameraDevice().takePicture(mShutterCallback, null, mJpegPictureCallback);
            case R.id.btn_delete:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
            case R.id.change_information:
                openActivity(ChangeInformationActivity.class);
                break;
        }
    }

    private void initWedio(Bitmap bitmap) {
        // Without a network, only the unavailable toast is shown and nothing is sent.
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            toastCommom.ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
            return;
        }
        String url = "https://api.service-host.example/appMobile/addUserHeader.do";
        RequestParams params = new RequestParams(url);
        String user_id = PrefrenceUtils.getStringUser("USERID", this);
        // The millisecond timestamp is sent and also signed, so the server can recompute FKEY from
        // the same USERID and TIMESTAMP.
        String timestamp = System.currentTimeMillis() + "";
        // FKEY is the MD5 of user id, then timestamp, then the shared key, joined in that order.
        params.addBodyParameter("FKEY", MD5Util.md5(user_id + timestamp + Variable.SECRETKEY));
        params.addBodyParameter("TIMESTAMP", timestamp);
        // The bitmap is saved once more as a JPEG file, which also sets dir to the cache folder
        // that onSuccess clears.
        params.addBodyParameter("FILE", saveBitmaps(bitmap), "image/jpg");
        params.addBodyParameter("USERID", user_id);
        params.setConnectTimeout(10000);//10s
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                // The toast shows the server message for any parsed reply, but the avatar and the
                // PHOTO preference change only on code "101".
                if (result != null) {
                    memberInfoModel = DataPaser.json2Bean(result, MemberInfoModel.class);
                    if (memberInfoModel != null) {
                        toastCommom.ToastShow(BasicInformationActivity.this, null, memberInfoModel.getMsg());
                        if (memberInfoModel.getCode().equals("101")) {
                            if (App.sql.getBoolean("privacy", false)) {
                                MobclickAgent.onEvent(BasicInformationActivity.this, "AddUserHeader");
                            }
                            image_circle.setImageBitmap(smallBitmap);
                            // Storing the returned path makes image() load the new avatar on the
                            // next resume.
                            PrefrenceUtils.saveUser("PHOTO", memberInfoModel.getData(), BasicInformationActivity.this);
                        }
                    }
                }
                // Clears the cache image folder after each successful reply, whatever its code;
                // nothing is deleted on error or cancel.
                deleteAllFiles(dir);
            }

            // Error, cancel and finish take no action, so a failed upload leaves the old avatar
            // and the cached files in place.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Opens a two-choice dialog: the negative button opens the in-page camera and the positive
     * button opens the system gallery, each after checking the permission flags.
     */
    public void Edit_touxiang() {
        new CustomDialog1.Builder(this).setMessage(getString(R.string.add_image))
                .setNegativeButton(getString(R.string.photograph), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera panel needs both flags, since a shot is also written to
                        // storage; each missing permission gets its own toast.
                        if (isLimitsAuthorityCamera && isLimitsAuthorityFile) {
                            photograph.setVisibility(View.VISIBLE);
                            surfaceview.setVisibility(View.VISIBLE);
                        } else if (!isLimitsAuthorityCamera && isLimitsAuthorityFile) {
                            toastCommom.ToastShow(BasicInformationActivity.this, null, "因您禁用了摄像头权限\n此功能已禁用");
                        } else if (isLimitsAuthorityCamera) {
                            toastCommom.ToastShow(BasicInformationActivity.this, null, "因您禁用了文件读写权限\n此功能已禁用");
                        } else {
                            toastCommom.ToastShow(BasicInformationActivity.this, null, "因您禁用了摄像头权限\n文件读写权限\n此功能已禁用");
                        }
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.photo_album), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gallery picking only needs the file flag; the chosen image comes back
                        // through onActivityResult.
                        if (isLimitsAuthorityFile) {
                            //系统相册
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            startActivityForResult(intent, CHOOSE_PICTURE);
                        } else {
                            toastCommom.ToastShow(BasicInformationActivity.this, null, "因您禁用了文件读写权限\n此功能已禁用");
                        }
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    //获取相册上呈现的图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == CHOOSE_PICTURE) {
            ContentResolver resolver = getContentResolver();
            //照片的原始资源地址
            Uri originalUri = data.getData();
            try {
                //使用ContentProvider通过URI获取原始图片
                Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                // The gallery image goes through the same save and compress steps as a camera shot
                // before being halved.
                Bitmap compressed = CompressHelper.getDefault(this).compressToBitmap(saveBitmaps(photo));
                if (null != compressed) {
                    // Halves both sides, e.g. a 1200x900 compressed image becomes 600x450 before
                    // upload.
                    smallBitmap = zoomBitmap(compressed, compressed.getWidth() / 2, compressed.getHeight() / 2);
                    // The full-size gallery bitmap is freed right away since only the compressed
                    // copy is kept.
                    photo.recycle();
                    initWedio(smallBitmap);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //按指定的宽和高缩放图片
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        //原始图像的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //计算缩放因子
        float scaleWidth = ((float) w) / width;
        // Scale factors are target over source per axis, e.g. 400x300 from 800x600 gives 0.5 and
        // 0.5, so a differing w/h ratio stretches the image.
        float scaleHeight = ((float) h) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        //产生缩放后的Bitmap对象
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    //请求权限
    public void authorization() {
        // Any one of the three permissions missing triggers a request for all three; the flags are
        // then set by onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
        } else {
            // Both flags become true only when all three permissions are already granted.
            isLimitsAuthorityCamera = true;
            isLimitsAuthorityFile = true;
        }
    }

    //权限请求回调, grantResults请求权限返回结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (7 == requestCode) {
            // The file flag follows WRITE_EXTERNAL_STORAGE and the camera flag CAMERA, the first and
            // second entries requested in authorization(). The code 7 must match the one passed there.
            isLimitsAuthorityFile = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            isLimitsAuthorityCamera = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Set by each saveBitmaps call and read by the upload success callback to know which folder to
     * clear.
     */
    File dir;
    
    //将图片保存到缓存目录
    public File saveBitmaps(Bitmap photo) {
        String dirName = BasicInformationActivity.this.getCacheDir().getAbsolutePath() + "/image";
        dir = new File(dirName);
        // mkdir makes only this last folder level; the cache directory itself comes from the
        // platform.
        if (!dir.isDirectory()) {
            dir.mkdir();
        }
        // The name is the current time in milliseconds, so two saves in the same millisecond share
        // one file and the later one replaces it.
        File file = new File(dirName, "/" + System.currentTimeMillis() + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps full JPEG detail here, since CompressHelper does the size
            // reduction afterwards.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file is returned even when writing failed; the exception is only printed.
        return file;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Each new surface reopens the back camera, so newId is reset to match and later shots are
        // not mirrored.
        newId = Camera.CameraInfo.CAMERA_FACING_BACK;
        CameraInterface.getInstance().doOpenCamera(null, Camera.CameraInfo.CAMERA_FACING_BACK);
    }
    
    //切换前后摄像头
    int newId = 0;
    private void switchCamera() {
        // Toggles the camera id between 0 and 1 from whichever camera is open now.
        newId = (CameraInterface.getInstance().getCameraId() + 1) % 2;
        // The open camera is stopped before the other is opened, then the preview restarts on the
        // same holder with the ratio used in surfaceChanged.
        CameraInterface.getInstance().doStopCamera();
        CameraInterface.getInstance().doOpenCamera(null, newId);
        CameraInterface.getInstance().doStartPreview(mHolder, 1.333f);
    }

    //旋转Bitmap，前置摄像头时先水平镜像
    public Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
        Matrix matrix = new Matrix();
        // For newId 1 the image is flipped horizontally before rotating, so front-lens shots come
        // out mirrored the same way as the preview.
        if (newId == 1) {//前置摄像头
            matrix.setScale(-1, 1);
            matrix.postTranslate(b.getHeight(), 0);
        }
        matrix.postRotate(rotateDegree);
        // Filtering is off, so the flip and 90-degree turn are pixel-exact and do not smooth the
        // image.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Every size or format change restarts the preview on the new surface.
        CameraInterface.getInstance().doStartPreview(surfaceHolder, 1.333f);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is stopped whenever the surface goes away, and surfaceCreated reopens it.
        CameraInterface.getInstance().doStopCamera();
    }

    /**
     * 删除指定文件夹下所有文件
     */    
    private void deleteAllFiles(File dir) {
        LogUtils.e(TAG, "deleteAllFiles: file = "+dir);
        // listFiles returns null for a plain file or an unreadable folder, which ends that branch
        // without error.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are emptied recursively, but the folders themselves are left in
                // place.
                if (file.isDirectory()) {
                    deleteAllFiles(file);
                } else if (file.exists()) {
                    // For a plain file this call finds no children and returns at once; the delete
                    // below then removes the file, and any exception from it is ignored.
                    deleteAllFiles(file);
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
