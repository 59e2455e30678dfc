/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer. At the top of the
 * list, finger moves grow the header's visible height, and at the bottom they grow the footer's
 * bottom margin, both damped by PULL_RATIO. On release the list decides whether to refresh or
 * load, then a Scroller animates the header or footer back, and computeScroll applies each step
 * according to scrollMode. XListViewListener receives onRefresh and onLoadMore, and the caller
 * must answer with stopRefresh or stopLoadMore to clear the busy flags. beginRefresh opens the
 * header from code through a Handler loop.
 */
package com.dalnefen.widget;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dalnefen.R;
import com.dalnefen.util.ScreenMetrics;

@TargetApi(Build.VERSION_CODES.GINGERBREAD) public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 默认滚动动画时间 */
    private static final int SCROLL_DURATION = 400;
    /** 上拉偏移高度 */
    private static final int LOAD_THRESHOLD = 50;
    /** 阻尼系数 */
    private static final float PULL_RATIO = 1.8f;

    /** 是否可上拉加载 */
    private boolean enablePullLoad;
    /** 上次触摸坐标 */
    private float lastY = -1;
    /** 是否可下拉刷新 */
    private boolean enablePullRefresh = true;
    /**  当前是否刷新中 */
    private boolean refreshing = false;
    /** 当前是否加载中 */
    private boolean loadingMore;
    /** 头部、底部回弹滚动控制 */
    private Scroller scroller;
    /** 滚动监听器 */
    private OnScrollListener userScrollListener;
    /** 数据更新监听器 */
    private XListViewListener xListViewListener;
    /** 是否已设置过 adapter */
    private boolean hasAdapter = false;
    /** 下拉刷新 header */
    private XListViewHeader headerView;
    /** 刷新高度 */
    private int headerHeight = 0;
    private int headerHeightStep = 0;

    /**
     * INVISIBLE keeps the header's space while hiding its content.
     */
    private RelativeLayout headerContent;
    /** 上拉加载更多 footer */
    private XListViewFooter footerView;

    private View footerContent;
    /**
     * Added to the list in init, so it always comes before footerView in the footer order.
     */
    private RefreshFooter footerHint;

    /** 触发刷新的头部高度 */
    private int headerRefreshHeight;
    private int footerHeight;

    /**   滚动模式 */
    private int scrollMode;
    /** header模式 */
    private static final int MODE_HEADER = 0;
    /** footer模式 */
    private static final int MODE_FOOTER = 1;
    /** 列表项总数 */
    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // The setOnScrollListener override only stores the caller's listener, so this direct
        // registration keeps the list's own scroll callbacks arriving here.
        super.setOnScrollListener(this);

        // 设置刷新
        headerHeight = ScreenMetrics.dpToPx(context, 60);
        headerHeightStep = headerHeight/5;
        headerView = new XListViewHeader(context);
        headerContent = (RelativeLayout) headerView.findViewById(R.id.xlistview_head_content);
        addHeaderView(headerView);

        footerView = new XListViewFooter(context);
        footerContent = LayoutInflater.from(context).inflate(R.layout.lv_ch_footer_view, null);
        footerHint = new RefreshFooter(context);

        // A release at or beyond this height, 60 dp, starts a refresh.
        headerRefreshHeight = headerHeight;
        footerHeight = (int)(context.getResources().getDisplayMetrics().density * 100.0f);
        // footerHint is the only footer added to the list here; footerView follows it when the
        // adapter is set.
        addFooterView(footerHint);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The guard adds footerView only once, even when setAdapter is called again.
        if (!hasAdapter) {
            hasAdapter = true;
            addFooterView(footerView);
        }
        super.setAdapter(adapter);
    }

    /**
     * 设置是否可通过下拉刷新数据
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enablePullRefresh) { // disable, hide the content
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            headerContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置是否可通过上拉加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enablePullLoad) {
            // Disabling leaves loadingMore unchanged. A load already running still needs
            // stopLoadMore.
            footerView.hideContent();
            footerView.setOnClickListener(null);
        } else {
            // Enabling clears loadingMore and resets the footer, even if a load is still running.
            loadingMore = false;
            footerView.showContent();
            footerView.setState(XListViewFooter.STATE_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the footer starts a load without checking loadingMore.
                    startLoadMore();
                }
            });
        }
    }

    public void setFooterShow(boolean isShow){
        try {
            if(isShow){
                footerHint.showContent();
            }else {
                footerHint.hideContent();
            }

        }catch (Exception ex){
            // Any exception from the footer hint is printed and the call returns normally.
            ex.printStackTrace();
        }
    }
    /**
     * 停止刷新
     */
    public void stopRefresh() {
        if (refreshing) {
            // The flag is cleared before resetHeaderHeight, so the header animates fully closed
            // instead of stopping at the refresh height.
            refreshing = false;
            resetHeaderHeight();
        }
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            if (footerView != null)
                footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    private void notifyScrollListener() {
        // Only a listener that implements ScrollCallback is told. A plain OnScrollListener gets
        // nothing here.
        if (userScrollListener instanceof ScrollCallback) {
            ((ScrollCallback) userScrollListener).onListScrolled(this);
        }
    }

    private void updateHeaderHeight(float delta) {
        int newHeight = (int) delta + headerView.getVisiableHeight();
        // A move that would push the header past twice headerHeight is ignored, and the previous
        // height stays. At 3x density the limit is 360 px.
        if(newHeight<=headerHeight*2)
        headerView.setVisiableHeight(newHeight);

        if (enablePullRefresh && !refreshing && headerView.getVisiableHeight() <= headerRefreshHeight) { // 未处于刷新状态，恢复普通状态
            headerView.setState(XListViewHeader.STATE_NORMAL);
        }
        setSelection(0); // scroll to top each time
    }

    /**
     * Height 0 does nothing. While refreshing, a header at or below the refresh height stays where
     * it is, and a higher one animates down to that height. Otherwise it animates to 0. For
     * example, refreshing at 250 px with a threshold of 180 scrolls by -70.
     */
    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) // 已经在初始位置，无需处理
            return;

        if (refreshing && height <= headerRefreshHeight) // 处于刷新状态且头部高度小于刷新状态高度
            return;

        int finalHeight = 0;
        if (refreshing && height > headerRefreshHeight) // 处于刷新状态且头部高度大于刷新状态高度
            finalHeight = headerRefreshHeight;
        // scrollMode tells computeScroll to apply the scroller's position to the header rather
        // than the footer.
        scrollMode = MODE_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = footerView.getBottomMargin() + (int) delta;
        if(enablePullLoad && !loadingMore){
            // Skipped while loading, so STATE_LOADING is not overwritten. STATE_READY means the
            // margin has passed 50 px.
            if(height > LOAD_THRESHOLD) footerView.setState(XListViewFooter.STATE_READY);
            else footerView.setState(XListViewFooter.STATE_NORMAL);
        }
        // The margin is capped at headerHeight. A larger value leaves the margin unchanged,
        // although the state above still changes.
        if(height<=headerHeight)
            footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        // Only a positive margin is animated back to 0.
        if (bottomMargin > 0) {
            scrollMode = MODE_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        // The flag is set before the callback, so checks made while onLoadMore runs already see a
        // load in progress.
        loadingMore = true;
        footerView.setState(XListViewFooter.STATE_LOADING);
        if (xListViewListener != null)
            xListViewListener.onLoadMore();
    }
    public void beginRefresh(){
        animHeight = 0;
        headerView.setState(XListViewHeader.STATE_REFRESHING);
        pendingRefresh = true;
        animHandler.sendEmptyMessage(1);
    }

    int animHeight = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view.
     */
    Handler animHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Each message adds 30 px and posts the next one 1 ms later. With headerHeight
                    // 180, the height steps 30, 60 … 180. The step to 210 is not applied. The next
                    // message clamps the height to 180 and fires onRefresh once.
                    if(animHeight>headerHeight){
                        animHeight = headerHeight;
                        if(pendingRefresh){
                            pendingRefresh = false;
                            refreshing = true;
                            // There is no null check here, so setXListViewListener must be called
                            // before beginRefresh.
                            xListViewListener.onRefresh();
                        }
                    }else{
                        animHeight = animHeight + 30;
                        animHandler.sendEmptyMessageDelayed(1, 1);
                    }
                    if(animHeight<=headerHeight){
                        // This sets the container's layout height directly instead of going
                        // through setVisiableHeight.
                        headerView.getmContainer().getLayoutParams().height = animHeight;
                        headerView.getmContainer().requestLayout();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 自动刷新标记，头部展开后触发刷新
     */
    Boolean pendingRefresh = false;

    /**
     * Moves the header height from one value to the other over 300 ms, following the animation's
     * progress; while opening, the result is capped at the target.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) public void animateHeaderHeight(final int from, final int to){
        ValueAnimator va = ValueAnimator.ofInt(from,to);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator intEvaluator = new IntEvaluator();

            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @Override public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int evaluate = (int) intEvaluator.evaluate(fraction, from, to);
                if(from<to&&evaluate>to)evaluate=to;
                headerView.getmContainer().getLayoutParams().height = evaluate;
                headerView.getmContainer().requestLayout();
                // pendingRefresh is consumed on the first frame, so onRefresh fires when the
                // animation starts, not when it ends.
                if(pendingRefresh){
                    pendingRefresh = false;
                    refreshing = true;
                    xListViewListener.onRefresh();
                }

            }


        });
        va.setDuration(300).start();
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        // -1 means no position has been recorded. This seeds lastY when a gesture arrives without
        // a down, for example after interception.
        if (lastY == -1)
            lastY = ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is positive when the finger moves down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) { // 头部刷新
                    // Damping by 1.8: a 90 px finger move grows the header by 50 px.
                    updateHeaderHeight(deltaY / PULL_RATIO);
                    notifyScrollListener();
                } else if (getLastVisiblePosition() == totalItemCount - 1 && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // The delta is negated, so an upward finger move grows the footer margin.
                    updateFooterHeight(-deltaY / PULL_RATIO);
                }
                break;
            // Up, cancel and every other action end up here: lastY is cleared and the release
            // logic runs.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    Log.e("info","mEnablePullRefresh-->:" + enablePullRefresh + "---->:"+(headerView.getVisiableHeight() > headerRefreshHeight ));
                    // Releasing at or past the refresh height starts a refresh, unless one is
                    // running. onRefresh runs before the header animates back to that height.
                    if (enablePullRefresh && !refreshing && headerView.getVisiableHeight() >= headerRefreshHeight) {
                        refreshing = true;
                        headerView.setState(XListViewHeader.STATE_REFRESHING);
                        if (xListViewListener != null)
                            xListViewListener.onRefresh();
                    }
                    resetHeaderHeight();
                }else if(getLastVisiblePosition() == totalItemCount - 1) {
                    // A load starts only if the footer margin has passed 50 px and no load is
                    // already running.
                    if(enablePullLoad && footerView.getBottomMargin() > LOAD_THRESHOLD && !loadingMore){
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The event always goes on to ListView, so normal scrolling continues alongside the pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame applies its current Y and posts another invalidate
        // to get the next frame.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == MODE_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScrollListener();
        }
        super.computeScroll();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stores the listener. Forwarding happens from the callbacks below, because init
        // registered this list with ListView.
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }

        // Called on every scroll-state change while the last row is in view and no pull-up load
        // is running, whether or not pull-up load is enabled.
        if(!loadingMore&&(firstVisibleItem + visibleItemCount == totalItemCount)&&(null != xListViewListener)){
            xListViewListener.onLoadMore();
        }
    }

    /**
     * These are cached from onScroll so that onScrollStateChanged can tell whether the last row is
     * visible.
     */
    private int firstVisibleItem = 0;
    private int visibleItemCount = 0;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void setXListViewListener(XListViewListener l) {
        xListViewListener = l;
    }

    public void removeHeaderView(){
        if(headerView!=null){
            this.removeHeaderView(headerView);
        }
    }

    /**
     * onRefresh must be followed by stopRefresh, and onLoadMore by stopLoadMore, before another
     * refresh or load can start.
     */
    public interface XListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    /**
     * 滚动监听器，作为{@link XListView#setOnScrollListener(OnScrollListener)} 参数使用
     */
    public interface ScrollCallback extends OnScrollListener {

        /**
         * 当头部高度或回弹滚动位置变化时触发.
         *
         * @param listView 当前ListView
         */
        void onListScrolled(View listView);
    }

}
