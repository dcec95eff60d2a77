/*
 * Sets up the Universal Image Loader singleton with the default configuration, plus display
 * options that cache in memory and on disk. Both are returned in a two-element array, and
 * loadImage unpacks that array by position to display a URL into an ImageView.
 */
package com.zenvivo.convenient.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoadUtil {
    public static ImageLoader imageLoader;

    /**
     * Returns null until initImageLoad has run at least once.
     */
    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 初始化图片加载
     */
    public static Object[] initImageLoad(Context context) {
        Object[] imageLoadAry = new Object[2];
        // 创建默认的ImageLoadder配置参数
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        // init is called on every initImageLoad call, not only when the static field was first
        // filled.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true).build();

        // loadImage depends on this order: slot 0 must hold the ImageLoader and slot 1 the
        // DisplayImageOptions, or its casts throw ClassCastException.
        imageLoadAry[0] = imageLoader;
        imageLoadAry[1] = options;
        return imageLoadAry;
    }

    /**
     * 加载图片
     *
     * @param imageLoadAry
     * @param imgUrl
     * @param imageView
     */
    public static void loadImage(Object[] imageLoadAry, String imgUrl,
                                 ImageView imageView) {
        ((ImageLoader) imageLoadAry[0]).displayImage(imgUrl, imageView,
                (DisplayImageOptions) imageLoadAry[1]);

    }
}
