/*
 * Initializes the Universal Image Loader singleton with the default configuration and builds
 * display options. These options show the static_ drawable while loading, for an empty URI and on
 * failure, and cache images in memory and on disk. loadImage then displays a URL into an ImageView
 * using the array that initImageLoad returned.
 */
package com.zenvivo.convenient.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvivo.convenient.R;

public class ImageLoadUtils {
    public static Object[] initImageLoad(Context context) {
        Object[] ary = new Object[2];
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Runs on every call and always uses the singleton, so it affects every other user of
        // ImageLoader.getInstance().
        imageLoader.init(ImageLoaderConfiguration.createDefault(context)); 	//init相当于初始化操作
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.static_)          //设置图片下载期间显示的图片，加载图片时显示的图片
                .showImageForEmptyUri(R.drawable.static_)  //设置图片Uri为空或是错误的时候显示的图片，加载失败时显示的图片
                .showImageOnFail(R.drawable.static_)       //设置图片加载/解码过程中错误时候显示的图片，加载的图片没有显示出来
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                          //设置下载的图片是否缓存在SD卡中
                .build();                                  //顺序一定要放在最后
        // The slot order is a contract with loadImage: slot 0 holds the loader and slot 1 the
        // options.
        ary[0] = imageLoader;
        ary[1] = options;
        return ary;
    }

    /**
     * With an array from initImageLoad, a null or empty imgUrl shows the static_ drawable instead
     * of loading anything.
     */
    public static void loadImage(Object[] ary, String imgUrl, ImageView imageView) {
        ((ImageLoader) ary[0]).displayImage(imgUrl, imageView,
                (DisplayImageOptions) ary[1]);
    }
}
