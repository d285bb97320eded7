package com.privitia.expresstrade.model;

/**
 * Reply of the token request: value.key is the token, value.value is 0 for an anonymous
 * (visitor) token and 1 for a logged-in user's token. The token update reply extends it.
 */
public class AnonymousBean {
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
