/*
 * Pairs a left and a right item for a two-column row, keyed by KEY_LEFT and KEY_RIGHT in one map.
 */
package com.dalnefen.bean;

import java.util.Map;

public class UniverColumn2 {
    public static final String KEY_LEFT="left";
    public static final String KEY_RIGHT="right";
    private Map<String,UniverSuperItemEntity> map;

    /**
     * Accepts a raw Map, so the value types are not checked at compile time, and a wrong value
     * type fails only when an entry is read as UniverSuperItemEntity.
     */
    public UniverColumn2(Map map) {
        this.map = map;
    }

    public Map<String, UniverSuperItemEntity> getMap() {
        return map;
    }

    public void setMap(Map<String, UniverSuperItemEntity> map) {
        this.map = map;
    }

    /**
     * Calls get on the map directly, so a null map throws NullPointerException here; a missing key
     * prints as null.
     */
    @Override
    public String toString() {
        return "UniverColumn2{" +
                "left=" + getMap().get(KEY_LEFT) +
                ", right=" + getMap().get(KEY_RIGHT) +
                '}';
    }
}
