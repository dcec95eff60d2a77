/*
 * Shows one repair report passed in as the "rsMaintainListment" extra: its title, creation date,
 * remark and up to three photos. initView builds the photo URLs from the comma-separated IMAGES
 * field and the FOLDER field and stores them in photo, photo1 and photo2. Tapping a thumbnail
 * hands these URLs to PhotosViewActivity. When the report's state is "W" a confirm button is
 * shown; tapping it hides the button and posts a signed request for this report's RID through
 * initWebio.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.base.BaseModel;
import com.zenvivo.convenient.activity.base.PropertyManagementService;
import com.zenvivo.convenient.activity.util.MBaseActivity;
import com.zenvivo.convenient.api.Variable;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.db.CommMeth;
import com.zenvivo.convenient.utils.DataPaser;
import com.zenvivo.convenient.utils.ImageLoadUtil;
import com.zenvivo.convenient.utils.LogUtils;
import com.zenvivo.convenient.utils.MD5Util;
import com.zenvivo.convenient.utils.MyImageView;
import com.zenvivo.convenient.utils.PrefrenceUtils;
import com.zenvivo.convenient.utils.ToastCommom;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PropertyManagementServiceDisplayActivity extends MBaseActivity implements View.OnClickListener{

    /**
     * Report received from the list screen. It is read in onCreate before initView, which fills
     * every field from it.
     */
    private PropertyManagementService propertyManagementService;
    private TextView display_title;
    private TextView display_time;
    private EditText display_content;
    private TextView repair_status;
    /**
     * Reused by onClick each time the viewer is launched.
     */
    private Intent intent;
    private MyImageView the_repair_pictures;
    private MyImageView the_repair_pictures1;
    private MyImageView the_repair_pictures2;
    /**
     * Full image URLs, left null for any photo the report does not have. onClick uses null to
     * decide which extras to send.
     */
    private String photo = null;
    private String photo1 = null;
    private String photo2 = null;
    private String[] split;
    /**
     * Loader state created in onCreate before initView, which needs it for the thumbnails.
     */
    private Object[] imageLoadObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_management_service_display);

        imageLoadObj = ImageLoadUtil.initImageLoad(PropertyManagementServiceDisplayActivity.this);

        // The extra is cast without a check, so this screen expects to be started with a
        // PropertyManagementService under this key.
        propertyManagementService = (PropertyManagementService) getIntent().getSerializableExtra("rsMaintainListment");
        LogUtils.d("状态","propertyManagementService.getSTATE() = " + propertyManagementService.getSTATE());
        initView();

        // The confirm button appears only for state "W". initView has already run, so
        // repair_status is bound by this point.
        if(propertyManagementService.getSTATE().equals("W")){
            LogUtils.d("状态","显示确认完成按钮");
            repair_status.setVisibility(View.VISIBLE);
        }else{
            repair_status.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        findViewById(R.id.regis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        display_title = (TextView) findViewById(R.id.display_title);
        display_time = (TextView) findViewById(R.id.display_time);
        display_content = (EditText) findViewById(R.id.display_content);
        repair_status = (TextView) findViewById(R.id.repair_status);


        display_title.setText(propertyManagementService.getTROUBLETITLE());
        display_time.setText(propertyManagementService.getCREDATE());
        display_content.setText(propertyManagementService.getREMARK());

        repair_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden before the request is sent, so it cannot be pressed twice.
                // It is shown again when offline or when the request fails.
                repair_status.setVisibility(View.GONE);
                initWebio();
            }
        });

        the_repair_pictures = (MyImageView) findViewById(R.id.the_repair_pictures);
        the_repair_pictures1 = (MyImageView) findViewById(R.id.the_repair_pictures1);
        the_repair_pictures2 = (MyImageView) findViewById(R.id.the_repair_pictures2);

        String iMAGES = propertyManagementService.getIMAGES();
        // IMAGES is split on commas; for example, "a.jpg,b.jpg" gives two names and two thumbnails
        // made visible. An empty string still splits into one empty entry, which is why the empty
        // case is tested on the string rather than on split.length.
        split = iMAGES.split(",");
        LogUtils.d("测试","split.length  = " + split.length);
        if(!iMAGES.equals("")){
            // Each URL is the fixed server prefix, then FOLDER, then the file name, joined with no
            // separator added. With one to three names, that many thumbnails are made visible.
            // With more than three, no branch matches, so no visibility changes and all photo
            // fields stay null.
            if(split.length == 1){
                the_repair_pictures.setVisibility(View.VISIBLE);
                photo ="https://api.repairdesk.example/" + propertyManagementService.getFOLDER() + split[0];
            }else if(split.length == 2){
                the_repair_pictures.setVisibility(View.VISIBLE);
                the_repair_pictures1.setVisibility(View.VISIBLE);
                photo ="https://api.repairdesk.example/" + propertyManagementService.getFOLDER() + split[0];
                photo1 ="https://api.repairdesk.example/" + propertyManagementService.getFOLDER() + split[1];
            }else if(split.length == 3){
                the_repair_pictures.setVisibility(View.VISIBLE);
                the_repair_pictures1.setVisibility(View.VISIBLE);
                the_repair_pictures2.setVisibility(View.VISIBLE);

                photo ="https://api.repairdesk.example/" + propertyManagementService.getFOLDER() + split[0];
                photo1 ="https://api.repairdesk.example/" + propertyManagementService.getFOLDER() + split[1];
                photo2 ="https://api.repairdesk.example/" + propertyManagementService.getFOLDER() + split[2];
            }
        }else{
            the_repair_pictures.setVisibility(View.GONE);
            the_repair_pictures1.setVisibility(View.GONE);
            the_repair_pictures2.setVisibility(View.GONE);
        }

        LogUtils.d("测试","photo = " + photo);
        LogUtils.d("测试","photo1 = " + photo1);
        LogUtils.d("测试","photo2 = " + photo2);
        // All three loads run regardless of how many photos exist, so the loader is also given
        // null URLs for the thumbnails without a photo.
        ImageLoadUtil.loadImage(imageLoadObj,photo,the_repair_pictures );
        ImageLoadUtil.loadImage(imageLoadObj,photo1,the_repair_pictures1 );
        ImageLoadUtil.loadImage(imageLoadObj,photo2,the_repair_pictures2 );

        the_repair_pictures.setOnClickListener(PropertyManagementServiceDisplayActivity.this);
        the_repair_pictures1.setOnClickListener(PropertyManagementServiceDisplayActivity.this);
        the_repair_pictures2.setOnClickListener(PropertyManagementServiceDisplayActivity.this);
    }

    @Override
    public void onClick(View view) {

        // Each thumbnail sends every URL up to and including its own, plus any later non-null
        // ones, so the viewer gets all URLs that were built. It opens on the first photo whichever
        // thumbnail was tapped.
        switch (view.getId()){
            case R.id.the_repair_pictures:
                intent = new Intent(PropertyManagementServiceDisplayActivity.this,PhotosViewActivity.class);
                intent.putExtra("photo",photo);
                // photo2 is checked only inside the photo1 branch, since a third photo implies a
                // second.
                if(photo1 != null){
                    intent.putExtra("photo1",photo1);
                    if(photo2 != null){
                        intent.putExtra("photo2",photo2);
                    }
                }
                startActivity(intent);
                break;
            case R.id.the_repair_pictures1:
                intent = new Intent(PropertyManagementServiceDisplayActivity.this,PhotosViewActivity.class);
                intent.putExtra("photo",photo);
                intent.putExtra("photo1",photo1);
                if(photo2 != null){
                    intent.putExtra("photo2",photo2);
                }
                startActivity(intent);
                break;
            case R.id.the_repair_pictures2:
                intent = new Intent(PropertyManagementServiceDisplayActivity.this,PhotosViewActivity.class);
                intent.putExtra("photo",photo);
                intent.putExtra("photo1",photo1);
                intent.putExtra("photo2",photo2);
                startActivity(intent);
                break;
        }
    }

    /**
     * 初始化网络请求
     */
    private void initWebio() {
        // When offline, the unavailable message is shown and the method returns before any signing
        // or request.
        if(CommMeth.checkNetworkState(getApplicationContext()).equals(false)){
            ToastCommom.createToastConfig().ToastShow(getApplicationContext(),null,getString(R.string.unavailable));
            repair_status.setVisibility(View.VISIBLE);
            return;
        }
        String usId = PrefrenceUtils.getStringUser("USERID", PropertyManagementServiceDisplayActivity.this);
        int rid = propertyManagementService.getRID();
        PrefrenceUtils.getStringUser("UNITID",PropertyManagementServiceDisplayActivity.this);
        String times = System.currentTimeMillis() + "";
        // Signed like the list screen: FKEY is the MD5 of the user id, the millisecond timestamp
        // and the shared key, in that order, and TIMESTAMP carries the same value.
        String fkey = usId + times + Variable.SECRETKEY;
        String md5key = MD5Util.md5(fkey);

        // Only RID, user id, timestamp and signature are sent in the body.
        RequestParams entity = new RequestParams("https://api.repairdesk.example/appMobile/editMyTrouble.do");
        entity.addBodyParameter("RID", rid + "");//业务参数
        entity.addBodyParameter("USERID",usId);
        entity.addBodyParameter("TIMESTAMP",times);
        entity.addBodyParameter("FKEY",md5key);
        entity.setConnectTimeout(10000);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any parsed reply, whatever its code, only shows the server's message. The button
                // stays hidden and the report held here is not updated.
                if (result != null) {
                    LogUtils.d("维修状态","result = " + result);
                    BaseModel baseModel = DataPaser.json2Bean(result,BaseModel.class);
                    if(baseModel != null)
                        ToastCommom.createToastConfig().ToastShow(PropertyManagementServiceDisplayActivity.this,null,baseModel.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Not recorded: the button comes back for another try.
                repair_status.setVisibility(View.VISIBLE);
                ToastCommom.createToastConfig().ToastShow(PropertyManagementServiceDisplayActivity.this,null,getString(R.string.request_failed));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Analytics session tracking runs only when the stored "privacy" flag is true.
        if(App.sql.getBoolean("privacy",false)){
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(App.sql.getBoolean("privacy",false)){
            MobclickAgent.onResume(this);
        }
    }
}
