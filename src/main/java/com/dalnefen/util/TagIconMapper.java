/*
 * Maps short tag codes to drawable resource IDs for tag badges, returning 0 for any code without
 * an icon. hasTagIcon relies on that zero sentinel, so a new tag needs a constant and a case in
 * the switch.
 */
package com.dalnefen.util;

import com.dalnefen.R;

public class TagIconMapper {

    private static final String TAG_TV_SERIES = "dsj";
    private static final String TAG_MOVIE = "dy";
    private static final String TAG_ANIME = "dm";
    private static final String TAG_VARIETY = "zy";
    private static final String TAG_HOT = "rb";
    private static final String TAG_EXCLUSIVE = "db";
    private static final String TAG_HD = "gq";
    private static final String TAG_POPULAR = "rq";
    private static final String TAG_PREMIERE = "sb";
    private static final String TAG_NEW_SERIES = "rf";
    private static final String TAG_NEW_DRAMA = "xj";
    private static final String TAG_FREE_PREMIERE = "mfsb";
    private static final String TAG_PREVIEW = "yg";
    private static final String TAG_TOPIC = "zt";
    private static final String TAG_LIVE = "zb";


    /**
     * Matching is exact and case-sensitive: "dy" gives the movie icon and "DY" gives 0. A switch
     * on a null String throws NullPointerException.
     */
    public static int getTagIconRes(String tag) {
        // Android never assigns resource ID 0, so it serves as the "no icon" result.
        int iconResId = 0;
        switch (tag) {
            case TAG_TV_SERIES:
                iconResId = R.drawable.lv_ic_tag_dianshiju;
                break;
            case TAG_MOVIE:
                iconResId = R.drawable.lv_ic_tag_dianying;
                break;
            case TAG_ANIME:
                iconResId = R.drawable.lv_ic_tag_dongman;
                break;
            case TAG_VARIETY:
                iconResId = R.drawable.lv_ic_tag_zongyi;
                break;
            case TAG_HOT:
                iconResId = R.drawable.lv_ic_tag_rebo;
                break;
            case TAG_EXCLUSIVE:
                iconResId = R.drawable.lv_ic_tag_dubo;
                break;
            case TAG_HD:
                iconResId = R.drawable.lv_ic_tag_gaoqing;
                break;
            case TAG_POPULAR:
                iconResId = R.drawable.lv_ic_tag_renqi;
                break;
            case TAG_PREMIERE:
                iconResId = R.drawable.lv_ic_tag_shoubo;
                break;
            case TAG_NEW_DRAMA:
                iconResId = R.drawable.lv_ic_tag_xinju;
                break;
            case TAG_NEW_SERIES:
                iconResId = R.drawable.lv_ic_tag_xinfan;
                break;
            case TAG_PREVIEW:
                iconResId = R.drawable.lv_ic_tag_yugao;
                break;
            case TAG_TOPIC:
                iconResId = R.drawable.lv_ic_tag_zhuanti;
                break;
            case TAG_LIVE:
                iconResId = R.drawable.lv_ic_tag_zhibo;
                break;
            default:
                break;
        }
        return iconResId;
    }

    public static boolean hasTagIcon(String tag) {
        // Shares getTagIconRes's rules, including the exception on a null tag.
        int iconResId = getTagIconRes(tag);
        return iconResId == 0 ? false : true;
    }

}
