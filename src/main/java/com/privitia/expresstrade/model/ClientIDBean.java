package com.privitia.expresstrade.model;

/**
 * Reply of the client registration: value.key is the clientId, value.value the clientCode.
 */
public class ClientIDBean {
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Value{key='" + key + "', value='" + value + "'}";
        }
    }
}
