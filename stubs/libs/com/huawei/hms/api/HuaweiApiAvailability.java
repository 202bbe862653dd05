// Stand-in for HMS HuaweiApiAvailability (Huawei Mobile Services), not the library itself.
package com.huawei.hms.api;

import android.content.Context;

/**
 * This build has no Huawei Mobile Services: every device answers SERVICE_MISSING.
 */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
