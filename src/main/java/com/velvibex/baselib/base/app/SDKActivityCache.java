/*
 * Tracks activities through weak references, in a single list held by a lazily created singleton.
 * Each add first drops the entries whose activity is gone, finishing or destroyed, so the list
 * holds only live ones plus the newest.
 */
package com.velvibex.baselib.base.app;

import android.app.Activity;

import com.velvibex.baselib.utils.ActivityU;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Weak references to the game activity and the SDK's own activities.
 */
public class SDKActivityCache {
    /**
     * The references are weak so the list never keeps a closed activity in memory. Entries are in
     * add order and are not checked for duplicates.
     */
    private final List<WeakReference<Activity>> wrActivities = new ArrayList<>();

    private static class SingleHolder {
        private static final SDKActivityCache INSTANCE = new SDKActivityCache();
    }

    public static SDKActivityCache getInstance() {
        return SingleHolder.INSTANCE;
    }

    private SDKActivityCache() {
    }

    public void addActivity(Activity activity) {
        // Pruning before each add stops the list from growing with dead entries across many
        // screens.
        clearWrActivities();
        wrActivities.add(new WeakReference<>(activity));
    }

    /**
     * Drops the references whose activity is gone, finishing or destroyed.
     */
    public void clearWrActivities() {
        Iterator<WeakReference<Activity>> iterator = wrActivities.iterator();
        while (iterator.hasNext()) {
            // An entry is dropped when the activity has been collected, or when it is finishing or
            // destroyed.
            if (!ActivityU.isActivityValid(iterator.next())) {
                iterator.remove();
            }
        }
    }
}
