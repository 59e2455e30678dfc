/*
 * Holds one video's metadata and download state in a Serializable bean: identifiers, names, URLs,
 * size, clarity codes, M3U8 segment position, pause kind, speed and timing. The Drawable logo and
 * the two HttpURLConnection fields are transient, so they are not written by Java serialization
 * and come back null after deserialization. Some getters normalize as they read: getVideoBaseName
 * and getVideoLocalUrl write their fallback back into the field, while getLoadSource only returns
 * one. copy moves a chosen subset of fields from one instance into another through these getters
 * and setters, so the normalization applies during the copy.
 */
package com.dalnefen.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dalnefen.util.StringUtils;

import java.io.Serializable;
import java.net.HttpURLConnection;

public class VideoInfo implements Serializable {

    /**
     * Defaults to 0. Apart from its accessors, only copy and toString touch it here.
     */
    private int m3u8PicePosition = 0;
    /**
     * Kept as an int flag rather than a boolean. isM3u8() treats any nonzero value as true, so the
     * M3U8 and MP4 constants below map to true and false.
     */
    private int isM3u8 = 0;
    private String videoId;
    private String videoName;
    /**
     * May be filled lazily from videoName by getVideoBaseName, so its stored value can change on a
     * read.
     */
    private String videoBaseName;
    private String videoSize;
    private String versionName;

    /**
     * Writes into o from n and never touches this instance. Because it reads through n's getters,
     * n itself can change: if n.videoBaseName is null and n.videoName is "Clip", n.videoBaseName
     * becomes "Clip" and o gets "Clip". o also gets "" for an empty load source. Fields such as
     * videoSize, version data, site, taskId, timing, check and loading flags, connections and the
     * logo are not copied, so o keeps its own values for them.
     */
    public void copy(VideoInfo o,VideoInfo n) {
        o.setNetSpeeds(n.getNetSpeeds());
        o.setVideoName(n.getVideoName());
        o.setVideoBaseName(n.getVideoBaseName());
        o.setVid(n.getVid());
        o.setIsAutoPaused(n.getIsAutoPaused());
        o.setAid(n.getAid());
        o.setVideoLoadUrl(n.getVideoLoadUrl());
        o.setVideoLocalUrl(n.getVideoLocalUrl());
        o.setVideoId(n.getVideoId());
        o.setM3u8PicePosition(n.getM3u8PicePosition());
        o.setIsM3u8(n.getIsM3u8());
        o.setVideoLogoUrl(n.getVideoLogoUrl());
        o.setType(n.getType());

        o.setLoadSource(n.getLoadSource());// 下载来源
        o.setDifination(n.getDifination());// 清晰度码

        o.setIsSoHuCanLoad(n.getIsSoHuCanLoad());
        o.setIsWaSuCanLoad(n.getIsWaSuCanLoad());
        o.setOffDifination(n.getOffDifination());

    }

    public String getOffDifination() {
        return offDifination;
    }

    public void setOffDifination(String offDifination) {
        this.offDifination = offDifination;
    }

    private String offDifination;

    public int getIsM3u8() {
        return isM3u8;
    }

    public void setIsM3u8(int isM3u8) {
        this.isM3u8 = isM3u8;
    }

    /**
     * Example: isM3u8 = 1 (M3U8) gives true, 0 (MP4) gives false, and 2 also gives true.
     */
    public boolean isM3u8() {
        return getIsM3u8() != 0;
    }

    public String getBestvCdnLoadUrl() {
        return bestvCdnLoadUrl;
    }

    public void setBestvCdnLoadUrl(String bestvCdnLoadUrl) {
        this.bestvCdnLoadUrl = bestvCdnLoadUrl;
    }

    /**
     * Not copied by copy.
     */
    private String bestvCdnLoadUrl;

    public int getM3u8PicePosition() {
        return m3u8PicePosition;
    }

    public void setM3u8PicePosition(int m3u8PicePosition) {
        this.m3u8PicePosition = m3u8PicePosition;
    }

    private String videoLoadUrl;// 下载链接
    private String videoLocalUrl;// 本地文件位置
    /**
     * Starts as "", unlike most other String fields here, which start as null.
     */
    private String videoHtmlUrl = "";
    private String videoLogoUrl;
    private String description;
    private String phase;
    private String type;
    /**
     * Transient, so a deserialized instance has no logo until setVideoLogo is called again.
     */
    private transient Drawable videoLogo;

    /**
     * Both connections are transient and are null after deserialization. toString prints them
     * through their own toString.
     */
    private transient HttpURLConnection initSizeConnect;
    private transient HttpURLConnection loadDataConnect;
    /**
     * Values meant for isM3u8.
     */
    public static final int M3U8 = 1;
    public static final int MP4 = 0;

