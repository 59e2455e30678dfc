/*
 * Models a schedule response for one channel: a status and notice, then an InfoEntity that
 * describes the channel (ids, name, order, logo and poster fields). Its items are grouped into
 * ItemsEntity entries. Each entry pairs a long date with a list of NPlayBillBean, the bean that
 * ProgramListAdapter renders, so one group's list can be passed straight to that adapter. All
 * other members are plain storage through setters and getters.
 */
package com.dalnefen.cibn.bean;

import com.dalnefen.bean.NPlayBillBean;

import java.util.List;

/**
 * 时间对应的节目单 实体
 *
 */
public class NLiveDetailEntity {
    /**
     * Kept as the string "200" because status is a String, so a check against it must use equals
     * rather than ==.
     */
    public static String STATUS_SUCCESS = "200";
    private String status;
    private String notice;
    private InfoEntity info;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setInfo(InfoEntity info) {
        this.info = info;
    }

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public InfoEntity getInfo() {
        return info;
    }

    /**
     * Unlike NLiveSelChannelEntity.InfoEntity, this class holds its ids, order number and poster
     * flag as ints.
     */
    public static class InfoEntity {
        private int id;
        private int tvid;
        private String name;
        private int order_num;
        private String logo;
        private String post_url;
        private int post_show;
        private List<ItemsEntity> items;

        public void setId(int id) {
            this.id = id;
        }

        public void setTvid(int tvid) {
            this.tvid = tvid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrder_num(int order_num) {
            this.order_num = order_num;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setPost_url(String post_url) {
            this.post_url = post_url;
        }

        public void setPost_show(int post_show) {
            this.post_show = post_show;
        }

        public void setItems(List<ItemsEntity> items) {
            this.items = items;
        }

        public int getId() {
            return id;
        }

        public int getTvid() {
            return tvid;
        }

        public String getName() {
            return name;
        }

        public int getOrder_num() {
            return order_num;
        }

        public String getLogo() {
            return logo;
        }

        public String getPost_url() {
            return post_url;
        }

        public int getPost_show() {
            return post_show;
        }

        public List<ItemsEntity> getItems() {
            return items;
        }

        /**
         * One date group; this class does not fix the unit of date, and item stays null until
         * setItem is called.
         */
        public static class ItemsEntity {
            private long date;
            private List<NPlayBillBean> item;

            public void setDate(long date) {
                this.date = date;
            }

            public void setItem(List<NPlayBillBean> item) {
                this.item = item;
            }

            public long getDate() {
                return date;
            }

            public List<NPlayBillBean> getItem() {
                return item;
            }
        }
    }
}
