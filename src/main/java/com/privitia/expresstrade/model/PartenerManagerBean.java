/*
 * Holds a summary of figures: user counts in total and at three levels, active counts, charge
 * totals, income, balance, locked and unlocked amounts, plus a list of entries in the inner class
 * BalancesList. Each member is a plain field behind a getter and setter. Nothing is computed here;
 * for example, totalUsers is stored on its own and is not summed from level1Users, level2Users and
 * level3Users. Counts use int and money values mostly use double.
 */
package com.privitia.expresstrade.model;

import java.util.List;

public class PartenerManagerBean {
    /**
     * Null until set. The getter and setter pass the list reference through without copying.
     */
    private List<BalancesList> balancesList;
    /**
     * deposit is an int while incomes, balance and the other amounts are doubles, so deposit holds
     * whole values only.
     */
    private int deposit;
    /**
     * The doubles are binary floating point, so a value like 0.1 is stored only approximately.
     * Display code has to round when it formats these amounts.
     */
    private double incomes;
    private double balance;
    /**
     * extractTime and extractValid are kept as the strings received; this class never parses them
     * into a time or a flag.
     */
    private String extractTime;
    private String extractValid;
    /**
     * Each count defaults to 0 when never set, which looks the same as a real zero.
     */
    private int totalUsers;
    private int level1Users;
    private int level2Users;
    private int level3Users;
    private int activeUsers;
    private double totalCharges;
    private int effectActives;
    private double effectCharges;
    private double lockedAmount;
    private int unlockActives;
    private double unlockCharges;
    /**
     * No range is enforced on level here.
     */
    private int level;

    public List<BalancesList> getBalancesList() {
        return balancesList;
    }

    public void setBalancesList(List<BalancesList> balancesList) {
        this.balancesList = balancesList;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public double getIncomes() {
        return incomes;
    }

    public void setIncomes(double incomes) {
        this.incomes = incomes;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getExtractTime() {
        return extractTime;
    }

    public void setExtractTime(String extractTime) {
        this.extractTime = extractTime;
    }

    public String getExtractValid() {
        return extractValid;
    }

    public void setExtractValid(String extractValid) {
        this.extractValid = extractValid;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public int getLevel1Users() {
        return level1Users;
    }

    public void setLevel1Users(int level1Users) {
        this.level1Users = level1Users;
    }

    public int getLevel2Users() {
        return level2Users;
    }

    public void setLevel2Users(int level2Users) {
        this.level2Users = level2Users;
    }

    public int getLevel3Users() {
        return level3Users;
    }

    public void setLevel3Users(int level3Users) {
        this.level3Users = level3Users;
    }

    public int getActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(int activeUsers) {
        this.activeUsers = activeUsers;
    }

    public double getTotalCharges() {
        return totalCharges;
    }

    public void setTotalCharges(double totalCharges) {
        this.totalCharges = totalCharges;
    }

    public int getEffectActives() {
        return effectActives;
    }

    public void setEffectActives(int effectActives) {
        this.effectActives = effectActives;
    }

    public double getEffectCharges() {
        return effectCharges;
    }

    public void setEffectCharges(double effectCharges) {
        this.effectCharges = effectCharges;
    }

    public double getLockedAmount() {
        return lockedAmount;
    }

    public void setLockedAmount(double lockedAmount) {
        this.lockedAmount = lockedAmount;
    }

    public int getUnlockActives() {
        return unlockActives;
    }

    public void setUnlockActives(int unlockActives) {
        this.unlockActives = unlockActives;
    }

    public double getUnlockCharges() {
        return unlockCharges;
    }

    public void setUnlockCharges(double unlockCharges) {
        this.unlockCharges = unlockCharges;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing PartenerManagerBean. Direct
     * construction needs manager.new BalancesList().
     */
    public class BalancesList {
        /**
         * An int code whose allowed values are not defined in this class.
         */
        private int type; //佣金类型

        private double amount; //佣金数量
        /**
         * Kept as text, not a date type, so sorting by time needs parsing first.
         */
        private String time; //佣金时间

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