    /**
     * 两种状态：自动暂停 人为暂停
     */
    public static final int AUTO_PAUSED = 1;//自动暂停
    public static final int PERSON_PAUSED = 2;//人为暂停

    /**
     * Returns the constant itself, the same as reading AUTO_PAUSED directly.
     */
    public static int getAutoPaused() {
        return AUTO_PAUSED;
    }

    public static int getPersonPaused() {
        return PERSON_PAUSED;
    }

    private String unique;

    public void setUnique(String unique) {
        this.unique = unique;
    }

    /**
     * 标记该视频是否支持下载
     */
    private boolean isSupportLoad = true;

    /**
     * Defaults to true when nothing has called setSupportLoad(false).
     */
    public boolean isSupportLoad() {
        return isSupportLoad;
    }

    public void setSupportLoad(boolean supportLoad) {
        isSupportLoad = supportLoad;
    }

    /**
     * Computed on every call as videoId followed by type, without reading the unique field. For
     * videoId "42" and type "mp4" it returns "42mp4". A null part is concatenated as the text
     * "null".
     */
    public String getUnique() {
        return videoId + type;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so loadSource and videoLocalUrl can show null where their getters
        // would return "". It also shows the stored unique field rather than getUnique().
        return "VideoInfo{" +
                "videoId='" + videoId + '\'' +
                ", videoName='" + videoName + '\'' +
                ", videoBaseName='" + videoBaseName + '\'' +
                ", videoSize='" + videoSize + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", videoLoadUrl='" + videoLoadUrl + '\'' +
                ", bestvCdnLoadUrl='" + bestvCdnLoadUrl + '\'' +
                ", m3u8PicePosition=" + m3u8PicePosition +
                ", isM3u8=" + isM3u8 +
                ", videoLocalUrl='" + videoLocalUrl + '\'' +
                ", videoHtmlUrl='" + videoHtmlUrl + '\'' +
                ", initSizeConnect=" + initSizeConnect +
                ", loadDataConnect=" + loadDataConnect +
                ", netSpeeds=" + netSpeeds +
                ", loadSource='" + loadSource + '\'' +
                ", sourceall='" + sourceall + '\'' +
                ", videoDes='" + videoDes + '\'' +
                ", isAutoPaused=" + isAutoPaused +
                ", isWaSuCanLoad=" + isWaSuCanLoad +
                ", isSoHuCanLoad=" + isSoHuCanLoad +
                ", SoHuLoadCount=" + SoHuLoadCount +
                ", aid=" + aid +
                ", vid=" + vid +
                ", site=" + site +
                ", difination=" + difination +
                ", taskId=" + taskId +
                ", videoLoadTime=" + videoLoadTime +
                ", unique='" + unique + '\'' +
                ", beginLoadtime=" + beginLoadtime +
                ", currentTime=" + currentTime +
                ", isSupportLoad=" + isSupportLoad +
                ", videoLogoUrl='" + videoLogoUrl + '\'' +
                ", description='" + description + '\'' +
                ", videoLogo=" + videoLogo +
                ", phase='" + phase + '\'' +
                ", type='" + type + '\'' +
                ", offDifination='" + offDifination + '\'' +
                ", isChecked=" + isChecked +
                ", isLoading=" + isLoading +
                '}';
    }

    /**
     * Defaults to 0. copy transfers it.
     */
    private long netSpeeds = 0;// 网络速度
    private String loadSource;// 下载来源
    private String sourceall = "";
    private String videoDes = "";// 视频描述
    /**
     * Boxed Integer defaulting to AUTO_PAUSED. The setter stores null as given, so a caller
     * unboxing getIsAutoPaused() could get a NullPointerException.
     */
    private Integer isAutoPaused = AUTO_PAUSED;//1.自动暂停 2.手动暂停

    /**
     * Plain int flags defaulting to 0. copy transfers both of them.
     */
    private int isWaSuCanLoad;
    private int isSoHuCanLoad;

    public int getIsWaSuCanLoad() {
        return isWaSuCanLoad;
    }

    public void setIsWaSuCanLoad(int isWaSuCanLoad) {
        this.isWaSuCanLoad = isWaSuCanLoad;
    }

    public int getIsSoHuCanLoad() {
        return isSoHuCanLoad;
    }

    public void setIsSoHuCanLoad(int isSoHuCanLoad) {
        this.isSoHuCanLoad = isSoHuCanLoad;
    }

    public int getSoHuLoadCount() {
        return SoHuLoadCount;
    }

