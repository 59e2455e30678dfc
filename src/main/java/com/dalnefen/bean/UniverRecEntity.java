/*
 * Groups a named recommendation section, with its name, the name's pinyin and the items under it.
 * It implements Parcelable, writing name, py and then the item list, and the Parcel constructor
 * reads them back in that same order.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UniverRecEntity implements Parcelable {
    /**
     * Starts as null, unlike the item list in RecItemEntity, and a null list is still null after a
     * parcel round trip.
     */
    private List<UniverSuperItemEntity> list;
    private String name;
    private String py;

    public void setName(String name) {
        this.name = name;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setList(List<UniverSuperItemEntity> list) {
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public String getPy() {
        return py;
    }

    public List<UniverSuperItemEntity> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "UniverRecEntity{" +
                "list=" + list +
                ", name='" + name + '\'' +
                ", py='" + py + '\'' +
                '}';
    }

    public UniverRecEntity(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the declaration order; the Parcel constructor must mirror
        // it exactly.
        dest.writeString(this.name);
        dest.writeString(this.py);
        dest.writeTypedList(this.list);
    }

    protected UniverRecEntity(Parcel in) {
        this.name = in.readString();
        this.py = in.readString();
        // Each element is rebuilt with UniverSuperItemEntity.CREATOR, which matches the
        // writeTypedList call used when writing.
        this.list = in.createTypedArrayList(UniverSuperItemEntity.CREATOR);
    }

    public static final Creator<UniverRecEntity> CREATOR = new Creator<UniverRecEntity>() {
        @Override
        public UniverRecEntity createFromParcel(Parcel source) {
            return new UniverRecEntity(source);
        }

        @Override
        public UniverRecEntity[] newArray(int size) {
            return new UniverRecEntity[size];
        }
    };
}
