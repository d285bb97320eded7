package com.privitia.expresstrade.model;

/**
 * Reply of the sign-up: value is the new user's token.
 */
public class UserSginUpBean {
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
