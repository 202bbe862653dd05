// Stand-in for AGConnect's HttpException (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.http;

import java.io.IOException;

/**
 * A request that failed on the way (no connection, timeout, unreadable request).
 */
public class HttpException extends IOException {
    private final boolean retry;

    public HttpException(String message, Throwable cause, boolean retry) {
        super(message, cause);
        this.retry = retry;
    }

    /**
     * True when the failure came from the network, so the same request may pass later.
     */
    public boolean shouldRetry() {
        return retry;
    }
}
