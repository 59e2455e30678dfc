/*
 * Read-only description of one live channel: poster URL, display name, channel id and channel
 * name, plus the current and next programmes as UniverPBBean title/time pairs. It has only
 * getters, and either programme stays null when unset.
 */
package com.dalnefen.bean;

/**
 * 直播频道：海报、名称、频道id与名称，当前及下一个节目
 */
public class LCListItemEntity {
    private String post_url;
    private String name;
    private String tvid;
    private String tv_name;
    private UniverPBBean current;
    private UniverPBBean next;

    public String getPost_url() {
        return post_url;
    }

    public String getName() {
        return name;
    }

    public String getTvid() {
        return tvid;
    }

    public String getTv_name() {
        return tv_name;
    }

    public UniverPBBean getCurrent() {
        return current;
    }

    public UniverPBBean getNext() {
        return next;
    }
}
