/*
 * Title bar laid out in code as a RelativeLayout. addText creates each TextView with shared
 * padding, colour and centring and pins it with one rule, giving a back text on the left, a title
 * in the centre and an empty choose text on the right. Callers set the title by resource id and
 * attach click handlers through the two getters.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;

/**
 * 标题栏：左边返回按钮，中间标题，右边的选择（编辑）文字。
 */
public class CiTitle extends RelativeLayout {
    private TextView backBtn;
    private TextView titleText;
    private TextView chooseTv;

    public CiTitle(Context context) {
        this(context, null);
    }

    public CiTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets a minimum height only, so the bar can still be taller if its own layout params ask
        // for that.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.ci_title_height));
        backBtn = addText(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtn.setText(R.string.ci_title_back);
        titleText = addText(RelativeLayout.CENTER_IN_PARENT);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Starts with no text; callers fill it and wire its clicks through getChooseTv.
        chooseTv = addText(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * Each call adds a new child, so the order of the three calls in the constructor only decides
     * drawing order, not position.
     */
    private TextView addText(int rule) {
        TextView text = new TextView(getContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.ci_title_padding);
        text.setPadding(padding, 0, padding, 0);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(R.color.ci_title_text));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(text, params);
        return text;
    }

    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public TextView getChooseTv() {
        return chooseTv;
    }

    public View getBackBtn() {
        return backBtn;
    }
}
