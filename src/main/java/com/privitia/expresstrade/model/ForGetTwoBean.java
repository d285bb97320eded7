package com.privitia.expresstrade.model;

/**
 * Reply of the password reset by SMS: value is the user's new token.
 */
public class ForGetTwoBean {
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
