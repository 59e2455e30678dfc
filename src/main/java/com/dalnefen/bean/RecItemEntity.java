/*
 * Describes one row of a recommendation list: a view type chosen from the TYPE_ constants, plus a
 * title and its pinyin for title rows and a focus list for pager rows. Each row also carries a
 * general item list. It implements Parcelable so rows can travel in a Bundle or Intent:
 * writeToParcel and the Parcel constructor must handle the fields in the same order, ViewType,
 * title, py, focus and then dataList.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RecItemEntity implements Parcelable{
    /**
     * Row kinds stored in ViewType; the setters accept any int, so nothing checks that the value
     * is one of these four.
     */
    public static final int TYPE_VIEWPAGER=1;
    public static final int TYPE_TITLE=2;
    public static final int TYPE_COLUM2=3;
    public static final int TYPE_COLUM3=4;
    /**
     * Starts as an empty list, but after a parcel round trip that carried a null list it becomes
     * null.
     */
    private List<UniverSuperItemEntity> dataList = new ArrayList<>();
    private int ViewType;//显示类型

    public RecItemEntity() {
    }

    public RecItemEntity(int viewType) {
        setViewType(viewType);
    }

    /**
     * Used for title rows: it sets the type, the display title and its pinyin, and leaves focus
     * null.
     */
    public RecItemEntity(int viewType, String title, String py) {
        setViewType(viewType);
        setTitle(title);
        setPy(py);
    }

    /**
     * Used for pager rows: the given focus list is stored as the same reference, not copied.
     */
    public RecItemEntity(int viewType, List<UniverSuperItemEntity> focus) {
        setViewType(viewType);
        setFocus(focus);
    }

    //标题
    private String title;
    //标题的拼音
    private String py;
    //TYPE_VIEWPAGER时 焦点广告的填充
    private List<UniverSuperItemEntity> focus;

    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        ViewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public List<UniverSuperItemEntity> getFocus() {
        return focus;
    }

    public void setFocus(List<UniverSuperItemEntity> focus) {
        this.focus = focus;
    }

    public List<UniverSuperItemEntity> getDataList() {
        return dataList;
    }

    public void setDataList(List<UniverSuperItemEntity> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ViewType);
        dest.writeString(this.title);
        dest.writeString(this.py);
        // writeTypedList also accepts null, and createTypedArrayList then reads the list back as
        // null, so an unset focus stays null on the receiving side.
        dest.writeTypedList(this.focus);
        dest.writeTypedList(this.dataList);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; reordering either side would put
     * strings into the wrong fields or misread the lists.
     */
    protected RecItemEntity(Parcel in) {
        this.ViewType = in.readInt();
        this.title = in.readString();
        this.py = in.readString();
        // Rebuilds each element through UniverSuperItemEntity.CREATOR, so the elements must have
        // been written with writeTypedList.
        this.focus = in.createTypedArrayList(UniverSuperItemEntity.CREATOR);
        this.dataList = in.createTypedArrayList(UniverSuperItemEntity.CREATOR);
    }

    public static final Creator<RecItemEntity> CREATOR = new Creator<RecItemEntity>() {
        @Override
        public RecItemEntity createFromParcel(Parcel source) {
            return new RecItemEntity(source);
        }

        @Override
        public RecItemEntity[] newArray(int size) {
            return new RecItemEntity[size];
        }
    };
}
