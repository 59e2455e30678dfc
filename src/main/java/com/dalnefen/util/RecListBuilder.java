/*
 * Flattens a recommendation response into one list of typed row beans. An optional focus row comes
 * first. Each recommendation group then adds a title row followed by rows that each hold two
 * items. A null entity, info, focus or group list shortens the result instead of raising an error.
 */
package com.dalnefen.util;

import com.dalnefen.bean.RecEntity;
import com.dalnefen.bean.UniverBean;
import com.dalnefen.bean.UniverColumn2;
import com.dalnefen.bean.UniverRecEntity;
import com.dalnefen.bean.UniverSuperItemEntity;
import com.dalnefen.bean.UniverTitleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据推荐数据构造列表项，每组数据的type由客户端确定
 */
public class RecListBuilder {

    public static List<UniverBean> buildRecList(RecEntity entity) {
        List<UniverBean> buildResultList = new ArrayList<>();

        // A null entity or info returns an empty list.
        if (entity != null && entity.getInfo() != null) {
            RecEntity.InfoEntity infoEntity = entity.getInfo();

            // 焦点图
            if (infoEntity.getFocus() != null && infoEntity.getFocus().size() > 0) {
                UniverBean bean = new UniverBean(UniverBean.VT_FOUCE);
                bean.setVtFocus(infoEntity.getFocus());
                buildResultList.add(bean);
            }

            // 推荐列表
            List<UniverRecEntity> recommendEntityList = infoEntity.getRecommend();
            if (recommendEntityList != null) {
                recommendEntityList = infoEntity.getRecommend();
                // Every group adds its title row, even when its item list is null or empty.
                for (UniverRecEntity pageEntity : recommendEntityList) {
                    // 标题
                    UniverBean titleBean = new UniverBean(UniverBean.VT_TITLE);
                    titleBean.setVtTitle(new UniverTitleEntity(pageEntity.getName(), pageEntity.getPy()));
                    buildResultList.add(titleBean);

                    List<UniverSuperItemEntity> itemEntities = pageEntity.getList();
                    appendColumnPairs(buildResultList, pageEntity.getPy(), itemEntities);
                }
            }
        }

        return buildResultList;
    }


    /**
     * An item at an even index starts a new map under "left" and adds its row at once. The next
     * odd item is put under "right" in that same map. Five items give three rows: (0,1), (2,3),
     * and (4) with only a left item.
     */
    public static void appendColumnPairs(List<UniverBean> buildResultList, String pageName, List<UniverSuperItemEntity> itemEntities) {
        // 每两项组成一行两列
        if (itemEntities != null && itemEntities.size() > 0) {
            Map<String, UniverSuperItemEntity> map = new HashMap<>();
            for (int i = 0; i < itemEntities.size(); i++) {
                UniverSuperItemEntity itemEntity = itemEntities.get(i);
                if (i % 2 == 0) {
                    map = new HashMap<>();
                    map.put("left", itemEntity);

                    UniverBean coBean = new UniverBean(UniverBean.VT_COLUMN_2);
                    coBean.setVtColumn2(new UniverColumn2(map));
                    buildResultList.add(coBean);
                } else {
                    map.put("right", itemEntity);
                }
            }
        }
    }
}
