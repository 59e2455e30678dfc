/*
 * Holds one navigation banner or category entry as eight string fields, in the shape of the sample
 * JSON shown in the file. Numeric-looking values such as order_num, is_show, id and search are
 * kept as strings, so any sorting or flag test on them has to parse or compare text. The class
 * implements Parcelable, and writeToParcel and the Parcel constructor share one fixed field order
 * that differs from the order in which the fields are declared.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UniverBannerEntity implements Parcelable {
    //{"channel":"1002","order_num":"11","py":"kongbu","is_show":"1","name":"\u6050\u6016","icon":"","id":"11","search":"1"}
    private String channel;
    /**
     * A string like "11", so sorting by it compares text, not numbers: "11" sorts before "2".
     */
    private String order_num;
    private String py;
    /**
     * A flag such as "1" in the sample, kept as text; callers have to compare it as a string.
     */
    private String is_show;
    private String name;
    private String icon;
    private String id;
    private String search;

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getOrder_num() {
        return order_num;
    }

    public String getPy() {
        return py;
    }

    public String getIs_show() {
        return is_show;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }

    public String getSearch() {
        return search;
    }

    @Override
    public String toString() {
        return "UniverBannerEntity{" +
                "channel='" + channel + '\'' +
                ", order_num='" + order_num + '\'' +
                ", py='" + py + '\'' +
                ", is_show='" + is_show + '\'' +
                ", name='" + name + '\'' +
                ", icon='" + icon + '\'' +
                ", id='" + id + '\'' +
                ", search='" + search + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves all eight fields null; writeString writes null, and readString reads it back as null,
     * so an empty instance still survives a parcel round trip.
     */
    public UniverBannerEntity(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is order_num, py, is_show, name, icon, id, channel and search, and
        // channel comes seventh even though it is declared first.
        dest.writeString(this.order_num);
        dest.writeString(this.py);
        dest.writeString(this.is_show);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.id);
        dest.writeString(this.channel);
        dest.writeString(this.search);
    }

    /**
     * Must read in the same order writeToParcel wrote; for example, reading channel first would
     * put the order_num value into channel.
     */
    protected UniverBannerEntity(Parcel in) {
        this.order_num = in.readString();
        this.py = in.readString();
        this.is_show = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.id = in.readString();
        this.channel = in.readString();
        this.search = in.readString();
    }

    /**
     * Lets Parcel methods and typed-list readers rebuild banners through the protected Parcel
     * constructor.
     */
    public static final Creator<UniverBannerEntity> CREATOR = new Creator<UniverBannerEntity>() {
        @Override
        public UniverBannerEntity createFromParcel(Parcel source) {
            return new UniverBannerEntity(source);
        }

        @Override
        public UniverBannerEntity[] newArray(int size) {
            return new UniverBannerEntity[size];
        }
    };
}
