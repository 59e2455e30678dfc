/*
 * Shows a horizontally scrolling row of text tabs in a RadioGroup, with a sliding indicator image
 * under the selected tab and a filter icon that toggles open and closed. setTabs inflates one
 * TextView per title and gives each an id equal to its index, so checkedId serves as both id and
 * child position everywhere. In flexible mode it measures each title to find how many tabs fit the
 * screen, and from that derives centerIndex. A tab click goes through onClick to selectTab, which
 * closes an open filter, animates the indicator from indicatorX to the tab's left edge, notifies
 * TabChangeListener, posts scrollTask and recolors the tabs. setEnableFix must come before
 * setTabs, because buildTabs reads fixedWidth and itemWidth.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.util.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

/**
 * 可滚动标签栏加过滤开关
 */
public class FilterTabLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * In flexible mode this is the tab count, or the index of the first tab that crosses the
     * available width; setEnableFix sets it to 4.
     */
    private int visibleTabCount = 5; // 可见的Tab数
    /**
     * Child index whose left edge scrollToTab uses as the reference point; buildTabs recomputes it
     * only in flexible mode.
     */
    private int centerIndex = 3; // 中心下标
    private SyncHorizontalScrollView scrollView; // 滚动视图
    private RadioGroup tabGroup; // tab集合
    private RelativeLayout tabContainer; // tab容器
    private ImageView indicator; // 指示条
    private ImageView filterIcon;
    /**
     * Given in dp and converted to px once in findViews; used as each flexible tab's left and
     * right margin and as the indicator's initial offset.
     */
    private int tabPadding = 10;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Because ids equal positions, this also serves as a child index in getChildAt calls.
     */
    private int checkedId; // 当前选中项id
    private FilterSwitchListener filterSwitchListener;
    /**
     * When true, the first performDefaultSelect fires onTabReselected and snaps the indicator,
     * then clears the flag so this happens only once; addTabs also uses it to pick default
     * position 1 instead of 0.
     */
    private boolean animateOnSelect = true;
    /**
     * In fixed mode, the width of every tab and of the indicator; in flexible mode, the text width
     * of the last highlighted tab, written by updateIndicatorWidth.
     */
    private int itemWidth;
    private boolean fixedWidth = false;
    /**
     * Start x of the next indicator animation; after each move it is set to the target tab's
     * getLeft().
     */
    private int indicatorX;
    private boolean overflowed = false; // 溢出
    private boolean filterOpen = false;
    private TabChangeListener tabChangeListener = null; // 回调
    private List<String> tabTitles = new ArrayList<String>(); // 标题集合
    private Handler handler = new Handler();
    /**
     * Reads checkedId when it runs, not when it is posted, so several posts all scroll to the
     * latest selection.
     */
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToTab(scrollView, tabGroup, checkedId);
        }
    };

    public FilterTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FilterTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Constructor for creating the view in code, letting the caller turn off the one-time default
     * reselect callback.
     */
    public FilterTabLayout(Context context, boolean animate) {
        super(context);
        this.context = context;
        this.animateOnSelect = animate;
        initViews();
    }

    private void initViews() {
        findViews();
    }

    /**
     * Must run only once, because it multiplies tabPadding in place.
     */
    private void findViews() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        // For example, 10 at density 3.0 gives 30 px; the int cast truncates fractions.
        tabPadding = (int) (tabPadding * dm.density);

        // Tab views are inflated through the application context's inflater, not the inflater of
        // this view's own context.
        inflater = LayoutInflater.from(context.getApplicationContext());
        LayoutInflater.from(context).inflate(R.layout.lv_comm_scrollview_layout,
                this);
        scrollView = (SyncHorizontalScrollView) findViewById(R.id.comm_scrollview_hsv);
        tabGroup = (RadioGroup) findViewById(R.id.comm_scrollview_rg);
        indicator = (ImageView) findViewById(R.id.comm_scrollview_indicator);
        filterIcon = (ImageView) findViewById(R.id.comm_scrollview_nav_filter);

        tabContainer = (RelativeLayout) findViewById(R.id.comm_scrollview_rlyt);


        bindFilterClick();
    }

    /**
     * Clicks are ignored until a FilterSwitchListener is set, because toggleFilter calls the
     * listener without a null check.
     */
    private void bindFilterClick() {
        View clickFilterContainer = findViewById(R.id.filter_container);
        clickFilterContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filterSwitchListener != null) {
                    toggleFilter();
                }
            }
        });
    }

    /**
     * Picks the icon and callback from the state before the flip, then inverts filterOpen; the
     * listener must be non-null.
     */
    public void toggleFilter() {
        if (filterOpen) {
            filterIcon.setImageResource(R.drawable.lv_ic_filter_dwon);
            filterSwitchListener.onFilterClosed();
        } else {
            filterIcon.setImageResource(R.drawable.lv_ic_filter_up);
            filterSwitchListener.onFilterOpened();
        }
        filterOpen = !filterOpen;

    }

    public boolean isFilterOpen() {
        return filterOpen;
    }

    /**
     * Reports onFilterClosed even when the filter is already closed.
     */
    public void closeFilter() {
        filterIcon.setImageResource(R.drawable.lv_ic_filter_dwon);
        filterSwitchListener.onFilterClosed();
        filterOpen = false;
    }
    /* ===============================public============================== */

    /********************************** setTabs ***********************************/

    public void setTabs(List<String> list) {
        if (list != null) {
            tabTitles = list;
            buildTabs(tabTitles, 0);
        }
    }


    /**
     * Passes -1 so that buildTabs chooses the default position from animateOnSelect.
     */
    private void addTabs(List<String> titles) {
        buildTabs(titles, -1);
    }

    private void buildTabs(List<String> titles, int currentPos) {
        // Clears old tabs first, so repeated calls replace the row rather than append to it; null
        // titles leave an empty group.
        tabGroup.removeAllViews();
        if (titles == null) {
            titles = new ArrayList<String>();
        }
        int size = titles.size();

        if (true == fixedWidth) {
            // Fixed tabs all get the same itemWidth and no margins, so itemWidth must already be
            // set by setEnableFix.
            for (int i = 0; i < size; i++) {
                TextView rb = (TextView) inflater.inflate(
                        R.layout.lv_ch_top_tab_view, null);
                rb.setId(i);
                rb.setText(titles.get(i));
                rb.setLayoutParams(new RadioGroup.LayoutParams(itemWidth,
                        RadioGroup.LayoutParams.MATCH_PARENT));
                rb.setCompoundDrawables(null, null, null, null);
                rb.setBackgroundResource(R.color.translate);
                tabGroup.addView(rb);
                rb.setOnClickListener(this);
            }
        } else {
            // 控制Tab个数
            boolean canVisible = true;// 是否可见
            // Starts by assuming every tab fits; the loop lowers this at the first overflow.
            visibleTabCount = size;
            overflowed = false;
            // 获取屏幕宽
            int screenWidth = ScreenMetrics.getScreenWidth(context)
                    - ScreenMetrics.dpToPx(context, 10) * 2;
            // 当前加载到Child
            int addedWidth = 0;
            for (int i = 0; i < size; i++) {
                TextView rb = (TextView) inflater.inflate(
                        R.layout.lv_ch_top_tab_view, null);
                rb.setId(i);
                rb.setText(titles.get(i));
                // 计算View宽度
                int itemWidth = (int) rb.getPaint().measureText(titles.get(i));

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.MATCH_PARENT);
                params.leftMargin = tabPadding;
                params.rightMargin = tabPadding;
                params.gravity = Gravity.CENTER;
                rb.setGravity(Gravity.CENTER);
                rb.setLayoutParams(params);
                rb.setCompoundDrawables(null, null, null, null);
                rb.setBackgroundResource(R.color.translate);
                tabGroup.addView(rb);
                rb.setOnClickListener(this);
                // Example: available width 1040, tabPadding 30, each title 200 wide gives 260 per
                // tab; the sum reaches 1040 at i = 3, so visibleTabCount becomes 3 and overflowed
                // turns true.
                addedWidth += itemWidth + tabPadding * 2;
                // 宽溢出记录容量
                if (addedWidth >= screenWidth && true == canVisible) {
                    // canVisible ensures that only the first crossing is recorded.
                    canVisible = false;
                    visibleTabCount = i;
                    overflowed = true;
                }

            }

            // With 5 tabs that all fit, centerIndex is 5 / 2 = 2; an overflowing row always uses
            // 2.
            if (true == overflowed) {
                centerIndex = 2;
            } else {
                centerIndex = (int) Math.floor(visibleTabCount / 2);
            }

        }

        // -1 resolves to position 1 when the one-time default animation is still pending, and to 0
        // otherwise.
        if (currentPos == -1) {
            if (animateOnSelect) {
                currentPos = 1;
            } else {
                currentPos = 0;
            }
        }
        // Selection is skipped when that position does not exist, for example with an empty list.
        if (tabGroup.getChildAt(currentPos) != null) {
            performDefaultSelect(currentPos);
            ((TextView) tabGroup.getChildAt(currentPos)).setTextColor(context
                    .getResources().getColor(R.color.color33bbff));
        }

    }

    /********************************* updateTabs **********************************/
    public void moveIndicatorTo(int position) {
        if (tabGroup != null) {

            if (tabGroup.getChildCount() > position) {

                checkedId = tabGroup.getChildAt(position).getId();

                TranslateAnimation tAnim = new TranslateAnimation(indicatorX,
                        tabGroup.getChildAt(checkedId).getLeft(), 0, 0);
                tAnim.setInterpolator(new LinearInterpolator());
                tAnim.setDuration(30);
                tAnim.setFillAfter(true);
                indicator.startAnimation(tAnim);

                indicatorX = tabGroup.getChildAt(checkedId).getLeft();

                scrollToTab(scrollView, tabGroup, checkedId);
                // 高亮
                highlightTab(tabGroup, checkedId, R.color.color33bbff, "#ffffff");
            }

        }
    }

    /**
     * 指示条宽度适应title
     */
    private void updateIndicatorWidth(int position) {
        if (false == fixedWidth && position < tabGroup.getChildCount()) {
            TextView childAt = (TextView) tabGroup.getChildAt(position);
            itemWidth = (int) childAt.getPaint().measureText(
                    childAt.getText().toString());
            ViewGroup.LayoutParams params = indicator.getLayoutParams();
            params.width = itemWidth;
            indicator.setLayoutParams(params);
        }

    }

    /**
     * The parameter shadows the field, so this.checkedId is the one written.
     */
    private void performDefaultSelect(int checkedId) {
        Log.i("info", "performDefault..");
        if (tabGroup != null) {
            if (tabGroup.getChildCount() > checkedId) {
                this.checkedId = tabGroup.getChildAt(checkedId).getId();
                // 默认执行
                if (animateOnSelect) {
                    animateOnSelect = false;

                    // Posting defers onTabReselected, and the runnable reads tabChangeListener
                    // when it runs, so a listener set right after setTabs still receives it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tabChangeListener != null) {
                                tabChangeListener.onTabReselected(FilterTabLayout.this.checkedId);
                            }
                        }
                    });

                    indicatorX = itemWidth;
                    // A zero-duration animation with fillAfter places the indicator at x =
                    // tabPadding at once.
                    TranslateAnimation tAnim = new TranslateAnimation(0,
                            tabPadding, 0, 0);
                    tAnim.setInterpolator(new LinearInterpolator());
                    tAnim.setDuration(0);
                    tAnim.setFillAfter(true);
                    indicator.startAnimation(tAnim);
                }
                // 滚动到指定位置
                post(scrollTask);
                // 高亮
                highlightTab(tabGroup, this.checkedId, R.color.color33bbff,
                        "#ffffff");
            }

        }
    }

    /*********************************** listener **********************************/
    /**
     * 选择指定下标
     */
    public void selectTab(int childPos) {
        if (filterOpen) {
            toggleFilter();
        }
        checkedId = childPos;
        // 移动指示条
        TranslateAnimation tAnim = new TranslateAnimation(indicatorX,
                tabGroup.getChildAt(checkedId).getLeft(), 0, 0);
        tAnim.setInterpolator(new LinearInterpolator());
        // Unlike moveIndicatorTo, this fires onTabSelected, even when the same tab is clicked
        // again.
        tAnim.setDuration(100);
        tAnim.setFillAfter(true);
        indicator.startAnimation(tAnim);

        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(checkedId);
        }

        indicatorX = tabGroup.getChildAt(checkedId).getLeft();

        // 滚动到指定位置
        post(scrollTask);
        // 高亮
        highlightTab(tabGroup, checkedId, R.color.color33bbff, "#ffffff");
    }

    /**
     * 滚动到指定title
     */
    private void scrollToTab(HorizontalScrollView hsv, RadioGroup rg,
                             int targetIndex) {
        // The scroll is skipped when the row has no child at centerIndex.
        if (rg.getChildCount() > centerIndex) {
            int offset = 0;
            TextView targetView = (TextView) rg.getChildAt(targetIndex);
            TextView centerView = (TextView) rg.getChildAt(centerIndex);

            if (targetView != null && centerView != null) {
                // 若目标下标大于中心下标则进行滚动
                if (targetIndex > centerIndex) {
                    offset = targetView.getLeft();
                }
                offset = offset - centerView.getLeft();
                hsv.smoothScrollTo(offset, 0);
            }
        }
    }

    /**
     * 高亮tab
     */
    private void highlightTab(RadioGroup rg, int pos, int colorID, String cancelColor) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            if (i == pos) {
                ((TextView) rg.getChildAt(i)).setTextColor(context
                        .getResources().getColor(colorID));
                updateIndicatorWidth(i);
            } else {
                ((TextView) rg.getChildAt(i)).setTextColor(Color
                        .parseColor(cancelColor));
            }
        }
    }

    public int getCheckId() {
        return checkedId;
    }

    /**
     * The clicked tab's id is its index, set in buildTabs.
     */
    @Override
    public void onClick(View v) {
        checkedId = v.getId();
        selectTab(checkedId);
    }

    /* ===========================getter/setter======================== */
    /**
     * 固定长度
     */
    public void setEnableFix(boolean enableFix) {
        this.fixedWidth = enableFix;
        if (true == fixedWidth) {
            visibleTabCount = 4;
            itemWidth = (ScreenMetrics.getScreenWidth(context) - ScreenMetrics
                    .dpToPx(context, 10) * 2) / visibleTabCount;
            ViewGroup.LayoutParams lp = indicator.getLayoutParams();
            lp.width = itemWidth;
            indicator.setLayoutParams(lp);

        }
    }

    /**
     * indicatorX is not updated here, so repeated calls animate from the same start.
     */
    public void animateIndicatorToChecked() {
        // 移动指示条
        TranslateAnimation tAnim = new TranslateAnimation(indicatorX,
                tabGroup.getChildAt(checkedId).getLeft(), 0, 0);
        tAnim.setInterpolator(new LinearInterpolator());
        tAnim.setDuration(10);
        tAnim.setFillAfter(true);
        indicator.startAnimation(tAnim);
    }

    public void setOnChangedListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    public FilterSwitchListener getOnClickFilterSwitch() {
        return filterSwitchListener;
    }


    public void setOnClickFilterSwitch(FilterSwitchListener dropSwitch) {
        this.filterSwitchListener = dropSwitch;
    }

    /**
     * Receives the state changes of the filter toggle, from clicks, from closeFilter and from
     * selectTab.
     */
    public interface FilterSwitchListener {
        public void onFilterOpened();

        public void onFilterClosed();
    }

    /**
     * onTabSelected comes from clicks and selectTab; onTabReselected comes only from the one-time
     * default selection.
     */
    public interface TabChangeListener {
        public void onTabSelected(int checkIndex);

        public void onTabReselected(int checkIndex);

    }
}
