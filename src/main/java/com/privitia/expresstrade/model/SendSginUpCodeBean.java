package com.privitia.expresstrade.model;

/**
 * Reply of the sign-up SMS request: value is the verifyId that the sign-up sends back.
 */
public class SendSginUpCodeBean {
    private int code;
    private String message;
    private int value;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "SendSginUpCodeBean{code=" + code + ", message='" + message + "', value=" + value + '}';
    }
}
