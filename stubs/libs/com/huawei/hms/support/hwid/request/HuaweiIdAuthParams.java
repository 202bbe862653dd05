// Stand-in for HMS account sign-in (Huawei Mobile Services), not the library itself.
package com.huawei.hms.support.hwid.request;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What a Huawei ID sign-in asks for (id token, access token, profile, authorization code).
 */
public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM = new HuaweiIdAuthParams(Collections.<String>emptySet());

    private final Set<String> requested;

    HuaweiIdAuthParams(Set<String> requested) {
        this.requested = Collections.unmodifiableSet(new LinkedHashSet<>(requested));
    }

    public Set<String> getRequested() {
        return requested;
    }
}
