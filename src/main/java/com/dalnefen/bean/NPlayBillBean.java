/*
 * Mutable programme-guide row that is filled field by field through setters; nothing checks the
 * values it is given.
 */
package com.dalnefen.bean;

/**
 * 节目单条目：开始时间(秒)、节目名、状态(1已播，2正在播，3未播)
 */
public class NPlayBillBean {
    private long timestamp;
    private String title;
    /**
     * Starts at 0, which is none of the three documented states, until setFlag is called.
     */
    private int flag;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
