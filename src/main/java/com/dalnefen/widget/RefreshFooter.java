/*
 * Holds a footer inflated from a layout and shows or collapses its inner content view by switching
 * that view's height between zero and WRAP_CONTENT. The outer layout stays attached, so hiding
 * frees space without removing the footer.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnefen.R;

/**
 * 页脚加载视图
 */
public class RefreshFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	
	private Context context;
	private View contentView;

	
	public RefreshFooter(Context context) {
		super(context);
		init(context);
	}

	public RefreshFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void hideContent(){
		// The cast requires the content view's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	public void showContent(){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	private void init(Context context){
		this.context = context;
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context)
				.inflate(R.layout.lv_ch_footer_view, null);
		addView(moreView);
		// The inflated view is added without a parent at inflation, so its layout params are set
		// here to fill the width.
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		contentView = moreView.findViewById(R.id.ch_refresh_footer);
	}

}
