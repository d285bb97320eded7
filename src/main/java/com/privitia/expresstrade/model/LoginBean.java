package com.privitia.expresstrade.model;

/**
 * Reply of the login: value is the user's token. Other replies of the same form extend it.
 */
public class LoginBean {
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
