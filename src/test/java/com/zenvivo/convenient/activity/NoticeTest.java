/*
 * Tests the community notice screens. It covers the paged MessageActivity list reached from the
 * home grid, loading more rows by scrolling, opening one notice in MessageDisplayActivity, and the
 * no-record text. That text is shown when a failure reply is kept offline and hidden once a good
 * reply arrives. The tests count adapter rows and wait with ListScreenSteps.await, because web
 * replies come back on the main looper.
 */
package com.zenvivo.convenient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zenvivo.convenient.R;
import com.zenvivo.convenient.Session;
import com.zenvivo.convenient.utils.PrefrenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import launcher.Host;

/** Community notices: the paged list and one notice shown. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Before
    public void setUp() {
        Host.start();
    }

    /**
     * Uses the adapter's item count, not the number of visible children, so rows scrolled out of
     * view still count.
     */
    private static int rows(MessageActivity notices) {
        return ((RecyclerView) notices.findViewById(R.id.record_list)).getAdapter().getItemCount();
    }

    @Test
    public void noticesFromHomeLoadByPagesAndOneOpensInFull() {
        Start_Main home = Robolectric.buildActivity(Start_Main.class, Session.login()).setup().get();
        GridView grid = home.findViewById(R.id.grid_button);
        // Grid item 4 is the notice entry. The position is also passed as the id.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        MessageActivity notices = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // A page holds 20 rows, so the first reply fills exactly 20.
        ListScreenSteps.await(() -> rows(notices) == 20);

        // the seed community has 22 notices: scrolling to the end of the first 20 loads the last 2
        XRecyclerView list = notices.findViewById(R.id.record_list);
        ListScreenSteps.scrollToEnd(list);
        // Runs the looper one more second after the scroll settles, so the load-more request is
        // under way before rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListScreenSteps.await(() -> rows(notices) == 22);
        // The last page ends with the no-more-data toast.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

        // findViewHolderForAdapterPosition only finds bound rows, so the list goes back to the top
        // and gets time to lay out before row 0 is clicked.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MessageDisplayActivity shown = Robolectric.buildActivity(MessageDisplayActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("关于小区停水的通知", ((TextView) shown.findViewById(R.id.message_title)).getText().toString());
        assertEquals("2025-06-20 09:00:00", ((TextView) shown.findViewById(R.id.message_time)).getText().toString());
        assertEquals("尊敬的各位业主：关于小区停水的，具体安排请留意物业张贴的说明，如有疑问请致电物业服务中心。感谢您的理解与配合！",
                ((TextView) shown.findViewById(R.id.message_content)).getText().toString());
    }

    @Test
    public void noRecordTextGoesOnceAGoodReplyFollowsAFailedOne() {
        Session.login();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored later, after it is set to null below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // offline, the last reply kept was a failure
        PrefrenceUtils.saveUser("MessageActivity", "{\"code\":\"102\",\"msg\":\"系统繁忙\"}", app);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MessageActivity notices = Robolectric.buildActivity(MessageActivity.class).setup().get();
        View noRecord = notices.findViewById(R.id.no_record);
        assertEquals(View.VISIBLE, noRecord.getVisibility());

        // back online, a pull to refresh brings the notices and the text goes
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((XRecyclerView) notices.findViewById(R.id.record_list)).refresh();
        // Gives the refresh a second to send its request before the rows are awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListScreenSteps.await(() -> rows(notices) == 20);
        assertEquals(View.GONE, noRecord.getVisibility());
    }
}
