// Stand-in for HMS analytics (Huawei Mobile Services), not the library itself.
package com.huawei.hms.analytics;

/**
 * Analytics debug switches.
 */
public final class HiAnalyticsTools {
    static volatile boolean logEnabled;

    private HiAnalyticsTools() {
    }

    /**
     * Events are also written to the log.
     */
    public static void enableLog() {
        logEnabled = true;
    }
}
