/*
 * Inflates the lv_view_cibn_loading layout into itself when constructed and has no other
 * behaviour, so it is only a frame around that layout.
 */
package com.dalnefen.cibn;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dalnefen.R;

/**
 * A simple loading page.
 */
public class LoadingView extends FrameLayout {

    private Context context;

    public LoadingView(Context context) {
        super(context);
        this.context = context;
        inflateView();
    }

    private void inflateView() {
        View.inflate(context, R.layout.lv_view_cibn_loading, this);
    }

}
