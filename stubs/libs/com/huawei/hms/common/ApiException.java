// Stand-in for HMS ApiException (Huawei Mobile Services), not the library itself.
package com.huawei.hms.common;

/**
 * An HMS call that failed, with its status code.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
