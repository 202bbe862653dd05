// Stand-in for AGConnectInstance (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect;

import android.content.Context;

import com.huawei.agconnect.credential.internal.ContextHolder;

/**
 * The app's AGConnect entry point: initialize keeps the application context for the network
 * classes (ContextHolder) and the services (getContext).
 */
public class AGConnectInstance {
    private static AGConnectInstance instance;

    private final Context context;

    private AGConnectInstance(Context context) {
        this.context = context;
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ContextHolder.getInstance().setContext(app);
        instance = new AGConnectInstance(app);
    }

    public static synchronized AGConnectInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
