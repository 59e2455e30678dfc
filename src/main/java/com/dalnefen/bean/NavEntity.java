/*
 * Wraps a navigation response: a status string, a notice string and an InfoEntity holding the list
 * of NavItemEntity entries. Both the wrapper and its InfoEntity are Parcelable. The outer
 * writeToParcel calls into InfoEntity to flatten the whole tree, and the matching constructors
 * rebuild it in the same order.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 导航实体
 */
public class NavEntity implements Parcelable {
    private InfoEntity info;
    private String status;
    private String notice;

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes status, notice, then the nested info. writeParcelable also records the nested
        // class so that readParcelable can find its CREATOR, and a null info is stored and read
        // back as null.
        dest.writeString(this.status);
        dest.writeString(this.notice);
        dest.writeParcelable(this.info, flags);
    }

    public NavEntity() {
    }

    /**
     * Reads the fields in the order they were written; the class loader of InfoEntity is passed so
     * the nested object can be found when reading.
     */
    protected NavEntity(Parcel in) {
        this.status = in.readString();
        this.notice = in.readString();
        this.info = in.readParcelable(InfoEntity.class.getClassLoader());
    }

    public static final Creator<NavEntity> CREATOR = new Creator<NavEntity>() {
        @Override
        public NavEntity createFromParcel(Parcel source) {
            return new NavEntity(source);
        }

        @Override
        public NavEntity[] newArray(int size) {
            return new NavEntity[size];
        }
    };

    @Override
    public String toString() {
        return "NavEntity{" +
                "info=" + info +
                ", status='" + status + '\'' +
                ", notice='" + notice + '\'' +
                '}';
    }

    public static class InfoEntity implements Parcelable {
        private List<NavItemEntity> list;

        public void setList(List<NavItemEntity> list) {
            this.list = list;
        }

        public List<NavItemEntity> getList() {
            return list;
        }

        public InfoEntity() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the item list with its length first, or a null marker, so that
            // createTypedArrayList in the reading constructor can rebuild the same list or null.
            dest.writeTypedList(this.list);
        }

        protected InfoEntity(Parcel in) {
            this.list = in.createTypedArrayList(NavItemEntity.CREATOR);
        }

        public static final Creator<InfoEntity> CREATOR = new Creator<InfoEntity>() {
            @Override
            public InfoEntity createFromParcel(Parcel source) {
                return new InfoEntity(source);
            }

            @Override
            public InfoEntity[] newArray(int size) {
                return new InfoEntity[size];
            }
        };

        @Override
        public String toString() {
            return "InfoEntity{" +
                    "list=" + list +
                    '}';
        }
    }
}
