/*
 * Three views work together here: the constructor stacks a ViewPager with a row of dots over its
 * bottom edge, setImageResources fills both from one URL list, and the pager's page listener
 * recolours the dots. The runnable mCycle, posted on this view, advances the pager and reposts
 * itself. mImageUrls is shared by the adapter, the dots loop and mCycle, so they all see the same
 * count.
 */
package com.zenvivo.convenient.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The banner carousel: pages through the images at the given URLs (the placeholder of
 * ImageLoadUtils for an empty URL), moves to the next one every few seconds, marks the one shown
 * in a row of dots and reports a tap on an image to the listener.
 */
public class ImageCycleView extends FrameLayout {
    /**
     * Milliseconds between automatic page changes, and before the first one after
     * setImageResources.
     */
    private static final long CYCLE_DELAY = 3000;
    private ViewPager mPager;
    private LinearLayout mDots;
    /**
     * Created by ImageLoadUtils.initImageLoad on the first setImageResources call, reused on later
     * calls, and handed back to loadImage for every page.
     */
    private Object[] mImageLoad;
    private ArrayList<String> mImageUrls = new ArrayList<>();
    private ImageCycleViewListener mImageCycleViewListener;

    /**
     * Moves one page on and wraps round; with 3 images, page 2 goes to (2 + 1) % 3 = 0. With zero
     * or one image it does not repost, so cycling stops until setImageResources posts it again.
     */
    private final Runnable mCycle = new Runnable() {
        @Override
        public void run() {
            if (mImageUrls.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImageUrls.size());
                postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        // The pager is added before the dots, so the FrameLayout draws the dots on top of the
        // images.
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(mDots, dotsParams);
        // Keeps the highlighted dot in step with the page, whether a swipe or mCycle changed it.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /**
     * Shows the images at the URLs, the first one first. type 0, the only one passed, is the
     * carousel as described above.
     */
    public void setImageResources(ArrayList<String> imageUrlList,
                                  ImageCycleViewListener imageCycleViewListener, int type) {
        if (mImageLoad == null) {
            mImageLoad = ImageLoadUtils.initImageLoad(getContext());
        }
        // A copy, because the caller refills its list for the next call.
        mImageUrls = new ArrayList<>(imageUrlList);
        mImageCycleViewListener = imageCycleViewListener;
        // The old dots are dropped so there is exactly one dot per URL of the new list.
        mDots.removeAllViews();
        for (int i = 0; i < mImageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
            dotParams.leftMargin = dp(3);
            dotParams.rightMargin = dp(3);
            mDots.addView(dot, dotParams);
        }
        // Each page is a new ImageView made when the pager asks for it and removed again in
        // destroyItem.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The object stored for a page is its view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read from the field at tap time, so it is the one from
                        // the latest setImageResources call; position is the index into the URL
                        // list.
                        mImageCycleViewListener.onImageClick(position, v);
                    }
                });
                ImageLoadUtils.loadImage(mImageLoad, mImageUrls.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showDot(0);
        // Removing any pending run first keeps repeated calls from stacking several runnables,
        // which would change pages more often than every CYCLE_DELAY.
        removeCallbacks(mCycle);
        postDelayed(mCycle, CYCLE_DELAY);
    }

    /**
     * Gives every dot a new oval: opaque white for the selected index, white with alpha 0x80 for
     * the others.
     */
    private void showDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xffffffff : 0x80ffffff);
            mDots.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * Converts dp to pixels and rounds; at density 1.5, dp(3) = 4.5, which rounds to 5.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
