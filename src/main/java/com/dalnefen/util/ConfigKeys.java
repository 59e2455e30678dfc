/*
 * Maps version strings to configuration key strings in a public, mutable static map that is filled
 * once when the class loads.
 */
package com.dalnefen.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 按版本对应的配置key
 */
public class ConfigKeys {
    public static Map<String, String> VERSION_KEYS = new HashMap<>();

    static {
        VERSION_KEYS.put("1.0", "{KEY_PLACEHOLDER_1}");
        VERSION_KEYS.put("1000", "{KEY_PLACEHOLDER_2}");
    }
}
