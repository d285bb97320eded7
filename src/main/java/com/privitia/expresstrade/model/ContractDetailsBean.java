/*
 * Data holder that Gson fills from a contract's JSON by field name, as the SerializedName
 * annotation shows. It has getters only, so its values come from the reply alone. Every price,
 * quantity and time stays a String, and callers parse it themselves. turnovers starts as an empty
 * list, so when the JSON has no turnovers key the getter returns an empty list rather than null.
 */
package com.privitia.expresstrade.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One contract's market details with its latest trades. Prices and quantities are kept as text;
 * currentTime is the server's time in milliseconds.
 */
public class ContractDetailsBean {
    private String name;
    private String averagePrice;
    private String openPrice;
    private String closePrice;
    private String highestPrice;
    private String lowestPrice;
    private String price;
    private String turnoverQuantity;
    private String riseScale;
    private String riseAmount;
    private String sellPrice;
    private String sellQuantity;
    /**
     * The reply may spell this key either "buyPrice" or "buyprice"; both fill the same field.
     */
    @SerializedName(value = "buyPrice", alternate = "buyprice")
    private String buyPrice;
    private String buyQuantity;
    private String unit;
    private String currentTime;
    /**
     * Gson builds the object through its no-argument constructor, so this initializer runs first
     * and stays when the key is absent; an explicit JSON null still replaces it.
     */
    private List<Turnovers> turnovers = new ArrayList<Turnovers>();

    public String getName() {
        return name;
    }

    public String getAveragePrice() {
        return averagePrice;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public String getClosePrice() {
        return closePrice;
    }

    public String getHighestPrice() {
        return highestPrice;
    }

    public String getLowestPrice() {
        return lowestPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getTurnoverQuantity() {
        return turnoverQuantity;
    }

    public String getRiseScale() {
        return riseScale;
    }

    public String getRiseAmount() {
        return riseAmount;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public String getSellQuantity() {
        return sellQuantity;
    }

    /**
     * The getter is spelled getBuyprice, with a lower-case p, even though the field is buyPrice;
     * callers must use this name.
     */
    public String getBuyprice() {
        return buyPrice;
    }

    public String getBuyQuantity() {
        return buyQuantity;
    }

    public String getUnit() {
        return unit;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public List<Turnovers> getTurnovers() {
        return turnovers;
    }

    /**
     * One trade: time in milliseconds, type a code from "0" to "3".
     */
    public static class Turnovers {
        /**
         * Keys missing from a trade's JSON leave these fields null, so a caller that parses them
         * must allow for null.
         */
        private String price;
        private String quantity;
        private String disparity;
        private String time;
        private String type;

        public String getPrice() {
            return price;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getDisparity() {
            return disparity;
        }

        public String getTime() {
            return time;
        }

        public String getType() {
            return type;
        }
    }
}
