package com.starschina.abs.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Thinko live player SDK's base of control views: a plain RelativeLayout that the
 * player view shows over the picture.
 */
public class ThinkoPlayerCtrlView extends RelativeLayout {

    public ThinkoPlayerCtrlView(Context context) {
        super(context);
    }

    public ThinkoPlayerCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
