/*
 * Collects a repair request (a title, a description and up to three gallery images) and posts it
 * to the server. Each picked image is copied to a temporary file, shown as a thumbnail in the next
 * free ImageView and queued in files; the order of files sets the IMAGE1..IMAGE3 field names.
 * submit checks both texts and the network, then sends one request with user, unit, timestamp and
 * an MD5 FKEY while a loading dialog is shown. A "101" reply closes the screen.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.TheNewService;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.photo_compression.CompressHelper;
import com.zenvivo.convenient.photo_compression.FileUtil;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;
import com.zenvivo.convenient.utils.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 新增报修 (标题, 描述, 最多三张图片)
 */
public class AddPropertyManagementServiceActivity extends MBaseActivity implements View.OnClickListener {

    private static final String TAG = "AddPropertyManagementServiceActivity";
    /**
     * Request code matched in onActivityResult to pick out the gallery result.
     */
    private static final int REQUEST_IMAGE = 1;

    private EditText trouble_title;
    private EditText trouble_remark;
    private View trouble_add_image;
    /**
     * The three thumbnail slots, filled in order using files.size() as the index.
     */
    private ImageView[] images;
    // 已选的图片, 依次作为 IMAGE1..IMAGE3 上传
    private List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_property_management_service);
        findViewById(R.id.regis_back).setOnClickListener(this);
        findViewById(R.id.trouble_submit).setOnClickListener(this);
        trouble_add_image = findViewById(R.id.trouble_add_image);
        trouble_add_image.setOnClickListener(this);
        trouble_title = (EditText) findViewById(R.id.trouble_title);
        trouble_remark = (EditText) findViewById(R.id.trouble_remark);
        images = new ImageView[]{(ImageView) findViewById(R.id.trouble_image1),
                (ImageView) findViewById(R.id.trouble_image2), (ImageView) findViewById(R.id.trouble_image3)};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regis_back:
                finish();
                break;
            case R.id.trouble_add_image: {
                // 从相册选择图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            }
            case R.id.trouble_submit:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a content Uri are ignored.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file;
            try {
                // Copies the picked content into a local file. If that fails, a toast is shown and
                // nothing is added.
                file = FileUtil.getTempFile(this, data.getData());
            } catch (IOException | IllegalArgumentException e) {
                LogUtils.e(TAG, "onActivityResult: " + e);
                ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.screens_trouble_image_failed));
                return;
            }
            // 显示缩略图
            images[files.size()].setImageBitmap(CompressHelper.getDefault(this).compressToBitmap(file));
            images[files.size()].setVisibility(View.VISIBLE);
            files.add(file);
            // At three images the add button is hidden, so no fourth pick can index past the
            // array.
            if (files.size() == images.length) {
                trouble_add_image.setVisibility(View.GONE);
            }
        }
    }

    private void submit() {
        String title = trouble_title.getText().toString().trim();
        String remark = trouble_remark.getText().toString().trim();
        // Title and description are trimmed first, so text of only spaces counts as empty and
        // stops the submit.
        if (title.equals("")) {
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.screens_trouble_title_hint));
            return;
        }
        if (remark.equals("")) {
            ToastCommom.createToastConfig().ToastShow(this, null, getString(R.string.screens_trouble_remark_hint));
            return;
        }
        if (CommMeth.checkNetworkState(getApplicationContext()).equals(false)) {
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(), null, getString(R.string.unavailable));
            return;
        }
        String usId = PrefrenceUtils.getStringUser("USERID", this);
        String unitId = PrefrenceUtils.getStringUser("UNITID", this);
        String times = System.currentTimeMillis() + "";
        // Here FKEY hashes the user ID rather than a record ID: it is the MD5 of USERID +
        // timestamp + Variable.SECRETKEY.
        String md5key = MD5Util.md5(usId + times + Variable.SECRETKEY);
        RequestParams entity = new RequestParams("https://api.repairdesk.example/appMobile/addMyTrouble.do");
        entity.addBodyParameter("USERID", usId);
        entity.addBodyParameter("UNITID", unitId);
        entity.addBodyParameter("TROUBLETITLE", title);
        entity.addBodyParameter("REMARK", remark);
        entity.addBodyParameter("TIMESTAMP", times);
        entity.addBodyParameter("FKEY", md5key);
        // 有图片时 xUtils 以 multipart 方式发送
        for (int i = 0; i < files.size(); i++) {
            // Field names start at 1, so files index 0 is sent as IMAGE1.
            entity.addBodyParameter("IMAGE" + (i + 1), files.get(i));
        }
        entity.setConnectTimeout(10000);
        // The dialog opened here is closed in onFinished, which xUtils calls whatever the outcome.
        Util.showLoadDialog(this, getString(R.string.screens_trouble_submitting));
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    LogUtils.d(TAG, "result = " + result);
                    TheNewService theNewService = DataPaser.json2Bean(result, TheNewService.class);
                    if (theNewService != null) {
                        // The server message is shown for any reply that parses; only code "101"
                        // also closes the screen.
                        ToastCommom.createToastConfig().ToastShow(AddPropertyManagementServiceActivity.this, null, theNewService.getMsg());
                        // 成功后返回列表, 列表在 onResume 中刷新
                        if (theNewService.getCode().equals("101")) {
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures are logged and reported with the submit_failure text.
                LogUtils.e(TAG, "onError: " + ex);
                ToastCommom.createToastConfig().ToastShow(AddPropertyManagementServiceActivity.this, null, getString(R.string.submit_failure));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Util.dismissLoadDialog();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (App.sql.getBoolean("privacy", false)) {
            MobclickAgent.onResume(this);
        }
    }
}
