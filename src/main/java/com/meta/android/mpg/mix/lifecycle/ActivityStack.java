package com.meta.android.mpg.mix.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities through the Application's lifecycle callbacks; the top one is the
 * one most recently created or resumed that is not yet destroyed.
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();
    private boolean registered;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    /**
     * Seeds the stack with an already running activity and registers for the lifecycle callbacks
     * of its Application, once.
     */
    public synchronized void init(Activity activity) {
        // Covers an activity that was created before the callbacks were registered. Otherwise it
        // would not be listed until its next resume.
        moveToTop(activity);
        if (!registered) {
            // Only the first init registers, and only with that activity's Application. Later
            // calls just move their activity to the top.
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    private synchronized void moveToTop(Activity activity) {
        // Removing before adding keeps each activity in the list once. Being created or resumed
        // moves it to the end.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Only creation and resume reorder the list, so a paused or stopped activity stays on top
        // until another one resumes or it is destroyed.
        activities.remove(activity);
    }
}
