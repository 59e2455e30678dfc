/*
 * Holds one saved video record as a serializable bean: an id, a numeric video id, media and title
 * strings, a picture URL, an online/local marker, the time it was saved and a description, each
 * read and written through plain getters and setters.
 */
package com.dalnefen.bean;

import java.io.Serializable;

/**
 * 视频收藏信息
 *
 */
public class CollectionInfo implements Serializable {

    private Long id;

    private Integer vid;

    private String vMedia;

    private String picUrl;

    private String vTitle;

    private String isOnline;

    private Long collectionTime;

    // 视频描述或简介
    private String description;

    public CollectionInfo() {
    }

    /**
     * Copies the arguments straight into the matching fields with no checks, so any of them may be
     * null.
     */
    public CollectionInfo(Long id, Integer vid, String vMedia, String picUrl,
                          String vTitle, String isOnline, Double percentage,
                          Long collectionTime, String description) {
        super();
        this.id = id;
        this.vid = vid;
        this.vMedia = vMedia;
        this.picUrl = picUrl;
        this.vTitle = vTitle;
        this.isOnline = isOnline;
        this.collectionTime = collectionTime;
        this.description = description;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getVid() {
        return vid;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }

    public String getvMedia() {
        return vMedia;
    }

    public void setvMedia(String vMedia) {
        this.vMedia = vMedia;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getvTitle() {
        return vTitle;
    }

    public void setvTitle(String vTitle) {
        this.vTitle = vTitle;
    }

    public Long getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(Long collectionTime) {
        this.collectionTime = collectionTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads the isOnline field, which this getter shares with setLocal; if it was never set, the
     * getter yields "lc" instead of null, so callers always get a non-null marker.
     */
    public String getIsLocal() {
        return isOnline == null ? "lc" : isOnline;
    }

    /**
     * Writes the same isOnline field that getIsLocal reads; passing null makes getIsLocal fall
     * back to "lc" again.
     */
    public void setLocal(String isLocal) {
        this.isOnline = isLocal;
    }

    @Override
    public String toString() {
        return "CollectionInfo [id=" + id + ", vid=" + vid + ", vMedia="
                + vMedia + ", picUrl=" + picUrl + ", vTitle=" + vTitle
                + ", collectionTime=" + collectionTime + ", description="
                + description + "]";
    }

}
