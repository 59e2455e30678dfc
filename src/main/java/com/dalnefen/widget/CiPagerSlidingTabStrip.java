/*
 * Keeps a row of text tabs inside a horizontal scroll view in step with a ViewPager. setViewPager,
 * which needs the pager's adapter to be set already, rebuilds one tab per page and registers an
 * internal PageListener. That listener records the scroll position and offset, scrolls the strip
 * to keep the moving tab centred, redraws and forwards every event to the delegate. onDraw reads
 * the same position and offset to slide the indicator between tabs and draws dividers between
 * them.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnefen.R;

/**
 * 可横向滚动的页签条：每页一个标题（取自 adapter 的 getPageTitle），点击页签切换页面，
 * 当前页签下画指示条并跟随 ViewPager 滑动，页面事件再交给 setOnPageChangeListener 设置的监听。
 */
public class CiPagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Holds the tab views; a child's index equals its page index, which onDraw and PageListener
     * both rely on.
     */
    private LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * Reused across draws so onDraw allocates nothing; its colour is switched between the
     * indicator and the divider.
     */
    private Paint paint = new Paint();

    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, as reported by
     * onPageScrolled.
     */
    private float currentPositionOffset = 0f;
    private boolean shouldExpand = false;
    private int dividerColor = 0x1A000000;
    private int indicatorColor;
    private int indicatorHeight;
    private int tabPadding;

    public CiPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public CiPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to at least the strip's width, which expanded tabs need in order
        // to share the space.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it on so the indicator gets painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorColor = getResources().getColor(R.color.ci_pager_tab_indicator);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.ci_pager_tab_indicator_height);
        tabPadding = getResources().getDimensionPixelSize(R.dimen.ci_pager_tab_padding);
    }

    /**
     * pager 须已设置 adapter
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // addOnPageChangeListener leaves other listeners on the pager working. The delegate from
        // setOnPageChangeListener receives events only through this PageListener.
        pager.addOnPageChangeListener(new PageListener());
        // Clears old tabs, so the adapter's current titles fully replace them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            addTab(i, adapter.getPageTitle(i));
        // Takes the pager's current page, so the indicator starts under it before any scroll event
        // arrives.
        currentPosition = pager.getCurrentItem();
        invalidate();
    }

    public void setCiViewPager(CiViewPager ciViewPager) {
        setViewPager(ciViewPager);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Reapplies layout params to the existing tabs, so the change takes effect without
        // rebuilding them.
        for (int i = 0; i < tabsContainer.getChildCount(); i++)
            tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
    }

    /**
     * Otherwise each tab is as wide as its text plus padding; in both cases tabs fill the strip's
     * height.
     */
    private LinearLayout.LayoutParams tabLayoutParams() {
        // 铺满时各页签平分宽度
        return shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextColor(getResources().getColor(R.color.ci_pager_tab_text));
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab, so each click jumps straight to that tab's own
                // page.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, tabLayoutParams());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Skips drawing for an empty strip and for a position left over from before the tabs were
        // rebuilt.
        if (count == 0 || currentPosition >= count)
            return;
        int height = getHeight();
        // 指示条在当前页签和下一页签之间按滑动比例移动
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // For example, with tab 0 spanning 0–100, tab 1 spanning 100–180 and an offset of 0.25:
        // left = 0 + 0.25*100 = 25 and right = 100 + 0.25*80 = 120. The last tab has no next tab,
        // so it is never interpolated.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        // The indicator is drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Draws one divider after each tab except the last, spanning the middle half of the height
        // through integer division.
        for (int i = 0; i < count - 1; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, height / 4, x, height - height / 4, paint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Stored for onDraw; the invalidate below redraws with these values.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // For example, tab left 300, tab width 100, offset 0.5 and strip width 400 give 300 +
            // 50 - 150 = 200, which keeps the tab's moving centre in the middle of the strip.
            // HorizontalScrollView clamps values out of range, including negative ones for the
            // first tabs.
            View tab = tabsContainer.getChildAt(position);
            // 当前页签滚动到中间
            if (tab != null)
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
            invalidate();
            if (delegatePageListener != null)
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Selection needs no strip work of its own, because onPageScrolled already moves the
            // indicator.
            if (delegatePageListener != null)
                delegatePageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null)
                delegatePageListener.onPageScrollStateChanged(state);
        }
    }
}
