/*
 * Maps each integer event id to a list of listeners. register and unregister change the map and
 * lists under the instance lock. post() takes the list for an id under that lock, then hands one
 * Event to ThreadUtils to deliver to each listener on the UI thread. A post with no registered
 * list schedules nothing.
 */
package com.meta.android.mpg.mix.event;

import android.util.SparseArray;

import com.meta.android.mpg.mix.util.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-process events by id. Listeners registered for an id get every post of it, on the main
 * thread, until they unregister.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    /**
     * SparseArray is not thread-safe; every access is inside synchronized.
     */
    private final SparseArray<List<EventListener>> listeners = new SparseArray<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void register(int what, EventListener listener) {
        List<EventListener> list = listeners.get(what);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(what, list);
        }
        // Equality-based, so registering the same listener twice for one id adds it once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(int what, EventListener listener) {
        List<EventListener> list = listeners.get(what);
        if (list != null) {
            // The emptied list stays in the map, so a later post still schedules delivery, to no
            // one.
            list.remove(listener);
        }
    }

    public void post(int what) {
        final List<EventListener> list;
        // Only the lookup is locked; the copy-on-write list can then be iterated while others
        // change it.
        synchronized (this) {
            list = listeners.get(what);
        }
        if (list == null) {
            return;
        }
        final Event event = new Event(what);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The iterator snapshots the list when run() starts, so changes between post and
                // delivery are reflected.
                for (EventListener listener : list) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
