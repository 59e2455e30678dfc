/*
 * Builds view animations from XML resources with a listener attached. Both public factories go
 * through load, which creates a fresh Animation on each call, so callers do not share animation
 * state.
 */
package com.dalnefen.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalnefen.R;

/**
 * 常用动画
 */
public class AnimationFactory {

    /* 自上而下进入 */
    public static Animation createPushDownInAnimation(Activity activity, Animation.AnimationListener listener) {
        return load(activity, R.anim.lv_push_down_in, listener);
    }

    /* 向上退出 */
    public static Animation createPushUpOutAnimation(Activity activity, Animation.AnimationListener listener) {
        return load(activity, R.anim.lv_push_up_out, listener);
    }

    private static Animation load(Activity activity, int animId, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(activity, animId);
        // A null listener is accepted and leaves the animation without callbacks.
        animation.setAnimationListener(listener);
        return animation;
    }
}
