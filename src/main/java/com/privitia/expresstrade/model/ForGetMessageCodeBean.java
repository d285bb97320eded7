package com.privitia.expresstrade.model;

/**
 * Reply of the reset-password SMS steps: value is the verifyId after sending the code, and the resetKey after checking it.
 */
public class ForGetMessageCodeBean {
    private int code;
    private String message;
    private String value;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }
}
