// Stand-in for HMS account sign-in (Huawei Mobile Services), not the library itself.
package com.huawei.hms.support.hwid.request;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds HuaweiIdAuthParams from a base set of requests.
 */
public class HuaweiIdAuthParamsHelper {
    private final Set<String> requested;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams base) {
        requested = new LinkedHashSet<>(base.getRequested());
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        requested.add("idToken");
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        requested.add("accessToken");
        return this;
    }

    public HuaweiIdAuthParamsHelper setProfile() {
        requested.add("profile");
        return this;
    }

    public HuaweiIdAuthParamsHelper setAuthorizationCode() {
        requested.add("authorizationCode");
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(requested);
    }
}
