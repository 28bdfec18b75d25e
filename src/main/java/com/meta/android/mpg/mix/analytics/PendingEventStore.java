/*
 * Holds events keyed by EventKey until sendAll replays them through AnalyticsReflector. The map is
 * static and keeps insertion order, so events go out in the order their keys were first put.
 * Putting a key again replaces its params but keeps its first position. remove drops an event
 * before it is sent.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.track.EventKey;
import com.meta.android.mpg.mix.util.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 事件暂存的存储管理
 */
class PendingEventStore {

    private static Map<EventKey, Map<String, Object>> pendingEvents = new LinkedHashMap<>();

    /**
     * 发送所有的暂存事件
     */
    public static void sendAll() {
        if (pendingEvents.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<EventKey, Map<String, Object>>> iterator = pendingEvents.entrySet()
                .iterator();
        // One exception stops the loop. Entries already sent are gone, while the failing entry and
        // all entries after it stay for the next sendAll, because the removal runs only after
        // dispatch returns.
        try {
            while (iterator.hasNext()) {
                Map.Entry<EventKey, Map<String, Object>> entry = iterator.next();
                final EventKey eventKey = entry.getKey();
                Map<String, Object> params = entry.getValue();
                // The first call creates an event for the key's kind and desc; the second dispatches
                // it with the stored params.
                Object event = AnalyticsReflector.getInstance()
                        .createEvent(eventKey.getKind(), eventKey.getDesc());
                AnalyticsReflector.getInstance().dispatch(event, params);
                // Removing through the iterator lets entries leave the map mid-loop without a
                // ConcurrentModificationException.
                iterator.remove();
                Logger.d("send cache event .", eventKey.getKind());
            }
        } catch (Exception e) {
            Logger.d("send cache event fail.", e);
        }
    }

    /**
     * 移除指定的暂存事件
     *
     * @param key 标识参数
     */
    public static void remove(EventKey key) {
        pendingEvents.remove(key);
    }

    /**
     * 放入到暂存器中
     *
     * @param eventKey 标识参数
     * @param params   需要暂时缓存的数据
     */
    public static void put(EventKey eventKey,
            Map<String, Object> params) {
        pendingEvents.put(eventKey, params);
    }
}
