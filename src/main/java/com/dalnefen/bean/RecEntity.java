/*
 * Read-only recommendation page reply: a status string and a nested InfoEntity that carries the
 * focus items and the grouped recommendation rows.
 */
package com.dalnefen.bean;

import java.util.List;

/**
 * 推荐页实体：焦点图与分组推荐
 */
public class RecEntity {
    private String status;
    private InfoEntity info;

    public String getStatus() {
        return status;
    }

    public InfoEntity getInfo() {
        return info;
    }

    /**
     * Static nested, so it can be created without an enclosing RecEntity instance.
     */
    public static class InfoEntity {
        private List<UniverSuperItemEntity> focus;
        private List<UniverRecEntity> recommend;

        public List<UniverSuperItemEntity> getFocus() {
            return focus;
        }

        public List<UniverRecEntity> getRecommend() {
            return recommend;
        }
    }
}
