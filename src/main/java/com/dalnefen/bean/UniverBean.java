/*
 * Wraps one row of a mixed-layout list: an int view type plus one payload field for each kind of
 * row, namely a title, a focus image list, banner navigation entries or a two-column pair. The row
 * type is fixed when the object is built, and the matching payload is attached afterwards through
 * its setter. Nothing ties the payload to the type, so readers must pick the field that matches
 * getViewType.
 */
package com.dalnefen.bean;

import java.util.List;

/**
 * 通用model
 */
public class UniverBean {
    //VIEW类型
    public static final int VT_FOUCE = 0;
    /**
     * VT_FOUCE through VT_COLUMN_3 take the values 0 to 4 in order, and VT_COUNT equals the number
     * of those types.
     */
    public static final int VT_BANNER = 1;
    public static final int VT_TITLE = 2;
    public static final int VT_COLUMN_2 = 3;
    public static final int VT_COLUMN_3 = 4;
    public static final int VT_COUNT = 5;
    /**
     * Holds one of the VT_ constants; neither the constructor nor the setter checks the range.
     */
    private int ViewType;
    //VT_TITLE
    private UniverTitleEntity vtTitle;
    //焦点图广告
    private List<UniverSuperItemEntity> vtFocus;
    //banner导航
    private List<UniverBannerEntity> vtBanner;
    //两列的底部可复用布局
    private UniverColumn2 vtColumn2;
    public UniverColumn2 getVtColumn2() {
        return vtColumn2;
    }

    public void setVtColumn2(UniverColumn2 vtColumn2) {
        this.vtColumn2 = vtColumn2;
    }

    /**
     * Sets only the view type; every payload field stays null until its setter is called.
     */
    public UniverBean(int viewType) {
        this.ViewType = viewType;
    }
    public List<UniverBannerEntity> getVtBanner() {
        return vtBanner;
    }

    public void setVtBanner(List<UniverBannerEntity> vtBanner) {
        this.vtBanner = vtBanner;
    }

    public List<UniverSuperItemEntity> getVtFocus() {
        return vtFocus;
    }

    public void setVtFocus(List<UniverSuperItemEntity> vtFocus) {
        this.vtFocus = vtFocus;
    }
    public int getViewType() {
        return ViewType;
    }

    public void setViewType(int viewType) {
        ViewType = viewType;
    }
    public UniverTitleEntity getVtTitle() {
        return vtTitle;
    }

    public void setVtTitle(UniverTitleEntity vtTitle) {
        this.vtTitle = vtTitle;
    }

    /**
     * Prints all payload fields, and the ones not used by this row type show as null.
     */
    @Override
    public String toString() {
        return "UniverBean{" +
                "ViewType=" + ViewType +
                ", vtTitle=" + vtTitle +
                ", vtFocus=" + vtFocus +
                ", vtBanner=" + vtBanner +
                ", vtColumn2=" + vtColumn2 +
                '}';
    }
}
