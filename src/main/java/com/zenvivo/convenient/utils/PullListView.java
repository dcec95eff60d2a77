/*
 * A ListView with a pull-down refresh header and a load-more footer, both hidden by a negative top
 * padding equal to their measured height. Touch events move the header through three states
 * (pulling, ready to release, refreshing) by resizing that padding, and releasing in the ready
 * state calls onPullDownRefresh. Reaching the last row when scrolling stops calls onLoadingMore
 * instead. Both features stay off until the matching setEnabled method is called, and the host
 * must call OnRefreshDataFinish when its data arrives so the header or footer is hidden again.
 */
package com.zenvivo.convenient.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvivo.convenient.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class PullListView extends ListView implements AbsListView.OnScrollListener {
    private View mFootView;
    private ProgressBar mProgressBar;
    private TextView tv_statue, tv_time;
    private int mFooterViewHeight;// 尾部高度
    /**
     * Header states: currentState moves from PULL_DOWN_REFRESH to RELEASE_REFRESH while dragging,
     * to REFRESHING on release, and returns to PULL_DOWN_REFRESH only through OnRefreshDataFinish.
     */
    private final int PULL_DOWN_REFRESH = 0;
    private final int RELEASE_REFRESH = 1;
    private final int REFRESHING = 2;
    private int currentState = PULL_DOWN_REFRESH;
    private RotateAnimation upAnimation, downAnimation;
    private ImageView ivArrow;
    private int mPullDownHeaderViewHeight;// 头部下拉刷新控件的高度
    /**
     * Screen Y of the list's top edge, measured on the first drag while a custom header exists and
     * then cached; -1 means not yet measured.
     */
    private int mListViewOnScreenY = -1;
    private OnPullDownRefresh mOnPullDownRefresh;
    private View mPullDownHeader;// 自定义头部下拉刷新控件
    /**
     * Y of the current gesture's first touch, reset to -1 between gestures, so a MOVE that arrives
     * without a DOWN starts measuring from its own position.
     */
    private int downY = -1;
    private boolean isLoadingMore = false;// 是否正在加载更多
    private boolean isEnabledPullDownRefresh = false;// 是否允许下拉刷新
    private boolean isEnabledLoadMore = false;// 是否允许加载更多
    private LinearLayout mHeaderView;// 包含头部控件的容器
    private View mCustomHeaderView;

    public PullListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPullDownHeaderView();// 初始化头部下拉刷新控件
        initLoadMoreFooterView();// 初始化尾部加载更多控件
    }

    public PullListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullListView(Context context) {
        this(context, null);
    }

    /**
     * 初始化箭头动画
     */
    private void initAnimation() {
        // The up rotation turns the arrow from 0 to -180 degrees and the down rotation from -180
        // to -360; fillAfter keeps each end angle, so after both the arrow points the way it
        // started.
        upAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        upAnimation.setDuration(200);
        upAnimation.setFillAfter(true);
        downAnimation = new RotateAnimation(-180f, -360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        downAnimation.setDuration(200);
        downAnimation.setFillAfter(true);
    }

    /**
     * 初始化加载更多控件
     */
    private void initLoadMoreFooterView() {
        mFootView = View.inflate(getContext(), R.layout.pull_listview_footer, null);
        // Measuring with unspecified specs gives the content height before layout, which is needed
        // to hide the footer by exactly its own height.
        mFootView.measure(0, 0);// 手动测量
        mFooterViewHeight = mFootView.getMeasuredHeight();
        mFootView.setPadding(0, -mFooterViewHeight, 0, 0);// 隐藏尾部控件
        addFooterView(mFootView);// 添加尾部View
        this.setOnScrollListener(this);
    }

    /**
     * 初始化下拉刷新控件
     */
    private void initPullDownHeaderView() {
        mHeaderView = (LinearLayout) View.inflate(getContext(), R.layout.pull_listview_header, null);
        mPullDownHeader = mHeaderView.findViewById(R.id.ll_refresh_pull_down_header);
        ivArrow = (ImageView) mHeaderView.findViewById(R.id.iv_refresh_header_arrow);
        mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pb_refresh_header);
        tv_statue = (TextView) mHeaderView.findViewById(R.id.tv_refresh_header_status);
        tv_time = (TextView) mHeaderView.findViewById(R.id.tv_refresh_header_time);
        // This is the same manual measure as the footer, but only the inner pull-down part is
        // hidden, so a custom header added to mHeaderView stays visible.
        mPullDownHeader.measure(0, 0);// 控件预绘制，手动测量
        mPullDownHeaderViewHeight = mPullDownHeader.getMeasuredHeight();// 获取测量后的高度
        mPullDownHeader.setPadding(0, -mPullDownHeaderViewHeight, 0, 0);// 设置下拉刷新控件为隐藏状态
        addHeaderView(mHeaderView);// 添加视图
        initAnimation();// 初始化箭头动画
    }

    /**
     * 根据当前状态刷新控件
     */
    private void refreshPullDownState() {
        switch (currentState) {
            case PULL_DOWN_REFRESH:
                ivArrow.startAnimation(downAnimation);
                tv_statue.setText(R.string.pull_refresh);
                break;
            case RELEASE_REFRESH:
                ivArrow.startAnimation(upAnimation);
                tv_statue.setText(R.string.loosen_refresh);
                break;
            case REFRESHING:
                // Refreshing replaces the arrow with the progress bar, and OnRefreshDataFinish
                // swaps them back.
                ivArrow.clearAnimation();
                ivArrow.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                tv_statue.setText(R.string.refreshing);
                break;
        }
    }

    /**
     * 获取当前时间
     */
    @SuppressLint("SimpleDateFormat")
    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 刷新数据完毕
     */
    public void OnRefreshDataFinish() {
        // The isLoadingMore flag decides what to reset. A pending load-more only hides the footer.
        // Otherwise the header is collapsed, stamped with the current time and returned to the
        // pulling state so it can be pulled again.
        if (isLoadingMore) {// 加载更多
            isLoadingMore = false;
            mFootView.setPadding(0, -mFooterViewHeight, 0, 0);// 隐藏尾部控件
        } else {// 下拉刷新
            ivArrow.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            tv_statue.setText(R.string.pull_refresh);
            tv_time.setText(getContext().getString(R.string.final_refresh_time) + getCurrentTime());
            mPullDownHeader.setPadding(0, -mPullDownHeaderViewHeight, 0, 0);
            currentState = PULL_DOWN_REFRESH;
        }
    }

    public interface OnPullDownRefresh {
        // 当刷新状态时回调
        void onPullDownRefresh();

        // 当更多状态时回调
        void onLoadingMore();
    }

    /**
     * 添加listview自定义头部布局
     */
    public void addListViewCustomHeaderView(View mView) {
        // Once this view is set, its screen position decides in onTouchEvent whether a drag may
        // start a refresh.
        this.mCustomHeaderView = mView;
        mHeaderView.addView(mCustomHeaderView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!isEnabledLoadMore)
            return;// 不支持加载更多
        // This fires when scrolling stops or flings while the last position is visible. getCount
        // includes the header and footer, so the footer itself must be on screen. The
        // isLoadingMore flag blocks a second trigger until OnRefreshDataFinish, and
        // setSelection(getCount()) scrolls so the now expanded footer shows.
        if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) &&
                getLastVisiblePosition() == getCount() - 1 && !isLoadingMore) {// 滚动到底部
            isLoadingMore = true;
            mFootView.setPadding(0, 0, 0, 0);// 显示加载控件
            setSelection(getCount());// 跳转数据最后面
            if (mOnPullDownRefresh != null) {
                mOnPullDownRefresh.onLoadingMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY == -1) {
                    downY = (int) ev.getY();
                }
                if (isEnabledPullDownRefresh && currentState != REFRESHING) {// 允许下拉刷新，并且不处于刷新状态下
                    if (mCustomHeaderView != null) {// 允许在指定的自定义View上执行下拉刷新
                        int[] location = new int[2];
                        if (mListViewOnScreenY == -1) {// 确定Listview的位置
                            getLocationOnScreen(location);
                            mListViewOnScreenY = location[1];
                        }
                        mCustomHeaderView.getLocationOnScreen(location);// 自定义View的位置
                        // If the custom header has scrolled above the list's top edge, the move is
                        // handed to ListView as an ordinary scroll.
                        if (location[1] < mListViewOnScreenY) {// 自定义View已移出ListView顶部，不处理下拉刷新
                            return super.onTouchEvent(ev);
                        }
                    }
                    // Halving the drag distance adds resistance. For example, with a header height
                    // of 120, a 300-pixel drag gives moveY 150 and padding 30, so the state
                    // becomes RELEASE_REFRESH; a 200-pixel drag gives padding -20 and
                    // PULL_DOWN_REFRESH. A padding of exactly 0 leaves the state unchanged.
                    int moveY = ((int) ev.getY() - downY) / 2;// (移动的位置 - 原来位置) / 2
                    int padding = moveY - mPullDownHeaderViewHeight;
                    if (moveY > 0 && getFirstVisiblePosition() == 0) {// 滑到ListView顶部
                        if (padding < 0 && currentState != PULL_DOWN_REFRESH) {// 下拉刷新状态
                            currentState = PULL_DOWN_REFRESH;
                            refreshPullDownState();
                        } else if (padding > 0 && currentState != RELEASE_REFRESH) {// 松开刷新状态
                            currentState = RELEASE_REFRESH;
                            refreshPullDownState();
                        }
                        mPullDownHeader.setPadding(0, padding, 0, 0);
                        // The event still reaches ListView, but true is returned whatever its
                        // result.
                        super.onTouchEvent(ev);
                        return true;
                    } else if (moveY < 0 && getLastVisiblePosition() == getCount() - 1) {
                        // Dragging up at the last row only reveals the footer; the load itself
                        // starts from onScrollStateChanged.
                        mFootView.setPadding(0, 0, 0, 0);// 显示加载控件
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                downY = -1;
                // Releasing before the threshold collapses the header. Releasing while REFRESHING
                // matches no branch, so the header stays open until OnRefreshDataFinish.
                if (currentState == PULL_DOWN_REFRESH) {// 下拉刷新状态，什么也不做
                    mPullDownHeader.setPadding(0, -mPullDownHeaderViewHeight, 0, 0);
                } else if (currentState == RELEASE_REFRESH) {// 释放刷新状态，进入刷新状态，填充数据
                    currentState = REFRESHING;// 进入刷新状态
                    refreshPullDownState();
                    // A padding of 0 shows the header at its natural height while the callback
                    // loads data.
                    mPullDownHeader.setPadding(0, 0, 0, 0);
                    if (mOnPullDownRefresh != null) {
                        mOnPullDownRefresh.onPullDownRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 设置是否允许加载更多
     */
    public void setEnabledLoadMore(boolean isEnabledLoadMore) {
        this.isEnabledLoadMore = isEnabledLoadMore;
    }

    /**
     * 设置是否允许下拉刷新
     */
    public void setEnabledPullDownRefresh(boolean isEnabledPullDownRefresh) {
        this.isEnabledPullDownRefresh = isEnabledPullDownRefresh;
    }

    /**
     * 设置下拉刷新时的回调
     */
    public void setOnPullDownRefresh(OnPullDownRefresh mOnPullDownRefresh) {
        this.mOnPullDownRefresh = mOnPullDownRefresh;
    }
}
