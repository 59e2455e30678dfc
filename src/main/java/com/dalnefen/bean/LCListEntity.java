/*
 * Read-only holder for a live channel list: a status string and its channel items, with getters
 * only.
 */
package com.dalnefen.bean;

import java.util.List;

/**
 * 直播频道列表实体
 */
public class LCListEntity {
    private String status;
    private List<LCListItemEntity> info;

    public String getStatus() {
        return status;
    }

    public List<LCListItemEntity> getInfo() {
        return info;
    }
}
