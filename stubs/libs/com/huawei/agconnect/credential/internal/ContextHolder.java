// Stand-in for AGConnect's ContextHolder (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.credential.internal;

import android.content.Context;

/**
 * Holds the application context that AGConnectInstance.initialize was given.
 */
public final class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();

    private Context context;

    private ContextHolder() {
    }

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
