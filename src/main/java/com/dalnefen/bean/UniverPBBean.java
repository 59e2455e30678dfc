/*
 * Title/time pair that can travel inside Intents or Bundles through Parcelable. writeToParcel
 * writes the title and then the time, and the Parcel constructor reads them back in the same
 * order.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 节目单条目：节目名与播出时间
 */
public class UniverPBBean implements Parcelable {
    private String title;
    private String time;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public UniverPBBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.time);
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side would swap title and
     * time.
     */
    protected UniverPBBean(Parcel in) {
        this.title = in.readString();
        this.time = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel and to create typed arrays.
     */
    public static final Creator<UniverPBBean> CREATOR = new Creator<UniverPBBean>() {
        @Override
        public UniverPBBean createFromParcel(Parcel source) {
            return new UniverPBBean(source);
        }

        @Override
        public UniverPBBean[] newArray(int size) {
            return new UniverPBBean[size];
        }
    };
}
