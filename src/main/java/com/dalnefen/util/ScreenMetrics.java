/*
 * Converts sizes using the display density.
 */
package com.dalnefen.util;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenMetrics {

    /* dp转px，四舍五入 */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /* 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
