package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import launcher.Screen;

/** Test helpers for the list screens: waiting for web replies, scrolling a list to its end. */
final class ListScreenSteps {
    private ListScreenSteps() {
    }

    /** Runs the main looper, where web replies come back, until the condition holds (up to 5 s). */
    static void await(BooleanSupplier done) {
        assertTrue("no reply in time", Screen.until(done));
    }

    /** Scrolls to the last row and lets the scroll come to rest there, as the end of a fling does. */
    static void scrollToEnd(XRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }
}
