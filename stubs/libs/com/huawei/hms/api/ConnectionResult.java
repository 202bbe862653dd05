// Stand-in for HMS ConnectionResult (Huawei Mobile Services), not the library itself.
package com.huawei.hms.api;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private ConnectionResult() {
    }
}
