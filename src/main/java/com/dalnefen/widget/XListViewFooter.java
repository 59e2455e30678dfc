/*
 * Shows a list footer with a hint text and a progress bar inside a content view. setState picks
 * which of the two is visible and which hint is shown; the bottom margin of the content view can
 * be read and set, and hideContent and showContent collapse the content to zero height or restore
 * it. All views come from one inflated layout found in init.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnefen.R;

public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	private Context context;
	private View contentView;
	private View progressBar;
	private TextView hintText;

	public XListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both views are hidden first, then one is revealed: READY shows the ready hint, LOADING shows
	 * only the progress bar, and every other value, NORMAL included, shows the normal hint.
	 */
	public void setState(int state) {
		hintText.setVisibility(INVISIBLE);
		progressBar.setVisibility(INVISIBLE);
		hintText.setVisibility(INVISIBLE);
		if (state == STATE_READY) {
			hintText.setVisibility(VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(VISIBLE);
		} else {
			hintText.setVisibility(VISIBLE);
			hintText.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// Negative values are ignored, so this never sets a margin below zero.
		if (height < 0)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * normal status
	 */
	public void showHint() {
		// Uses GONE, unlike the INVISIBLE of setState, so the hidden view takes no space.
		hintText.setVisibility(VISIBLE);
		progressBar.setVisibility(GONE);
	}

	/**
	 * loading status
	 */
	public void showProgress() {
		hintText.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
	}

	public void hideContent(){
		// Height zero hides the content while its bottom margin still applies.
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
				.inflate(R.layout.lv_xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintText = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

}
