/*
 * Shows up to three remote images in a swipeable pager. onCreate reads the URLs from the intent
 * extras "photo", "photo1" and "photo2" and stores them in Images. The inner adapter then builds
 * one page per entry, loading each image through the shared loader state that onCreate creates
 * first. The pager opens on the first entry. Analytics session calls run in onPause and onResume
 * only when the stored "privacy" flag is true.
 */
package com.zenvivo.convenient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.activity.util.BaseActivity;
import com.zenvivo.convenient.app.App;
import com.zenvivo.convenient.utils.ImageLoadUtil;

import java.io.File;

public class PhotosViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    /**
     * URLs backing the pager. Its length is the page count, so it must be set before the adapter
     * is attached.
     */
    private String[] Images;
    private static final String TAG = "PhotosViewActivity";
    /**
     * Loader state from ImageLoadUtil.initImageLoad, shared by every page. It is created before
     * the adapter so instantiateItem can use it.
     */
    private Object[] imageLoadObj;

    /**
     * 获取图片的路径
     */
    private String getImagePath(String url){
        String name = url.substring(url.lastIndexOf("/")+1);
        String dirname = Environment.getExternalStorageDirectory().getPath()+"/PhotoWallFalls/";
        File dir = new File(dirname);
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dirname+name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photos_view);
       imageLoadObj = ImageLoadUtil.initImageLoad(PhotosViewActivity.this);

        Intent intent = getIntent();
        String keyServiceUrl = intent.getStringExtra("photo");
        String keyServiceUrl1 = intent.getStringExtra("photo1");
        String keyServiceUrl2 = intent.getStringExtra("photo2");
        // The array length follows which extras are present: photo1 alone gives two entries, any
        // photo2 gives three, and neither gives one, so the first entry is always photo.
        if(keyServiceUrl1 != null && keyServiceUrl2 == null){
            Images = new String[]{ keyServiceUrl , keyServiceUrl1 };
        }else if(keyServiceUrl2 != null){
            Images = new String[]{ keyServiceUrl , keyServiceUrl1 , keyServiceUrl2 };
        }else{
            Images = new String[]{ keyServiceUrl  };
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        findViewById(R.id.regis_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //初始化适配器
        ViewPagerAdapter adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);//设置适配器
        viewPager.setOnPageChangeListener(this);//设置页面改变时的监听
        viewPager.setEnabled(false);
    }

    /**
     * ViewPagerAdapter
     * 持有图片数组对象，实例化Item子View，添加至ViewPager。
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);//ViewPager删除View
        }

        @Override
        public int getCount() {
            return Images.length;
        }


        /**
         * Each page is a freshly inflated zoom_image_layout. The returned view is also the page
         * key, which isViewFromObject matches by identity and destroyItem removes.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {//实例化ViewPager的Item子View
            /**
             * 实例化子View，添加至ViewPager。
             */

            String imageName = Images[position];//获取当前图片名称
            //实例化封装好的View
            View view = LayoutInflater.from(PhotosViewActivity.this).inflate(R.layout.zoom_image_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.zoom_image_view);
            // Loading is handed to ImageLoadUtil with the shared loader state. The view is added
            // to the container before it is returned, as PagerAdapter expects of instantiateItem.
            ImageLoadUtil.loadImage(imageLoadObj,imageName,imageView);
            container.addView(view);//添加View添加至ViewPager
            return view;
        }

        /**
         * 判断View是否为Object关联的值
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int currentPage) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // The analytics session is paused only when the user has accepted the privacy setting; a
        // missing key counts as not accepted.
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
