/*
 * Builds its content in code rather than from XML: a centred horizontal row holding a default
 * spinner and a loading string. Unlike the error view, it is visible as soon as it is created.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnefen.R;

/**
 * 加载中界面：一个转圈进度条和"加载中..."文字，show/hide 切换显示。
 */
public class CiCommLoading extends LinearLayout {

    public CiCommLoading(Context context) {
        this(context, null);
    }

    public CiCommLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText(R.string.ci_comm_loading_text);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // Uses GONE rather than INVISIBLE, so the hidden loader takes no layout space.
        setVisibility(GONE);
    }
}
