/*
 * Read-only short-video list reply: a status string plus an InfoEntity with focus items,
 * recommended items of the same type and the total page count.
 */
package com.dalnefen.bean;

import java.util.List;

/**
 * 短视频列表实体，pages为总页数
 */
public class ShortVideoEntity {
    private String status;
    private InfoEntity info;

    public String getStatus() {
        return status;
    }

    public InfoEntity getInfo() {
        return info;
    }

    public static class InfoEntity {
        private List<UniverSuperItemEntity> focus;
        private List<UniverSuperItemEntity> recommend;
        /**
         * The page count arrives as a string, so callers must parse it and handle null or
         * non-numeric text.
         */
        private String pages;

        public List<UniverSuperItemEntity> getFocus() {
            return focus;
        }

        public List<UniverSuperItemEntity> getRecommend() {
            return recommend;
        }

        public String getPages() {
            return pages;
        }
    }
}
