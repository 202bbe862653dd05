// Stand-in for HMS account sign-in (Huawei Mobile Services), not the library itself.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/**
 * Huawei ID sign-in. There is no account service here: the account is the one the run puts in
 * the sign-in's result Intent (extra EXTRA_ACCOUNT). A result with none is a cancelled sign-in.
 */
public final class HuaweiIdAuthManager {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.support.hwid.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "com.huawei.hms.support.hwid.ACCOUNT";
    /** The status of a cancelled sign-in, as the app's callers test it. */
    public static final int SIGN_IN_CANCELLED = 7004;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        Object account = data == null ? null : data.getSerializableExtra(EXTRA_ACCOUNT);
        if (account instanceof AuthHuaweiId) {
            return Task.forResult((AuthHuaweiId) account);
        }
        return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
    }
}
