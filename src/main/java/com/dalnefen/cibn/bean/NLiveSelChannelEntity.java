/*
 * Carries a list of channels: a status and notice, then InfoEntity rows with id, tvid, channel and
 * display names, order, logo and poster fields. Every field is a String, including id, order_num
 * and post_show, which NLiveDetailEntity.InfoEntity holds as ints, so any numeric use needs
 * parsing first.
 */
package com.dalnefen.cibn.bean;

import java.util.List;

/**
 * 可选频道 实体
 *
 */
public class NLiveSelChannelEntity {
    private String status;
    private String notice;
    /**
     * info stays null until setInfo is called; getInfo returns the stored list itself, so changes
     * made through it reach this object.
     */
    private List<InfoEntity> info;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setInfo(List<InfoEntity> info) {
        this.info = info;
    }

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public List<InfoEntity> getInfo() {
        return info;
    }

    /**
     * tv_name and name are separate strings; neither is derived from the other, so each must be
     * set on its own.
     */
    public static class InfoEntity {
        private String id;
        private String tvid;
        private String tv_name;
        private String name;
        private String order_num;
        private String logo;
        private String post_url;
        /**
         * post_show is text, so any test of it compares strings, not numbers.
         */
        private String post_show;

        public void setId(String id) {
            this.id = id;
        }

        public void setTvid(String tvid) {
            this.tvid = tvid;
        }

        public String getTv_name() {
            return tv_name;
        }

        public void setTv_name(String tv_name) {
            this.tv_name = tv_name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setPost_url(String post_url) {
            this.post_url = post_url;
        }

        public void setPost_show(String post_show) {
            this.post_show = post_show;
        }

        public String getId() {
            return id;
        }

        public String getTvid() {
            return tvid;
        }

        public String getName() {
            return name;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getLogo() {
            return logo;
        }

        public String getPost_url() {
            return post_url;
        }

        public String getPost_show() {
            return post_show;
        }
    }
}
