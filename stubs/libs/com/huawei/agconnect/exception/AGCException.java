// Stand-in for AGConnect's exception base (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.exception;

/**
 * An error with a code, the base of NetworkException and ServerException.
 */
public class AGCException extends Exception {
    private final int code;

    public AGCException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
