/*
 * A HorizontalScrollView that adds only the two-argument constructor used by XML inflation, so it
 * cannot be built in code from a Context alone.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SyncHorizontalScrollView extends HorizontalScrollView{

    private int syncPosition = 0;
    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

}
