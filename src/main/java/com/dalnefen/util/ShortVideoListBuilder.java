/*
 * Builds the row list for a short-video page, with an optional focus row followed by two-item rows
 * from the recommend list. Also parses the page count from the same info entity.
 */
package com.dalnefen.util;

import com.dalnefen.bean.ShortVideoEntity;
import com.dalnefen.bean.UniverBean;
import com.dalnefen.bean.UniverColumn2;
import com.dalnefen.bean.UniverSuperItemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortVideoListBuilder {

    /**
     * 填充数据：焦点图在前，其后每两项组成一行
     */
    public static List<UniverBean> buildShortVideoList(ShortVideoEntity.InfoEntity infoEntity) {
        List<UniverBean> buildResultList = new ArrayList<>();
        if (infoEntity != null) {
            if (infoEntity.getFocus() != null && infoEntity.getFocus().size() > 0) {
                UniverBean focusBean = new UniverBean(UniverBean.VT_FOUCE);
                focusBean.setVtFocus(infoEntity.getFocus());
                buildResultList.add(focusBean);
            }
            appendColumns(buildResultList, infoEntity.getRecommend());
        }
        return buildResultList;
    }

    public static int getPagesCount(ShortVideoEntity.InfoEntity infoEntity) {
        String pages = infoEntity.getPages();
        // A null page string gives 0. Non-numeric text throws NumberFormatException, and
        // infoEntity must not be null.
        return (pages == null) ? 0 : Integer.parseInt(pages);
    }


    private static void appendColumns(List<UniverBean> buildResultList, List<UniverSuperItemEntity> itemEntities) {
        // 每两项组成一行两列
        if (itemEntities != null && itemEntities.size() > 0) {
            Map<String, UniverSuperItemEntity> map = new HashMap<>();
            for (int i = 0; i < itemEntities.size(); i++) {
                // The pairing is the same as in the recommendation builder. Three items give two
                // rows, and the second row holds only "left".
                if (i % 2 == 0) {
                    map = new HashMap<>();
                    map.put("left", itemEntities.get(i));

                    UniverBean coBean = new UniverBean(UniverBean.VT_COLUMN_2);
                    coBean.setVtColumn2(new UniverColumn2(map));
                    buildResultList.add(coBean);
                } else {
                    map.put("right", itemEntities.get(i));
                }
            }
        }
    }
}
