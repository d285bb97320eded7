/*
 * Carries the figures an order page works from: market status, account capital, the latest price
 * with its minimum, maximum and step, buy and sell prices and quantities, held quantities on each
 * side, and quantity limits. Values are stored as set and nothing is derived or checked. price is
 * a String while priceMin, priceMax and priceStep are ints, so comparing a price against its range
 * means parsing it first.
 */
package com.privitia.expresstrade.model;

/**
 * 下单页面的数据Bean集合
 */
public class PrincipalOrderData {

    /**
     * isOpening returns false until setOpening is called, so an unfilled object reads as not open.
     */
    private boolean opening; //市场是否开盘
    private String unit; //商品单位
    private String capital; //账户金额
    private String price; //最新价格
    /**
     * The int bounds default to 0, so an object that was never filled has priceMin, priceMax and
     * priceStep all at 0. A step of 0 is not rejected here.
     */
    private int priceMin; //最小价格
    private int priceMax; //最大价格
    private int priceStep; //价格步长
    /**
     * buyPrice and sellPrice are strings, while their paired buyQuantity and sellQuantity are
     * ints.
     */
    private String buyPrice; //买入时的价格
    private int buyQuantity; //买入时点数
    private String sellPrice; //卖出时的价格
    private int sellQuantity; //卖出时的点数
    private int holdingBuy; //建仓时的点数

    private int holdingSell; //建空时的点数
    /**
     * A string, so its sign and number format stay exactly as received.
     */
    private String riseAmount; //涨幅是多少
    /**
     * One minimum is shared by both sides, while the upper limit is split into quantityMaxBuy and
     * quantityMaxSell. Nothing here checks that quantityMin stays at or below either maximum.
     */
    private int quantityMin; //建仓/平仓最小点位
    private int quantityMaxBuy;
    private int quantityMaxSell;

    /**
     * Lists all seventeen fields in declaration order, so the output lines up field by field with
     * the class body.
     */
    @Override
    public String toString() {
        return "PrincipalOrderData{" +
                "opening=" + opening +
                ", unit='" + unit + '\'' +
                ", capital='" + capital + '\'' +
                ", price='" + price + '\'' +
                ", priceMin='" + priceMin + '\'' +
                ", priceMax='" + priceMax + '\'' +
                ", priceStep='" + priceStep + '\'' +
                ", buyPrice='" + buyPrice + '\'' +
                ", buyQuantity=" + buyQuantity +
                ", sellPrice='" + sellPrice + '\'' +
                ", sellQuantity=" + sellQuantity +
                ", holdingBuy='" + holdingBuy + '\'' +
                ", holdingSell='" + holdingSell + '\'' +
                ", riseAmount='" + riseAmount + '\'' +
                ", quantityMin='" + quantityMin + '\'' +
                ", quantityMaxBuy='" + quantityMaxBuy + '\'' +
                ", quantityMaxSell='" + quantityMaxSell + '\'' +
                '}';
    }

    public boolean isOpening() {
        return opening;
    }

    public void setOpening(boolean opening) {
        this.opening = opening;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getPriceMin() {
        return priceMin;
    }

    public void setPriceMin(int priceMin) {
        this.priceMin = priceMin;
    }

    public int getPriceMax() {
        return priceMax;
    }

    public void setPriceMax(int priceMax) {
        this.priceMax = priceMax;
    }

    public int getPriceStep() {
        return priceStep;
    }

    public void setPriceStep(int priceStep) {
        this.priceStep = priceStep;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public int getBuyQuantity() {
        return buyQuantity;
    }

    public void setBuyQuantity(int buyQuantity) {
        this.buyQuantity = buyQuantity;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getSellQuantity() {
        return sellQuantity;
    }

    public void setSellQuantity(int sellQuantity) {
        this.sellQuantity = sellQuantity;
    }

    public int getHoldingBuy() {
        return holdingBuy;
    }

    public void setHoldingBuy(int holdingBuy) {
        this.holdingBuy = holdingBuy;
    }

    public int getHoldingSell() {
        return holdingSell;
    }

    public void setHoldingSell(int holdingSell) {
        this.holdingSell = holdingSell;
    }

    public String getRiseAmount() {
        return riseAmount;
    }

    public void setRiseAmount(String riseAmount) {
        this.riseAmount = riseAmount;
    }

    public int getQuantityMin() {
        return quantityMin;
    }

    public void setQuantityMin(int quantityMin) {
        this.quantityMin = quantityMin;
    }

    public int getQuantityMaxBuy() {
        return quantityMaxBuy;
    }

    public void setQuantityMaxBuy(int quantityMaxBuy) {
        this.quantityMaxBuy = quantityMaxBuy;
    }

    public int getQuantityMaxSell() {
        return quantityMaxSell;
    }

    public void setQuantityMaxSell(int quantityMaxSell) {
        this.quantityMaxSell = quantityMaxSell;
    }

}
