/*
 * Sets up process-wide state when the app starts. It keeps a static application context for code
 * that has none of its own. It registers a lifecycle listener that tracks which activity is
 * currently resumed, so background work can reach a visible activity.
 */
package com.taohuamlbjy.thgapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The app's Application. appContext is set in onCreate; contextHolder keeps the activity now in
 * front, so that work started from the background can use it, or null when none is.
 */
public class AixiApplication extends Application {
    public static Context appContext;
    public static final ContextHolder contextHolder = new ContextHolder();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        registerActivityLifecycleCallbacks(contextHolder);
    }

    public static class ContextHolder implements ActivityLifecycleCallbacks {
        /**
         * Weak, so a finished activity can still be collected; get() then returns null just as
         * when no activity is held.
         */
        private WeakReference<Activity> front = new WeakReference<>(null);

        public Context getContext() {
            return front.get();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            front = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears only when the paused activity is the one held. A pause arriving after another
            // activity's resume therefore leaves that other activity in place instead of dropping
            // it.
            if (front.get() == activity) {
                front = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
