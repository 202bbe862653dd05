// Stand-in for HMS analytics (Huawei Mobile Services), not the library itself.
package com.huawei.hms.analytics;

import android.content.Context;

/**
 * The app's one analytics instance.
 */
public final class HiAnalytics {
    private static HiAnalyticsInstance instance;

    private HiAnalytics() {
    }

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
