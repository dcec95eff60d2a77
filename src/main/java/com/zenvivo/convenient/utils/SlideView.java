package com.zenvivo.convenient.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zenvivo.convenient.R;

/**
 * A list row that slides to the left to reveal the area R.id.holder beside its content (the
 * delete button btnDelete in slide_view_merge). The list (ListViewCompat) hands it its touch
 * events through onRequireTouchEvent; a mostly sideways drag moves the row, and on release the
 * row opens fully or closes, whichever is nearer.
 */
public class SlideView extends LinearLayout {
    private LinearLayout mViewContent;
    private View mHolder;
    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    private int mTouchSlop;
    private int mDownX, mDownY, mLastX;
    // Whether the current gesture slides this row, or was found to be a vertical one.
    private boolean mSliding, mVertical;

    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        /**
         * Called with SLIDE_STATUS_START_SCROLL when a touch on the row begins, and with
         * SLIDE_STATUS_ON or SLIDE_STATUS_OFF when a slide ends open or closed.
         */
        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.slide_view_merge);
    }

    SlideView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflate(context, layout, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    public void setContentView(View view) {
        mViewContent.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /** Closes the row at once. */
    public void shrink() {
        mScroller.abortAnimation();
        scrollTo(0, 0);
    }

    /** Whether the gesture now under way slides this row sideways. */
    boolean isSliding() {
        return mSliding;
    }

    /**
     * Takes one touch event of the list, in the list's coordinates.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int holderWidth = mHolder.getLayoutParams().width;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mSliding = false;
                mVertical = false;
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSliding && !mVertical) {
                    int dx = Math.abs(x - mDownX);
                    int dy = Math.abs(y - mDownY);
                    if (dx > mTouchSlop && dx > dy * 2) {
                        mSliding = true;
                    } else if (dy > mTouchSlop) {
                        mVertical = true;
                    }
                }
                if (mSliding) {
                    int scrollX = getScrollX() + mLastX - x;
                    scrollTo(Math.max(0, Math.min(scrollX, holderWidth)), 0);
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    boolean open = getScrollX() > holderWidth / 2;
                    int destX = open ? holderWidth : 0;
                    mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0);
                    invalidate();
                    if (mOnSlideListener != null) {
                        mOnSlideListener.onSlide(this, open ? OnSlideListener.SLIDE_STATUS_ON
                                : OnSlideListener.SLIDE_STATUS_OFF);
                    }
                }
                break;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
