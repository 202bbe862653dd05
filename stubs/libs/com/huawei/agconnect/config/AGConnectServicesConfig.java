// Stand-in for AGConnectServicesConfig (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.config;

import android.content.Context;

/**
 * Reads the app's agconnect-services.json asset, e.g. getString("client/app_id").
 */
public class AGConnectServicesConfig extends ServicesConfig {
    private AGConnectServicesConfig(Context context) {
        super(context);
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig(context);
    }
}
