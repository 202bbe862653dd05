// Stand-in for HMS analytics (Huawei Mobile Services), not the library itself.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the app's events while analytics is enabled. With no analytics server here, they stay
 * in the process (and in the log after HiAnalyticsTools.enableLog).
 */
public class HiAnalyticsInstance {
    private final List<String> events = new ArrayList<>();
    private boolean enabled = true;
    private boolean autoCollection;

    HiAnalyticsInstance() {
    }

    public void setAnalyticsEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAutoCollectionEnabled(boolean enabled) {
        this.autoCollection = enabled;
    }

    public boolean isAutoCollectionEnabled() {
        return autoCollection;
    }

    public void onEvent(String event, Bundle params) {
        if (!enabled) {
            return;
        }
        synchronized (events) {
            events.add(event);
        }
        if (HiAnalyticsTools.logEnabled) {
            Log.d("HiAnalytics", event + " " + params);
        }
    }

    public List<String> getEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }
}
