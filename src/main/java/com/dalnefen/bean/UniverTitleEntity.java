/*
 * Immutable group heading, set once in the constructor: a display name and its py key.
 */
package com.dalnefen.bean;

/**
 * 分组标题：名称与拼音标识
 */
public class UniverTitleEntity {
    private String name;
    private String py;

    public UniverTitleEntity(String name, String py) {
        this.name = name;
        this.py = py;
    }

    public String getName() {
        return name;
    }

    public String getPy() {
        return py;
    }
}
