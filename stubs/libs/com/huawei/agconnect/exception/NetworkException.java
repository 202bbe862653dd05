// Stand-in for AGConnect's NetworkException (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.exception;

/**
 * The request did not reach the server; the code tells whether a retry may help (1) or not (0).
 */
public class NetworkException extends AGCException {
    public NetworkException(String message, int code) {
        super(message, code);
    }
}
