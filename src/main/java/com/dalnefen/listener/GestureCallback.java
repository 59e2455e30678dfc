/*
 * Receives GestureController's touch events: brightness as 0.1 to 1.0, volume as a percent, and
 * seek positions.
 */
package com.dalnefen.listener;

public interface GestureCallback {
    public void onGestureBegin();
    public void onGestureTap();
    public void onGestureEnd();

    public void onBrightnessChanged(float brightness);

    public void onSeekProgress(int value);

    public void onVolumeChanged(int volume);

    public void onSeekCommit(int value);
}
