package com.zenvivo.convenient.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvivo.convenient.R;

/**
 * The do-not-disturb list row: a {@link SlideView} whose revealed area holds an edit button
 * (R.id.compile) and a delete button (R.id.delete).
 */
public class SlideViewAaronLi extends SlideView {

    public SlideViewAaronLi(Context context) {
        this(context, null);
    }

    public SlideViewAaronLi(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.slide_view_aaron_li_merge);
    }
}
