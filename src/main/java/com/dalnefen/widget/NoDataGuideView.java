/*
 * Shows an empty-state panel built by inflating lv_nodata_guide_layout and adding it to fill this
 * layout. initView caches the logo, the three text views and the centre layout. The setters then
 * fill the icon and the texts from resource ids. setmDisplay moves the centre block down by a
 * fifth of the display height.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;

public class NoDataGuideView extends LinearLayout {

    private ImageView logoView;
    private TextView msgView1,  descriptionView, linkView;
    private LinearLayout centerLayout;
    private Display display;

    /**
     * Root of the inflated layout. The lazy getters search it again for their views.
     */
    View contentView;

    public NoDataGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoDataGuideView(Context context) {
        super(context);
        initView();
    }

    public void setmDisplay(Display mDisplay) {
        this.display = mDisplay;
        // The cast requires centerLayout's parent in the XML to be a RelativeLayout. On a 1920 px
        // display the top margin becomes 384.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) centerLayout.getLayoutParams();
        lp.topMargin = mDisplay.getHeight()/5;
        centerLayout.setLayoutParams(lp);
    }

    public void initView() {
        // With a null root, the layout parameters of the XML root are dropped. The MATCH_PARENT
        // parameters below replace them.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.lv_nodata_guide_layout, null);
        logoView = (ImageView) contentView.findViewById(R.id._nodata_guide_logo);
        msgView1 = (TextView) contentView.findViewById(R.id._nodata_msg1);
        descriptionView = (TextView) contentView.findViewById(R.id._nodata_msg2);
        linkView = (TextView) contentView.findViewById(R.id._nodata_msg3);
        centerLayout = (LinearLayout) contentView.findViewById(R.id.center_no_data_layout);


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setGravity(Gravity.CENTER);
        addView(contentView, lp);
    }



    public void setIcon(int resId) {
        // The icon is set as a background, so it is stretched to the view's size.
        logoView.setBackgroundResource(resId);
    }

    /**
     * All three arguments are string resource ids. An id that does not exist throws
     * Resources.NotFoundException.
     */
    public void setMessages(int label1Id, int label2Id, int label3Id) {
        msgView1.setText(label1Id);
        descriptionView.setText(label2Id);
        linkView.setText(label3Id);
    }

    /**
     * 获取链接跳转按钮
     */
    public TextView getLinkView() {
        // initView already looks this view up, so the lookup here runs again only if that earlier
        // lookup found nothing.
        if (linkView == null)
            linkView = (TextView) contentView.findViewById(R.id._nodata_msg3);
        return linkView;
    }

    /**
     * 获取描述文字
     */
    public TextView getDescriptionView() {
        if (descriptionView == null)
            descriptionView = (TextView) contentView.findViewById(R.id._nodata_msg2);
        return descriptionView;
    }
}
