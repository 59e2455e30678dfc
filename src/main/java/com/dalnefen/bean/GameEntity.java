/*
 * Models a response made of a status, a notice and an info block. The nested InfoEntity carries
 * three item lists (focus, banner and recommend) and can be sent through an Android Parcel, while
 * the outer class is only a plain bean. Writing to and reading from the Parcel follow one fixed
 * field order, so both methods must be changed together.
 */
package com.dalnefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GameEntity {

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
    public String toString() {
        return "GameEntity{" +
                "info=" + info +
                ", status='" + status + '\'' +
                ", notice='" + notice + '\'' +
                '}';
    }

    public static class InfoEntity implements Parcelable {
        private List<UniverSuperItemEntity> focus;
        private List<UniverBannerEntity> banner;
        private List<UniverSuperItemEntity> recommend;

        public void setFocus(List<UniverSuperItemEntity> focus) {
            this.focus = focus;
        }

        public void setBanner(List<UniverBannerEntity> banner) {
            this.banner = banner;
        }

        public void setRecommend(List<UniverSuperItemEntity> recommend) {
            this.recommend = recommend;
        }

        public List<UniverSuperItemEntity> getFocus() {
            return focus;
        }

        public List<UniverBannerEntity> getBanner() {
            return banner;
        }

        public List<UniverSuperItemEntity> getRecommend() {
            return recommend;
        }

        public InfoEntity() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes focus, banner, then recommend. A null list is written as a marker that the
         * reading constructor turns back into null, so the three slots stay aligned.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.focus);
            dest.writeTypedList(this.banner);
            dest.writeTypedList(this.recommend);
        }

        /**
         * Must read the lists in exactly the order writeToParcel wrote them. Focus and recommend
         * use the UniverSuperItemEntity creator and banner uses the UniverBannerEntity one, so
         * swapping the order would misread the data.
         */
        protected InfoEntity(Parcel in) {
            this.focus = in.createTypedArrayList(UniverSuperItemEntity.CREATOR);
            this.banner = in.createTypedArrayList(UniverBannerEntity.CREATOR);
            this.recommend = in.createTypedArrayList(UniverSuperItemEntity.CREATOR);
        }

        /**
         * Lets Android rebuild an InfoEntity from a Parcel, or size an array of them when
         * unparcelling.
         */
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
                    "banner=" + banner +
                    ", focus=" + focus +
                    ", recommend=" + recommend +
                    '}';
        }
    }
}
