package com.ralvavan.framework.utils.net.exceptions;

/**
 * An HTTP answer with a status code other than success.
 */
public class HttpException extends Exception {

    public HttpException(int responseCode) {
        super("HTTP error " + responseCode);
    }
}
