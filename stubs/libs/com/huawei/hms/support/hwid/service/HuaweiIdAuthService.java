// Stand-in for HMS account sign-in (Huawei Mobile Services), not the library itself.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

/**
 * Starts a Huawei ID sign-in and signs out. The sign-in Intent is answered by whoever runs the
 * app: its result Intent carries the account (HuaweiIdAuthManager.EXTRA_ACCOUNT).
 */
public class HuaweiIdAuthService {
    private final HuaweiIdAuthParams params;

    public HuaweiIdAuthService(HuaweiIdAuthParams params) {
        this.params = params;
    }

    public Intent getSignInIntent() {
        return new Intent(HuaweiIdAuthManager.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    public HuaweiIdAuthParams getParams() {
        return params;
    }
}
