package com.privitia.expresstrade.api.net;

/**
 * Thrown by HttpEngine.postRequest when the server answers with an HTTP status other than OK.
 */
public class ResponseCodeException extends Exception {

    public ResponseCodeException(int responseCode) {
        super("response code " + responseCode);
    }
}
