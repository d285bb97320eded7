/*
 * Carries an account summary with a list of per-contract records held in the inner class
 * Contracts. Every value is stored exactly as set, with no parsing, checks or derived figures.
 * Amounts are strings on both levels. The account-level profitScale is an int, while
 * Contracts.profitScale is a string. toString renders the summary and then the contract list,
 * which calls each Contracts.toString in turn.
 */
package com.privitia.expresstrade.model;

import java.util.List;

public class MyAccountData {
    /**
     * The money values are strings, so any arithmetic on capital, depositAmount or profitAmount
     * needs the caller to parse them first. A null here prints as "null" in toString.
     */
    private String capital;
    private String depositAmount;
    private String profitAmount;
    /**
     * Numeric, unlike the string profitScale inside Contracts, and 0 when never set.
     */
    private int profitScale;

    /**
     * Null until setContracts runs. The getter returns this same list reference, so edits made
     * through it change this object's data.
     */
    private List<Contracts> contracts;

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public void setDepositAmount(String depositAmount) {
        this.depositAmount = depositAmount;
    }

    public String getProfitAmount() {
        return profitAmount;
    }

    public void setProfitAmount(String profitAmount) {
        this.profitAmount = profitAmount;
    }

    public int getProfitScale() {
        return profitScale;
    }

    public void setProfitScale(int profitScale) {
        this.profitScale = profitScale;
    }

    public List<Contracts> getContracts() {
        return contracts;
    }

    /**
     * Stores the caller's list reference without copying, so later changes the caller makes to
     * that list show up through getContracts.
     */
    public void setContracts(List<Contracts> contracts) {
        this.contracts = contracts;
    }

    /**
     * String.valueOf turns a null list into the text "null", so toString does not throw before
     * contracts is set.
     */
    @Override
    public String toString() {
        return "MyAccountBean{" +
                "capital=" + capital +
                ", depositAmount=" + depositAmount +
                ", profitAmount=" + profitAmount +
                ", profitScale=" + profitScale +
                ", contracts=[" + String.valueOf(contracts) +
                "]}";
    }

    /**
     * As a non-static inner class, each Contracts instance is bound to an enclosing MyAccountData.
     * Code that builds one directly needs an outer instance, as in account.new Contracts(), rather
     * than a plain new Contracts().
     */
    public class Contracts {
        /**
         * Every field here is a String, including numeric-looking ones such as price, cost,
         * holding and isSell, so each starts as null rather than 0.
         */
        private String id;
        private String opening;
        private String name;
        private String code;
        private String price;
        private String cost;
        private String priceStep;
        /**
         * profitPrice pairs with profitQuantity, as lossPrice does with lossQuantity. Nothing here
         * checks that both halves of a pair are set, or that they agree.
         */
        private String profitPrice;
        private String profitQuantity;
        private String lossPrice;
        private String lossQuantity;
        private String holding;
        private String entrust;
        /**
         * Although the name reads like a flag, this is a String, so callers must compare its text
         * rather than test it as a boolean.
         */
        private String isSell;
        private String profitAmount;
        private String profitScale;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOpening() {
            return opening;
        }

        public void setOpening(String opening) {
            this.opening = opening;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getPriceStep() {
            return priceStep;
        }

        public void setPriceStep(String priceStep) {
            this.priceStep = priceStep;
        }

        public String getProfitPrice() {
            return profitPrice;
        }

        public void setProfitPrice(String profitPrice) {
            this.profitPrice = profitPrice;
        }

        public String getProfitQuantity() {
            return profitQuantity;
        }

        public void setProfitQuantity(String profitQuantity) {
            this.profitQuantity = profitQuantity;
        }

        public String getLossPrice() {
            return lossPrice;
        }

        public void setLossPrice(String lossPrice) {
            this.lossPrice = lossPrice;
        }

        public String getLossQuantity() {
            return lossQuantity;
        }

        public void setLossQuantity(String lossQuantity) {
            this.lossQuantity = lossQuantity;
        }

        public String getHolding() {
            return holding;
        }

        public void setHolding(String holding) {
            this.holding = holding;
        }

        public String getEntrust() {
            return entrust;
        }

        public void setEntrust(String entrust) {
            this.entrust = entrust;
        }

        public String getIsSell() {
            return isSell;
        }

        public void setIsSell(String isSell) {
            this.isSell = isSell;
        }

        public String getProfitAmount() {
            return profitAmount;
        }

        public void setProfitAmount(String profitAmount) {
            this.profitAmount = profitAmount;
        }

        public String getProfitScale() {
            return profitScale;
        }

        public void setProfitScale(String profitScale) {
            this.profitScale = profitScale;
        }

        /**
         * Only name and code are wrapped in quotes. Every other field is printed bare, so a null
         * value shows as null either way.
         */
        @Override
        public String toString() {
            return "Contracts{" +
                    "id=" + id +
                    ", opening=" + opening +
                    ", name='" + name + '\'' +
                    ", code='" + code + '\'' +
                    ", price=" + price +
                    ", cost=" + cost +
                    ", priceStep=" + priceStep +
                    ", profitPrice=" + profitPrice +
                    ", profitQuantity=" + profitQuantity +
                    ", lossPrice=" + lossPrice +
                    ", lossQuantity=" + lossQuantity +
                    ", holding=" + holding +
                    ", entrust=" + entrust +
                    ", isSell=" + isSell +
                    ", profitAmount=" + profitAmount +
                    ", profitScale=" + profitScale +
                    "}";
        }
    }


}
