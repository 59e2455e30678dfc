/*
 * Holds one process-wide, mutable list of activities; getStack returns the live list itself, not a
 * copy.
 */
package com.dalnefen.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开页面的栈
 */
public class ActivityStack {
    private static final List<Activity> stack = new ArrayList<Activity>();

    public static List<Activity> getStack() {
        return stack;
    }
}
