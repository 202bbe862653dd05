// Stand-in for HMS HuaweiApiAvailability (Huawei Mobile Services), not the library itself.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * HMS is available where its core app (package com.huawei.hwid) is installed; elsewhere SERVICE_MISSING.
 */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
