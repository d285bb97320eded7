package com.privitia.expresstrade.model;

/**
 * Reply of the token update: value.key is the new token, value.value the login status it stands
 * for (0 anonymous, 1 user).
 */
public class UpdataUserTokenBean {
    private int code;
    private String message;
    private Value value;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Value getValue() {
        return value;
    }

    public static class Value {
        private String key;
        private int value;

        public String getKey() {
            return key;
        }

        public int getValue() {
            return value;
        }
    }
}
