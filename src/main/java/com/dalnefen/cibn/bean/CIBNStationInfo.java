/*
 * Read-only live channel list reply that holds only the channel entries. Each entry has an id, a
 * name, a logo and the current programme as a UniverPBBean title/time pair, and getInfo returns
 * null when no list was set.
 */
package com.dalnefen.cibn.bean;

import com.dalnefen.bean.UniverPBBean;

import java.util.List;

/**
 * 直播频道列表实体
 *
 */
public class CIBNStationInfo {
    private List<InfoEntity> info;

    public List<InfoEntity> getInfo() {
        return info;
    }

    /**
     * 频道：id、名称、台标与当前节目
     */
    public static class InfoEntity {
        private String tvid;
        private String name;
        private String logo;
        private UniverPBBean current;

        public String getTvid() {
            return tvid;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public UniverPBBean getCurrent() {
            return current;
        }
    }
}
