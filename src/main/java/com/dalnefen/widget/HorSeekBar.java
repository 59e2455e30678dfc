/*
 * A SeekBar that handles touch input itself. Every down and move sets the progress straight from
 * the touch's x position and asks the parent not to intercept, so a scrolling parent does not take
 * over a horizontal drag. The tracking flag is set on down and move and cleared on up or cancel.
 * The optional HorSeekListener is told when a touch starts and when it ends.
 */
package com.dalnefen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

public class HorSeekBar extends SeekBar {
    int touchDownY = 0;
    int touchX = 0;
    int touchY = 0;
    /**
     * This value is added to every computed progress before clamping. It starts at 0.
     */
    float offset;
    private boolean tracking;
    /**
     * This may be null. Every call through it is guarded.
     */
    HorSeekListener horSeekListener;

    public interface HorSeekListener {
        void onStartTracking();

        void onStopTracking();
    }

    public HorSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorSeekBar(Context context) {
        super(context);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, the method returns false, so the event is not consumed and the gesture
        // goes elsewhere.
        if (!isEnabled())
            return false;

        // getAction keeps the pointer-index bits, so a second finger's down or up matches no case
        // and is simply consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) event.getY();
                setPressed(true);
                invalidate();
                startTracking();
                updateProgress(event);
                disallowParentIntercept(); //让控件的父控件放弃拦截事件
                if (horSeekListener != null)
                horSeekListener.onStartTracking();
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                updateProgress(event);
                setPressed(true);
                invalidate();
                startTracking();
                updateProgress(event);
                disallowParentIntercept(); //让控件的父控件放弃拦截事件
                break;
            case MotionEvent.ACTION_UP:
                // onStopTracking is called before the final progress update for the lift point.
                if (horSeekListener != null)
                horSeekListener.onStopTracking();
                // tracking is normally true here because down set it. The else branch covers an up
                // that arrives without a tracked down.
                if (tracking) {
                    updateProgress(event);
                    stopTracking();
                    setPressed(false);
                } else {
                    startTracking();
                    updateProgress(event);
                    stopTracking();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag ends like a lift, but at the progress of the last move.
                if (horSeekListener != null)
                horSeekListener.onStopTracking();
                stopTracking();
                setPressed(false);
                invalidate();
                break;
        }
        // Every event is consumed while the view is enabled, so this view receives the rest of the
        // gesture.
        return true;
    }

    private void updateProgress(MotionEvent event) {
        // Content width, excluding padding. A width of 0 makes scale infinite or NaN. The clamp
        // then gives max or 0.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float scale;
        int touchProgress = (int) event.getX() - getPaddingLeft();
        // Example: content width 200 px, touch 50 px right of the left padding and max 100 give
        // scale 0.25 and progress 25 before the offset.
        scale = touchProgress / (float) width;
        float progress = scale * getMax() + offset;
        // Clamp the progress to the maximum
        if (progress > getMax())
            progress = getMax();

        // Values below 1 become 0, including negative values from a touch left of the padding.
        // Other values are truncated, so 24.9 becomes 24.
        setProgress(progress < 1 ? 0 : (int) progress);
    }

    /**
     * This sets only the flag. No listener is notified here.
     */
    void startTracking() {
        tracking = true;
    }

    void stopTracking() {
        tracking = false;
    }


    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
    }

    //让控件的父控件放弃拦截事件
    private void disallowParentIntercept() {
        // The parent is null while the view is detached, and in that case nothing is requested.
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    public void setHorSeekListener(HorSeekListener listener) {
        horSeekListener = listener;
    }
}
