/*
 * Holds one playback-history record as a plain serializable bean: the video's numeric id, media,
 * play URL, picture URL, title, play time, description and total time. The fields are written
 * through the full constructor or the setters and read back through the getters, and toString
 * lists every field.
 */
package com.dalnefen.bean;

import java.io.Serializable;

public class PlayRecordInfo implements Serializable{

    private Long id;
    private Integer vid;
    private String vMedia;
    private String vPlayUrl;
    private String picUrl;
    private String vTitle;
    /**
     * Boxed Long, so it stays null until a value is set, unlike totaltime, which starts at 0.
     */
    private Long playTime;

	private String description;
	/**
	 * Primitive long that defaults to 0, and it can only be filled through setTotaltime.
	 */
	private long totaltime;
    public PlayRecordInfo() {
    }

    /**
     * Fills every field except totaltime, so a record built here reports a total time of 0 until
     * setTotaltime is called.
     */
    public PlayRecordInfo(Long id, Integer vid, String vMedia, String vPlayUrl, String picUrl, String vTitle, Long playTime, String description) {
        this.id = id;
        this.vid = vid;
        this.vMedia = vMedia;
        this.vPlayUrl = vPlayUrl;
        this.picUrl = picUrl;
        this.vTitle = vTitle;
        this.playTime = playTime;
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

    public String getvPlayUrl() {
        return vPlayUrl;
    }

    public void setvPlayUrl(String vPlayUrl) {
        this.vPlayUrl = vPlayUrl;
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

    public Long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Long playTime) {
        this.playTime = playTime;
    }

	
    /**
     * Prints all nine fields, including description and totaltime, which have no constructor-free
     * defaults beyond null and 0.
     */
    @Override
    public String toString() {
        return "PlayRecordInfo{" +
                ", id=" + id +
                ", vid=" + vid +
                ", vMedia='" + vMedia + '\'' +
                ", vPlayUrl='" + vPlayUrl + '\'' +
                ", picUrl='" + picUrl + '\'' +
                ", vTitle='" + vTitle + '\'' +
                ", playTime=" + playTime +
                ", description='" + description + '\'' +
				", totaltime=" + totaltime+
                '}';
    }

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getTotaltime() {
		return totaltime;
	}

	public void setTotaltime(long totaltime) {
		this.totaltime = totaltime;
	}
}
