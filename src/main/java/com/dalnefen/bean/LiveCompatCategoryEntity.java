/*
 * Holds one live category as three strings (name, cate and order_num) and lets it travel between
 * Android components as a Parcelable. It also has setters, a three-argument constructor and a
 * readable toString.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 直播分类实体
 */
public class LiveCompatCategoryEntity implements Parcelable {
    private String name;
    private String cate;
    private String order_num;

    public void setName(String name) {
        this.name = name;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getName() {
        return name;
    }

    public String getCate() {
        return cate;
    }

    public String getOrder_num() {
        return order_num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order name, cate, order_num is the contract that the Parcel constructor reads
        // back; null strings survive the round trip.
        dest.writeString(this.name);
        dest.writeString(this.cate);
        dest.writeString(this.order_num);
    }

    public LiveCompatCategoryEntity() {
    }

    /**
     * Reads the three strings in the same order that writeToParcel wrote them.
     */
    protected LiveCompatCategoryEntity(Parcel in) {
        this.name = in.readString();
        this.cate = in.readString();
        this.order_num = in.readString();
    }

    /**
     * Used by Android to recreate instances from a Parcel and to allocate typed arrays.
     */
    public static final Creator<LiveCompatCategoryEntity> CREATOR = new Creator<LiveCompatCategoryEntity>() {
        @Override
        public LiveCompatCategoryEntity createFromParcel(Parcel source) {
            return new LiveCompatCategoryEntity(source);
        }

        @Override
        public LiveCompatCategoryEntity[] newArray(int size) {
            return new LiveCompatCategoryEntity[size];
        }
    };

    @Override
    public String toString() {
        return "LiveCompatCategory{" +
                "name='" + name + '\'' +
                ", cate='" + cate + '\'' +
                ", order_num='" + order_num + '\'' +
                '}';
    }

    /**
     * Fills all three fields directly, with no checks.
     */
    public LiveCompatCategoryEntity(String name, String cate, String order_num) {
        this.name = name;
        this.cate = cate;
        this.order_num = order_num;
    }
}
