/*
 * Converts both sequences to String and delegates to String.indexOf, so a negative start is
 * treated as 0.
 */
package com.dalnefen.util;

/**
 * CharSequence工具
 */
public class CharSequenceUtils {

    /* 从start起查找searchChar首次出现的位置，找不到返回-1 */
    public static int indexOf(CharSequence cs, CharSequence searchChar, int start) {
        return cs.toString().indexOf(searchChar.toString(), start);
    }
}
