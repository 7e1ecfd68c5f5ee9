/*
 * Holds global key/value pairs that addGlobalParams copies into an event. The LinkedHashMap keeps
 * insertion order, and every method locks the class.
 */
package com.seldaria.jmdata.comman;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 全局参数，自动加入每个事件
 */
public class EventInjectManager {
    private static final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public static synchronized void add(String key, Object value) {
        params.put(key, value);
    }

    public static synchronized boolean remove(String key) {
        // Reports whether the key was present before removal.
        boolean has = params.containsKey(key);
        params.remove(key);
        return has;
    }

    public static synchronized void addGlobalParams(Event event) {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            event.add(entry.getKey(), entry.getValue());
        }
    }
}