    public void setSoHuLoadCount(int soHuLoadCount) {
        SoHuLoadCount = soHuLoadCount;
    }

    /**
     * Not copied by copy.
     */
    private int SoHuLoadCount;

    private long aid;
    private long vid;
    private int site;
    private int difination;// 清晰度码
    private int taskId;// 任务id
    private long videoLoadTime;// 下载时间

    public Integer getIsAutoPaused() {
        return isAutoPaused;
    }

    public void setIsAutoPaused(Integer isAutoPaused) {
        this.isAutoPaused = isAutoPaused;
    }

    public long getVideoLoadTime() {
        return videoLoadTime;
    }

    public void setVideoLoadTime(long videoLoadTime) {
        this.videoLoadTime = videoLoadTime;
    }

    public String getVideoDes() {
        return videoDes;
    }

    public void setVideoDes(String videoDes) {
        this.videoDes = videoDes;
    }

    public String getSourceall() {
        return sourceall;
    }

    public void setSourceall(String sourceall) {
        this.sourceall = sourceall;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public int getSite() {
        return site;
    }

    public void setSite(int site) {
        this.site = site;
    }

    public int getDifination() {
        return difination;
    }

    public void setDifination(int difination) {
        this.difination = difination;
    }

    public String getLoadSource() {
        // TextUtils.isEmpty is true for null or a zero-length string, so either case returns "".
        // The field itself is left unchanged.
        if (TextUtils.isEmpty(loadSource)) {
            return "";
        }
        return loadSource;
    }

    public void setLoadSource(String loadSource) {
        this.loadSource = loadSource;
    }

    /**
     * Not copied by copy.
     */
    private int versionCode;

    /**
     * 下载状态
     */
    private boolean isChecked;
    /**
     * Defaults to false. Not copied by copy.
     */
    private boolean isLoading;

    public long getNetSpeeds() {
        return netSpeeds;
    }

    public void setNetSpeeds(long netSpeeds) {
        this.netSpeeds = netSpeeds;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoBaseName() {
        // Falls back to videoName when the base name is null, empty, or the literal text
        // "videoBaseName", and stores that fallback. A later setVideoName therefore no longer
        // changes the base name. If videoName is also null, the field stays null and the check
        // runs again on the next call.
        if (videoBaseName == null || "videoBaseName".equals(videoBaseName) || videoBaseName.length() == 0) {
            videoBaseName = getVideoName();
        }
        return videoBaseName;
    }

    public void setVideoBaseName(String videoBaseName) {
        this.videoBaseName = videoBaseName;
    }

    public HttpURLConnection getInitSizeConnect() {
        return initSizeConnect;
    }

    public void setInitSizeConnect(HttpURLConnection initSizeConnect) {
        this.initSizeConnect = initSizeConnect;
    }

    public HttpURLConnection getLoadDataConnect() {
        return loadDataConnect;
    }

    public void setLoadDataConnect(HttpURLConnection loadDataConnect) {
        this.loadDataConnect = loadDataConnect;
    }

    public String getVideoLocalUrl() {
        // When StringUtils.isEmpty reports the path empty, "" is stored in the field. From then
        // on, toString also shows "".
        if (StringUtils.isEmpty(videoLocalUrl)) {
            videoLocalUrl = "";
        }
        return videoLocalUrl;
    }

    public void setVideoLocalUrl(String videoLocalUrl) {
        this.videoLocalUrl = videoLocalUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public long getBeginLoadtime() {
        return beginLoadtime;
    }

    public void setBeginLoadtime(long beginLoadtime) {
        this.beginLoadtime = beginLoadtime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Both default to 0 and are not copied by copy.
     */
    private long beginLoadtime = 0;
    private long currentTime = 0;

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVideoLoadUrl() {
        return videoLoadUrl;
    }

    public void setVideoLoadUrl(String videoLoadUrl) {
        this.videoLoadUrl = videoLoadUrl;
    }

    public String getVideoLogoUrl() {
        return videoLogoUrl;
    }

    public void setVideoLogoUrl(String videoLogoUrl) {
        this.videoLogoUrl = videoLogoUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Drawable getVideoLogo() {
        return videoLogo;
    }

    public void setVideoLogo(Drawable videoLogo) {
        this.videoLogo = videoLogo;
    }

    public String getVideoHtmlUrl() {
        return videoHtmlUrl;
    }

    public void setVideoHtmlUrl(String videoHtmlUrl) {
        this.videoHtmlUrl = videoHtmlUrl;
    }

    public String getVideoSingleUnqine() {
        // Uses videoName where getUnique uses videoId. For videoName "Clip" and type "mp4" it
        // returns "Clipmp4".
        return videoName + type;
    }

}
