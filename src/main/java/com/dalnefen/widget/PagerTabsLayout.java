/*
 * Wraps a CiPagerSlidingTabStrip in an inflated layout with left and right arrow images that show
 * which direction has more tabs. setViewPager or setCiViewPager passes the pager to the strip,
 * sets the arrows for page 0 and installs a page listener. On each page change, that listener
 * updates the arrows through updateNav and forwards the event to the registered
 * PagerChangeListener. Arrows appear only when the pager has more than visibleThreshold pages.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnefen.R;

public class PagerTabsLayout extends RelativeLayout {
    private ImageView navLeft;
    private ImageView navRight;
    private CiPagerSlidingTabStrip tabStrip;

    /**
     * Page count above which the arrows are shown at all.
     */
    private int visibleThreshold = 5;
    /**
     * Positions above this, and before the last page, show both arrows.
     */
    private int edgeTabCount = 3;
    private Context context;

    private int tabPadding = 19;
    private int indicatorX;
    private PagerChangeListener pageChangeListener = null; // 回调


    public PagerTabsLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PagerTabsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PagerTabsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * The pager must already have an adapter, and a PagerChangeListener must be set before any
     * page event, since both are used without null checks.
     */
    public void setViewPager(final ViewPager viewPager) {
        tabStrip.setViewPager(viewPager);
        updateNav(viewPager.getAdapter().getCount(), 0);
        // This replaces any page listener on the strip; each event reads the adapter count again,
        // so a changed count is reflected.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                pageChangeListener.onPageScrolled(i, v, i1);
            }

            @Override
            public void onPageSelected(int i) {
                Log.e("info", "count.." + viewPager.getAdapter().getCount() + "..position..." + i);
                updateNav(viewPager.getAdapter().getCount(),i);
                pageChangeListener.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                pageChangeListener.onPageScrollStateChanged(i);
            }
        });

    }

    /**
     * Same wiring as setViewPager, for a CiViewPager.
     */
    public void setCiViewPager(final CiViewPager ciViewPager) {
        tabStrip.setCiViewPager(ciViewPager);
        updateNav(ciViewPager.getAdapter().getCount(),0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                pageChangeListener.onPageScrolled(i, v, i1);
            }

            @Override
            public void onPageSelected(int i) {
                Log.e("info", "count.." + ciViewPager.getAdapter().getCount() + "..position..." + i);
                updateNav(ciViewPager.getAdapter().getCount(),i);
                pageChangeListener.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                pageChangeListener.onPageScrollStateChanged(i);
            }
        });
    }

    public void setShouldExpand(boolean isExpand) {
        tabStrip.setShouldExpand(isExpand);
    }

    private void initViews() {
        findViews();
    }

    /**
     * Converts the 19 dp padding to px; the strip is found under the id comm_scrollview_hsv.
     */
    private void findViews() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        tabPadding = (int) (tabPadding * dm.density);
        LayoutInflater.from(context).inflate(R.layout.lv_common_pager_tabs,
                this);
        tabStrip = (CiPagerSlidingTabStrip) findViewById(R.id.comm_scrollview_hsv);
        navRight = (ImageView) findViewById(R.id.comm_scrollview_nav_right);
        navLeft = (ImageView) findViewById(R.id.comm_scrollview_nav_left);
    }

    private void showLeftNavOnly() {
        navLeft.setVisibility(View.VISIBLE);
        navRight.setVisibility(View.GONE);
    }

    private void showRightNavOnly() {
        navLeft.setVisibility(View.GONE);
        navRight.setVisibility(View.VISIBLE);
    }

    private void showBothNav() {
        navLeft.setVisibility(View.VISIBLE);
        navRight.setVisibility(View.VISIBLE);
    }

    private void hideNav() {
        navLeft.setVisibility(View.GONE);
        navRight.setVisibility(View.GONE);
    }

    /**
     * Example with count 8: positions 0 to 3 show only the right arrow, 4 to 6 show both and 7
     * shows only the left; a count of 5 or less hides both, and a position matching no branch
     * leaves the arrows unchanged.
     */
    public void updateNav(int count,int position) {
        if (count > visibleThreshold) {
            if (position == count - 1) {
                showLeftNavOnly();
            } else if (position > edgeTabCount && position <= count - 2) {
                showBothNav();
            } else if (position >= 0 && position < visibleThreshold) {
                showRightNavOnly();
            }

        } else {
            hideNav();
        }
    }

    public void setOnPagerChangedListener(PagerChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Receives the pager's page events as forwarded by this layout.
     */
    public interface PagerChangeListener {
        public void onPageSelected(int checkIndex);
        public void onPageScrolled(int i, float v, int i1);
        public void onPageScrollStateChanged(int i);

    }
}
