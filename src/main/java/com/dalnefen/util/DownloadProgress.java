/*
 * Process-wide mutable flags kept in public static fields, with no synchronisation.
 */
package com.dalnefen.util;

/**
 * 全局状态：下载状态(1下载中，0未下载)与编辑模式
 */
public class DownloadProgress {
    public static int downloadState = 0;
    public static boolean editMode = false;
}
