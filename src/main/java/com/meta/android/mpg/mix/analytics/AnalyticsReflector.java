/*
 * Reaches an analytics library that is not linked at compile time, entirely through reflection,
 * and gives callers three operations: read a toggle value, build an event object and dispatch an
 * event with parameters. The class names are held encoded and decoded once when the class
 * initializes. Classes are loaded lazily through the class loader of the context held by
 * AgeLimitChecker, and the Class, Method and Constructor handles are cached on one lazily created
 * instance. dispatch looks up the builder's kind method using the event class that createEvent
 * loads, so an event should be created before it is dispatched.
 */
package com.meta.android.mpg.mix.analytics;

import android.content.Context;

import com.meta.android.mpg.mix.core.AgeLimitChecker;
import com.meta.android.mpg.mix.util.Base64Util;
import com.meta.android.mpg.mix.util.Logger;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class AnalyticsReflector {

    public static final String toggleControlClassName;
    public static final String eventClassName;
    public static final String analyticsClassName;
    public static final String analyticsBuilderClassName;

    static {
        // Each fully qualified class name is decoded by Base64Util here, in the static
        // initializer, so the decoded values are ready before any instance method runs.
        toggleControlClassName = Base64Util.decode("Y29tLm1ldGEuYW5hbHl0aWNzLmxpYnJhLlRvZ2dsZUNvbnRyb2w=");
        eventClassName = Base64Util.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkV2ZW50");
        analyticsClassName = Base64Util.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkFuYWx5dGljcw==");
        analyticsBuilderClassName = Base64Util.decode("Y29tLm1ldGEuYW5hbHl0aWNzLkFuYWx5dGljcyRCdWlsZGVy");
    }

    /**
     * Created on the first getInstance call and then shared by every caller, so the cached
     * reflection handles below are shared too.
     */
    private static AnalyticsReflector instance;

    private Class<?> toggleControlClass;
    private Method getValueMethod;

    private Class<?> eventClass;
    private Constructor eventConstructor;

    private Class analyticsClass;
    private Class<?> analyticsBuilderClass;
    private Method kindMethod;
    private Method putMethod;
    private Method sendMethod;

    /**
     * Double-checked locking means that concurrent first calls, which both find instance null,
     * create it only once, inside the class lock.
     */
    public static AnalyticsReflector getInstance() {
        if (instance == null) {
            synchronized (AnalyticsReflector.class) {
                if (instance == null) {
                    instance = new AnalyticsReflector();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, without throwing, when AgeLimitChecker has no context yet. Passing false to
     * Class.forName loads the class without running its static initializers.
     */
    private Class<?> loadClass(String className) throws ClassNotFoundException {
        Context context = AgeLimitChecker.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return Class.forName(className, false, context.getClassLoader());
    }

    /**
     * Loads the toggle class and its getValue(String, Object) method the first time, or again if
     * either cached handle is missing, then reuses them. The Class object is passed as the
     * receiver; for a static method, reflection ignores that receiver. Reflection exceptions reach
     * the caller unchanged.
     */
    public <T> Object getToggleValue(String key, T defaultValue) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (toggleControlClass == null || getValueMethod == null) {
            toggleControlClass = loadClass(toggleControlClassName);
            getValueMethod = toggleControlClass.getDeclaredMethod("getValue", String.class, Object.class);
            getValueMethod.setAccessible(true);
        }
        return getValueMethod.invoke(toggleControlClass, key, defaultValue);
    }

    /**
     * Returns null when no context is available or when any reflective step throws; exceptions are
     * printed here and never reach the caller.
     */
    public Object createEvent(String name, String value) {
        Object event = null;
        try {
            if (eventClass == null) {
                eventClass = loadClass(eventClassName);
            }
            if (eventClass == null) {
                return null;
            }
            // The Event constructor signature depends on the host SDK version
            if (AgeLimitChecker.getInstance().getSdkVersion() >= 3000000) {
                eventConstructor = eventClass.getDeclaredConstructor(String.class, String.class);
                event = eventConstructor.newInstance(name, value);
            } else {
                eventConstructor = eventClass.getDeclaredConstructor(String.class, String.class, boolean.class);
                event = eventConstructor.newInstance(name, value, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return event;
    }

    public void dispatch(Object event, Map<String, Object> params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Both classes are loaded again if either is missing, so a partial earlier load is
        // repeated in full.
        if (analyticsClass == null || analyticsBuilderClass == null) {
            analyticsClass = loadClass(analyticsClassName);
            analyticsBuilderClass = loadClass(analyticsBuilderClassName);
        }
        // With no context the event is dropped silently; the caller sees a normal return, not an
        // exception.
        if (analyticsClass == null || analyticsBuilderClass == null) {
            return;
        }

        // The method handles are looked up and overwritten on every dispatch, and kind is resolved
        // against the eventClass that createEvent stored.
        putMethod = analyticsBuilderClass.getDeclaredMethod("put", Map.class);
        sendMethod = analyticsBuilderClass.getDeclaredMethod("send");
        kindMethod = analyticsClass.getDeclaredMethod("kind", eventClass);
        AccessibleObject.setAccessible(new AccessibleObject[]{putMethod, sendMethod, kindMethod},
                true);
        // Logs which of the three reflected classes are loaded at this point.
        Logger.log("init reflect api, Event=%s, Analytics=%s, ToggleControl=%s",
                eventClass != null, analyticsClass != null, toggleControlClass != null);

        // kind is invoked with a null receiver, so it must be static. Its result becomes the
        // receiver for the builder's put, and put's result receives send, so both calls must
        // return builder instances.
        Object analytics = kindMethod.invoke(null, event);
        Object builder = putMethod.invoke(analytics, params);
        sendMethod.invoke(builder);
    }
}
