/*
 * Makes a GridView that measures itself to the full height of all its rows and never scrolls
 * itself, so it can sit inside a scrolling parent.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NonScrollGridView extends GridView {
	
	public NonScrollGridView(Context context) {
		super(context);
	}

	public NonScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, and AT_MOST lets
		// GridView report the height of every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(l);
	}

	@Override
	public int getFirstVisiblePosition() {
		return super.getFirstVisiblePosition();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Move events are consumed here and never reach the grid or its children, while down and
		// up still arrive so taps keep working.
		if(event.getAction() == MotionEvent.ACTION_MOVE)  
			return true;  
        return super.dispatchTouchEvent(event);  
	}
}
