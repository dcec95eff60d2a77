/*
 * Decodes a photo file into a bitmap no larger than 720 x 960. It first reads only the image size,
 * then decodes at a power-of-two reduction, then scales the result to the exact target size.
 */
package com.zenvivo.convenient.photo_compression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Scales photo files down to fit 720 x 960 before they are shown or uploaded.
 */
public class CompressHelper {

    private static CompressHelper instance;
    private final float maxWidth = 720f;
    private final float maxHeight = 960f;

    private CompressHelper() {
    }

    public static CompressHelper getDefault(Context context) {
        if (instance == null) {
            instance = new CompressHelper();
        }
        return instance;
    }

    /**
     * The picture of the file, scaled down keeping its proportions so that it fits 720 x 960;
     * null when the file cannot be decoded.
     */
    public Bitmap compressToBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // A 3000 x 4000 photo gives min(0.24, 0.24) = 0.24, so the target is 720 x 960; smaller
        // photos keep a scale of 1 and are never enlarged.
        float scale = Math.min(1f, Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the halved decode still covers the target: for a 3000 x
        // 4000 photo, 2 gives 1500 x 2000 and 4 gives 750 x 1000, but 8 would give 375 wide, so 4
        // is kept.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap sampled = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (sampled == null) {
            return null;
        }
        if (sampled.getWidth() == width && sampled.getHeight() == height) {
            return sampled;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, width, height, true);
        // createScaledBitmap can return the same bitmap, so the source is recycled only when a new
        // one was made.
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }
}
