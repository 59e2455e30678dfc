/*
 * Vertical error panel built in code: a message line chosen by showError and a retry button.
 * Clicks on the button go to the listener set through setOnTryAgainClickListener, and clicks made
 * before any listener is set are ignored.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnefen.R;

/**
 * 加载失败和网络未连接时的界面：提示文字和"重试"按钮，创建后先隐藏，showError 时显示。
 */
public class CiErrorView extends LinearLayout {
    private TextView messageText;
    /**
     * Null until setOnTryAgainClickListener is called.
     */
    private OnTryAgainClickListener tryAgainListener;

    public CiErrorView(Context context) {
        this(context, null);
    }

    public CiErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageText = new TextView(context);
        messageText.setTextColor(getResources().getColor(R.color.ci_error_text));
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button tryAgainBtn = new Button(context);
        tryAgainBtn.setText(R.string.ci_error_try_again);
        tryAgainBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so the listener can be set or replaced at any
                // point after construction.
                if (tryAgainListener != null)
                    tryAgainListener.onTryAgainClick();
            }
        });
        addView(tryAgainBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts GONE, so the panel takes no layout space until showError is called.
        setVisibility(GONE);
    }

    /**
     * 0 没网络，其他（1）没访问到数据
     */
    public void showError(int type) {
        // Only 0 selects the no-network text; any other value, including negative ones, shows the
        // no-data text.
        messageText.setText(type == 0 ? R.string.ci_error_no_network : R.string.ci_error_no_data);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Passing null turns the retry button into a no-op.
     */
    public void setOnTryAgainClickListener(OnTryAgainClickListener listener) {
        this.tryAgainListener = listener;
    }

    public interface OnTryAgainClickListener {
        void onTryAgainClick();
    }
}
