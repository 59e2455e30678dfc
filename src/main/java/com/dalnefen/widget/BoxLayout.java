/*
 * Arranges its children in a grid with a fixed number of columns, filling each row from left to
 * right. The children come from a BasePagerAdapter. setAdapter registers this view as the
 * adapter's change listener, and both setAdapter and onChanged rebuild every child through
 * refreshViews. onMeasure sizes the grid from the children's measured sizes. onLayout gives each
 * cell an equal share of the measured width, tags each child with its index and attaches a click
 * listener that reports that index to the OnItemClickListener.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalnefen.R;
import com.dalnefen.adapter.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 宫格视图，横向、纵向排列
 *
 */

public class BoxLayout extends ViewGroup implements BasePagerAdapter.OnChangedListener {

    private Context context;
    private final int defaultColumnCount = 4;

    /**
     * 每行的列数，未设置时为默认值
     */
    private int columnCount = 0;


    /**
     * Supplies the children. It must be set through setAdapter before refreshViews can run,
     * because refreshViews reads it without a null check.
     */
    private  BasePagerAdapter adapter;

    public BoxLayout(Context context) {
        this(context, null);
    }

    public BoxLayout(Context context, AttributeSet attrs) {
        super(context,attrs);

        this.context = context;
        // itemSpacing is final, so this constructor must assign it. The one-argument constructor
        // reaches this code through this(context, null).
        itemSpacing = (int) this.context.getResources().getDimension(R.dimen.default_view_space);
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.BoxLayout);
        // Reads the BoxLayout styleable's boxNumColumns, defaulting to 4. The value must be
        // positive, because it is used as a divisor and a modulus.
        columnCount = ta.getInteger(R.styleable.BoxLayout_boxNumColumns, defaultColumnCount);
        // The TypedArray is recycled only after the integer has been read from it.
        ta.recycle();
    }

    /**
     * Item宽度
     */
    private int itemWidth;

    /**
     * 项之间的边距
     */
    private final int itemSpacing;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super.onMeasure is provisional and is always replaced by
        // setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mh = MeasureSpec.getSize(heightMeasureSpec);
        int mw = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);

        int width = 0;
        int rowWidth = 0;
        int height = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
            int w = view.getMeasuredWidth();
            // Vertical margins count toward a row's height, but horizontal margins are not added
            // to the width.
            int h = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // Height counts only the first child of each row. For example, 6 children in 4 columns
            // add the heights of children 0 and 4. Width is that of the widest row.
            if (i % columnCount == 0) {
                height += h;
                rowWidth = 0;
            }
            rowWidth += w;
            width = Math.max(width, rowWidth);
        }

        // Only EXACTLY uses the spec size. AT_MOST and UNSPECIFIED both take the content size,
        // which is not clipped to the spec. For example, 6 children of 100x50 px with no margins
        // in 4 columns give 400x100.
        setMeasuredDimension((wMode == MeasureSpec.EXACTLY) ? mw : width, (hMode == MeasureSpec.EXACTLY) ? mh : height);


    }

    /**
     * This is read when a child is clicked, not when layout runs, so a listener set after layout
     * still receives clicks. It may be null.
     */
    private OnItemClickListener itemClickListener;



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        List<View> lineViews = new ArrayList<View>();

        // Integer division: a measured width of 1081 in 4 columns gives cells of 270 px, and the
        // last pixel is left empty. Each child is stretched or cut to this width whatever its
        // measured width.
        itemWidth = getMeasuredWidth() / columnCount;
        // 当前列、行序号
        int left = 0;
        int top = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);

            if ((i) % columnCount == 0) {
                if (!(i == 0)) {
                    top ++;
                }
                left = 0;
            }

            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            int lt = itemWidth * left;

            // The row offset uses this child's own height and margins. With a height of 50 in row
            // 1, topMargin 4 and bottomMargin 6, the top is 50 + 4*2 + 6*2 = 70. Rows line up only
            // when all children share the same height and margins.
            int vh = childView.getMeasuredHeight() * top + lp.topMargin * (top +1 );

            vh += lp.bottomMargin * (top + 1);
            childView.layout(lt,
                    vh,
                    lt + itemWidth,
                    vh + childView.getMeasuredHeight());
            // The click listener below reads the position back from this tag.
            childView.setTag(i);
            // A new listener replaces the previous one on every layout pass.
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null )
                        itemClickListener.onItemClick(view,(Integer) view.getTag(),BoxLayout.this);
                }
            });

            left ++;

        }

    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position, ViewGroup parent);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setAdapter(BasePagerAdapter listAdapter) {
        adapter = listAdapter;
        adapter.setListener(this);
        refreshViews();
    }

    @Override
    public void onChanged() {
        refreshViews();
    }

    private void refreshViews () {
        // Every child is dropped and recreated from the adapter on each change, so no child view
        // is reused and any state held in the old views is lost.
        removeAllViews();
        BasePagerAdapter adapter = this.adapter;
        for (int i = 0 ; i < adapter.getCount(); i++) {
            View view = adapter.createView(this, i, adapter.getItem(i));
            // The child takes its drawable state, such as pressed, from this layout.
            view.setDuplicateParentStateEnabled(true);
            addView(view);
        }
    }
}
