package com.privitia.expresstrade.model;

/**
 * Plain result of a request: code 0 is success, otherwise message says why.
 */
public class ConversionMoneyBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
