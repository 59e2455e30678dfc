/*
 * Describes one navigation entry as eight strings: name, ctl, act, channel, order_num, py, icon
 * and post. They are exposed by getters and setters, and the class is Parcelable so it can sit in
 * the list of NavEntity.InfoEntity. The write and read methods share one fixed field order.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 导航列表实体
 */
public class NavItemEntity implements Parcelable {
    private String name;
    private String ctl;
    private String act;
    private String channel;
    private String order_num;
    private String py;
    private String icon;
    private String post;

    public void setName(String name) {
        this.name = name;
    }

    public void setCtl(String ctl) {
        this.ctl = ctl;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getName() {
        return name;
    }

    public String getCtl() {
        return ctl;
    }

    public String getAct() {
        return act;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrder_num() {
        return order_num;
    }

    public NavItemEntity() {
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eight strings are written in declaration order. This order is the format the Parcel
        // constructor depends on, so a new field must be added at the same position in both
        // places.
        dest.writeString(this.name);
        dest.writeString(this.ctl);
        dest.writeString(this.act);
        dest.writeString(this.channel);
        dest.writeString(this.order_num);
        dest.writeString(this.py);
        dest.writeString(this.icon);
        dest.writeString(this.post);
    }

    /**
     * Reads back the eight strings one by one in the order writeToParcel wrote them; any mismatch
     * shifts every later field into the wrong member.
     */
    protected NavItemEntity(Parcel in) {
        this.name = in.readString();
        this.ctl = in.readString();
        this.act = in.readString();
        this.channel = in.readString();
        this.order_num = in.readString();
        this.py = in.readString();
        this.icon = in.readString();
        this.post = in.readString();
    }

    /**
     * Used by createTypedArrayList in NavEntity.InfoEntity to rebuild each entry of the navigation
     * list.
     */
    public static final Creator<NavItemEntity> CREATOR = new Creator<NavItemEntity>() {
        @Override
        public NavItemEntity createFromParcel(Parcel source) {
            return new NavItemEntity(source);
        }

        @Override
        public NavItemEntity[] newArray(int size) {
            return new NavItemEntity[size];
        }
    };

    @Override
    public String toString() {
        // Prints all eight fields without quotes, so a null field shows as the word null.
        return "NavItemEntity={" +
                "name=" + name +
                ", ctl=" + ctl +
                ", act=" + act +
                ", channel=" + channel +
                ", order_num=" + order_num +
                ", py=" + py +
                ", icon=" + icon +
                ", post=" + post +
                '}';
    }
}
