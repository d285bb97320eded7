package com.privitia.expresstrade.model;

import java.util.List;

/**
 * What the partner application page shows: the deposit of each of the three levels, the user's
 * balance, the application state (0 may apply) and the explanation texts.
 */
public class ApplicationPartnersReadBean {
    private int deposit1;
    private int deposit2;
    private int deposit3;
    private String balance;
    private int state;
    private List<Explains> explains;

    public int getDeposit1() {
        return deposit1;
    }

    public int getDeposit2() {
        return deposit2;
    }

    public int getDeposit3() {
        return deposit3;
    }

    public String getBalance() {
        return balance;
    }

    public int getState() {
        return state;
    }

    public List<Explains> getExplains() {
        return explains;
    }

    /**
     * One explanation: key is the title, value the text.
     */
    public static class Explains {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
