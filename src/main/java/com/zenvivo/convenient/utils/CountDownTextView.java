package com.zenvivo.convenient.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A TextView that counts down. While counting it shows the time left, once a second, and takes
 * no clicks; when the time is up it takes clicks again and calls the finish listener. Mode 0
 * shows seconds ("59s"), mode 1 minutes and seconds ("00:59").
 */
public class CountDownTextView extends TextView {
    private CountDownTimer mTimer;
    private OnCountDownFinishedListener mOnCountDownFinishedListener;

    public interface OnCountDownFinishedListener {
        void onFinish();
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountDownFinishedListener(OnCountDownFinishedListener listener) {
        mOnCountDownFinishedListener = listener;
    }

    public void startCountDown(long millis, final int mode) {
        closeCountDownTimer();
        setClickable(false);
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = (millisUntilFinished + 999) / 1000;
                setText(mode == 1
                        ? String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
                        : seconds + "s");
            }

            @Override
            public void onFinish() {
                mTimer = null;
                setClickable(true);
                if (mOnCountDownFinishedListener != null) {
                    mOnCountDownFinishedListener.onFinish();
                }
            }
        }.start();
    }

    /** Stops the count without calling the finish listener. */
    public void closeCountDownTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
