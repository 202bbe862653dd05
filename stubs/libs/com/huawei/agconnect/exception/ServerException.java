// Stand-in for AGConnect's ServerException (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.agconnect.exception;

/**
 * The server answered with an error, or the answer could not be read; the code is the HTTP code.
 */
public class ServerException extends AGCException {
    public ServerException(String message, int code) {
        super(message, code);
    }
}
