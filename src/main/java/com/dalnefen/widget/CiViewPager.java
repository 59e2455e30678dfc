/*
 * Plain ViewPager subclass that adds only the two standard constructors and a marker interface
 * extending OnPageChangeListener with no new methods.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页的 ViewPager；CiViewPagerListener 即 ViewPager 自身的页面切换监听，
 * 经 setOnPageChangeListener 交给 ViewPager。
 */
public class CiViewPager extends ViewPager {

    public CiViewPager(Context context) {
        super(context);
    }

    public CiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface CiViewPagerListener extends OnPageChangeListener {
    }
}
