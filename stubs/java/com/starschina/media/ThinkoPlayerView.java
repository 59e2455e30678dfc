/*
 * prepareToPlay shows the loading view and posts ready, which switches to playing on a later
 * main-looper pass; start and pause only switch between paused and playing; stop and release
 * cancel a pending ready.
 */
package com.starschina.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.starschina.abs.media.ThinkoPlayerCtrlView;

/**
 * Stand-in for the Thinko live player SDK's player view: the SDK's player and its server are not
 * rebuilt. It keeps the channel and the playing state, shows the control and loading views it is
 * given, and draws a dark picture with the channel on it.
 */
public class ThinkoPlayerView extends RelativeLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    private int state = STATE_IDLE;
    private int channelId;
    private String channelName;
    private String libPath;
    private boolean adBack = true;
    private ThinkoPlayerCtrlView ctrlView;
    private View loadingView;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The channel is ready a moment after prepareToPlay, like a stream that has buffered.
    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            setLoadingVisible(false);
            state = STATE_PLAYING;
            invalidate();
        }
    };

    public ThinkoPlayerView(Context context) {
        super(context);
        init();
    }

    public ThinkoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(16, 16, 24));
        setWillNotDraw(false);
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    /** 0 keeps the size the layout gives. */
    public void setPlayerSize(int width, int height) {
        if (width > 0 && height > 0 && getLayoutParams() != null) {
            getLayoutParams().width = width;
            getLayoutParams().height = height;
            requestLayout();
        }
    }

    public void setPlayerLibPath(String path) {
        libPath = path;
    }

    public void disableAdBack() {
        adBack = false;
    }

    public void setMediaCtrlView(ThinkoPlayerCtrlView view) {
        removeView(ctrlView);
        ctrlView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLoadingView(View view, RelativeLayout.LayoutParams params) {
        removeView(loadingView);
        loadingView = view;
        view.setVisibility(GONE);
        addView(view, params);
    }

    public void prepareToPlay(int channelId, String channelName) {
        removeCallbacks(ready);
        this.channelId = channelId;
        this.channelName = channelName;
        state = STATE_PREPARING;
        setLoadingVisible(true);
        invalidate();
        post(ready);
    }

    public void start() {
        if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    public void stop() {
        removeCallbacks(ready);
        setLoadingVisible(false);
        state = STATE_IDLE;
        invalidate();
    }

    public void release() {
        stop();
        channelName = null;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    private void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (channelName != null) {
            canvas.drawText(channelName + " (" + channelId + ")", getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }
}
