package com.dalnefen.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnefen.R;

/**
 * XListView 的下拉刷新头部。容器高度随下拉变化（setVisiableHeight），内容贴底显示。
 * XListView 用 0 表示普通状态，用 1 表示开始刷新。
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_REFRESHING = 1;
	private LinearLayout container;
	private View progressBar;
	private TextView hintText;

	public XListViewHeader(Context context) {
		super(context);
		// Inflated with a null parent, so the layout's own root params are dropped and replaced by
		// those passed to addView.
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// 初始高度为 0，头部不可见
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Keeps the container against the header's bottom edge while the header's own height
		// changes.
		setGravity(Gravity.BOTTOM);
		// findViewById on this view searches the container that was just added, so these lookups
		// must come after addView.
		progressBar = findViewById(R.id.xlistview_header_progressbar);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
	}

	public void setState(int state) {
		// INVISIBLE keeps the spinner's space, so the hint text does not shift when refreshing
		// starts.
		progressBar.setVisibility(state == STATE_REFRESHING ? VISIBLE : INVISIBLE);
		// Any state other than 1 shows the normal hint.
		if (state == STATE_REFRESHING) {
			hintText.setText(R.string.xlistview_header_hint_loading);
		} else {
			hintText.setText(R.string.xlistview_header_hint_normal);
		}
	}

	/**
	 * Negative heights become 0, since a negative layout height would mean match/wrap.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the stored layout height, 0 at first, not a measured size.
		return container.getLayoutParams().height;
	}

	public LinearLayout getmContainer() {
		return container;
	}
}
