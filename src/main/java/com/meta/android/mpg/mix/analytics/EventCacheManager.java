/*
 * Keeps analytics events that failed to send and resends them later. cacheEvent writes an event as
 * JSON to the EventDao database on the ThreadPool executor. It falls back to an in-memory list
 * only when that insert throws. flush runs on register and on each NetworkMonitor callback; it
 * sends up to 20 in-memory events and, on the executor, the rows from query(20), each batch as one
 * POST of {"log": [...]}. Events leave memory or the database only in a success callback, so a
 * failed batch stays for the next flush.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.config.UrlConfig;
import com.meta.android.mpg.mix.db.EventDao;
import com.meta.android.mpg.mix.http.BodyProvider;
import com.meta.android.mpg.mix.http.HttpHelper;
import com.meta.android.mpg.mix.http.NetCallback;
import com.meta.android.mpg.mix.http.NetResponse;
import com.meta.android.mpg.mix.model.CachedEvent;
import com.meta.android.mpg.mix.network.NetworkMonitor;
import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.JsonUtils;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.ThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventCacheManager implements NetworkMonitor.Listener {

    /**
     * Holds only events whose database insert threw; unlike database rows, they live only as long
     * as the process.
     */
    private List<Map<String, Object>> memoryCache = Collections.synchronizedList(new ArrayList<>());

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that happen once across threads.
     */
    private static class InstanceHolder {

        private static final EventCacheManager INSTANCE = new EventCacheManager();
    }

    private EventCacheManager() {
    }

    /**
     * Returns before any request when memory is empty, so no empty batch is posted. Example: with
     * 25 cached events, the first 20 are sent; on success those 20 are removed, and the other 5 go
     * out on the next flush.
     */
    private void sendMemoryCache() {
        if (memoryCache.isEmpty()) {
            return;
        }

        final List<Map<String, Object>> batch = new ArrayList<>();
        // Sends at most 20 events per flush; the rest wait for the next flush. The copy holds the
        // list's lock, so an insert failure or a send callback on another thread can't change it
        // midway.
        synchronized (memoryCache) {
            if (memoryCache.size() <= 20) {
                batch.addAll(memoryCache.subList(0, memoryCache.size()));
            } else if (memoryCache.size() > 20) {
                batch.addAll(memoryCache.subList(0, 20));
            }
        }

        sendLogs(batch, new NetCallback() {
            @Override
            public void onSuccess(NetResponse response) {
                Logger.i("sendMemoryCache success");
                // removeAll matches maps by equality, removing the sent events while keeping any
                // added after the copy was taken.
                memoryCache.removeAll(batch);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.e("sendMemoryCache failed. " + e.getMessage());
            }
        });
    }

    public static EventCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Unlike CommonEventSender, the "log" value here is a list of events, serialized with
     * JsonUtils only when the request asks for the body.
     */
    private static void sendLogs(final List<Map<String, Object>> list, NetCallback callback) {
        Logger.e("sendLog body body: ");

        final Map<String, Object> body = new HashMap<>();
        body.put("log", list);

        HttpHelper.with(AppContextHolder.getContext())
                .request(UrlConfig.getInstance().getTrackUrl(), "POST",
                        TrackingHeaders.getHeaders(), new BodyProvider() {
                            @Override
                            public String provideBody() {
                                String json = JsonUtils.toJson(body);
                                Logger.d("sendCacheEvent body: " + json);
                                return json;
                            }
                        }, callback);
    }

    /**
     * Runs the query and starts the request on the executor thread. Rows are deleted only after
     * the server accepts the batch, so a failure leaves the same rows for the next flush to read
     * again.
     */
    private void sendDbCache() {
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<CachedEvent> dbEvents = EventDao.getInstance()
                        .query(20);
                if (dbEvents.isEmpty()) {
                    Logger.i("no more db cache event");
                    return;
                }

                List<Map<String, Object>> events = new ArrayList<>();
                for (CachedEvent dbEvent : dbEvents) {
                    events.add(dbEvent.convertToMap());
                }

                if (events.isEmpty()) {
                    Logger.i("no more db cache event 2");
                    return;
                }

                sendLogs(events, new NetCallback() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        Logger.i("xxxx====send db cache event success.");
                        // dbEvents is the list that was read, so only this batch's rows are
                        // deleted, not rows inserted in the meantime.
                        EventDao.getInstance().delete(dbEvents);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Logger.e("xxxx====send db cache event fail.", e);
                    }
                });
            }
        });
    }

    /**
     * Both network callbacks flush, so cached events go out when the connection comes back or
     * changes.
     */
    @Override
    public void onNetworkAvailable() {
        flush();
    }

    /**
     * Serializes and inserts on the executor, so a caller such as a failed-send callback does not
     * touch the database on its own thread. If the insert throws, the original map, not the JSON,
     * is kept for sendMemoryCache.
     */
    public void cacheEvent(final Map<String, Object> event) {
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String body = JsonUtils.toJson(event);
                try {
                    EventDao.getInstance()
                            .insert(body, System.currentTimeMillis());
                } catch (Exception e) {
                    memoryCache.add(event);
                }
            }
        });
    }

    /**
     * The listener is removed before it is added, so calling register again does not leave it
     * registered twice; a flush also runs right away.
     */
    public void register() {
        NetworkMonitor.getInstance().removeListener(this);
        NetworkMonitor.getInstance().addListener(this);
        flush();
    }

    /**
     * The lock covers only starting the two sends; both requests finish asynchronously after flush
     * returns.
     */
    public synchronized void flush() {
        sendMemoryCache();
        sendDbCache();
    }

    @Override
    public void onNetworkChanged() {
        flush();
    }
}
