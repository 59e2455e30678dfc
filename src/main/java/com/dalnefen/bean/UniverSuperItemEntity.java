/*
 * Describes one media item shared by the focus, row and column models: fourteen string fields
 * cover the item's identity, type tags, text, links, source and rating. Two nested UniverPBBean
 * values, current and next, hang off the item. Because writeParcelable requires a Parcelable,
 * UniverPBBean must be one. The item is moved between components through Parcelable: writeToParcel
 * emits the fourteen strings in declaration order and then current and next, and the Parcel
 * constructor reads them back in the same sequence.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UniverSuperItemEntity implements Parcelable {
    private String id;
    private String media;
    private String catch_type;
    private String tag_name;
    private String pic_type;
    private String title;
    private String description;
    private String url;
    private String player_url;
    private String source;
    private String station_name;
    private String pic;
    private String latest;
    /**
     * Kept as text, so any numeric comparison or formatting of the rating has to parse it first.
     */
    private String score;
    /**
     * Nested objects that can be null; they are written with writeParcelable, which also accepts
     * null and reads it back as null.
     */
    private UniverPBBean current;
    private UniverPBBean next;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getCatch_type() {
        return catch_type;
    }

    public void setCatch_type(String catch_type) {
        this.catch_type = catch_type;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getPic_type() {
        return pic_type;
    }

    public void setPic_type(String pic_type) {
        this.pic_type = pic_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlayer_url() {
        return player_url;
    }

    public void setPlayer_url(String player_url) {
        this.player_url = player_url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLatest() {
        return latest;
    }

    public void setLatest(String latest) {
        this.latest = latest;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public UniverPBBean getCurrent() {
        return current;
    }

    public void setCurrent(UniverPBBean current) {
        this.current = current;
    }

    public UniverPBBean getNext() {
        return next;
    }

    public void setNext(UniverPBBean next) {
        this.next = next;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fourteen writeString calls follow declaration order from id to score; a field added
        // here must be added at the same position in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.media);
        dest.writeString(this.catch_type);
        dest.writeString(this.tag_name);
        dest.writeString(this.pic_type);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.url);
        dest.writeString(this.player_url);
        dest.writeString(this.source);
        dest.writeString(this.station_name);
        dest.writeString(this.pic);
        dest.writeString(this.latest);
        dest.writeString(this.score);
        // Passes the outer flags on to the nested objects, and writeParcelable writes each one's
        // class name before its contents.
        dest.writeParcelable(this.current, flags);
        dest.writeParcelable(this.next, flags);
    }

    /**
     * Leaves every field null, and the parcel methods carry those nulls through unchanged.
     */
    public UniverSuperItemEntity(){

    }

    protected UniverSuperItemEntity(Parcel in) {
        this.id = in.readString();
        this.media = in.readString();
        this.catch_type = in.readString();
        this.tag_name = in.readString();
        this.pic_type = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.player_url = in.readString();
        this.source = in.readString();
        this.station_name = in.readString();
        this.pic = in.readString();
        this.latest = in.readString();
        this.score = in.readString();
        // The class loader is needed so readParcelable can resolve the class name written by
        // writeParcelable and find its CREATOR; the two reads must stay in the order current, then
        // next.
        this.current = in.readParcelable(UniverPBBean.class.getClassLoader());
        this.next = in.readParcelable(UniverPBBean.class.getClassLoader());
    }

    /**
     * Used by createTypedArrayList in the list models to rebuild every element.
     */
    public static final Creator<UniverSuperItemEntity> CREATOR = new Creator<UniverSuperItemEntity>() {
        @Override
        public UniverSuperItemEntity createFromParcel(Parcel source) {
            return new UniverSuperItemEntity(source);
        }

        @Override
        public UniverSuperItemEntity[] newArray(int size) {
            return new UniverSuperItemEntity[size];
        }
    };
}
