/*
 * Holds a user's profile strings, three route strings and four int status fields. Each is stored
 * as set behind a getter and setter, with no checks or derived values.
 */
package com.privitia.expresstrade.model;

public class UserHomeBean {
    private String nickname;
    private String portrait;
    private String sociality;
    private String route;
    /**
     * routePrice and routeRise are strings kept as received, so any numeric use means parsing them
     * first.
     */
    private String routePrice;
    private String routeRise;
    /**
     * The four status fields are ints rather than booleans, and each is 0 until set. Their meaning
     * rests on whatever numeric codes the caller supplies, since this class defines none.
     */
    private int infoEmpty; //个人资料是否填写
    private int identity; //是否已实名认证
    private int isPromoter;
    private int isSalesman;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIsSalesman() {
        return isSalesman;
    }

    public void setIsSalesman(int isSalesman) {
        this.isSalesman = isSalesman;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    /**
     * The nickname field appears under the label name in this text, which matters when searching
     * logs for it.
     */
    @Override
    public String toString() {
        return "UserHomeBean{" +
                "portrait='" + portrait + '\'' +
                ", name='" + nickname + '\'' +
                ", sociality='" + sociality + '\'' +
                ", route='" + route + '\'' +
                ", routePrice='" + routePrice + '\'' +
                ", routeRise='" + routeRise + '\'' +
                ", infoEmpty=" + infoEmpty +
                ", isPromoter=" + isPromoter +
                '}';
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getSociality() {
        return sociality;
    }

    public void setSociality(String sociality) {
        this.sociality = sociality;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoutePrice() {
        return routePrice;
    }

    public void setRoutePrice(String routePrice) {
        this.routePrice = routePrice;
    }

    public String getRouteRise() {
        return routeRise;
    }

    public void setRouteRise(String routeRise) {
        this.routeRise = routeRise;
    }

    public int getInfoEmpty() {
        return infoEmpty;
    }

    public void setInfoEmpty(int infoEmpty) {
        this.infoEmpty = infoEmpty;
    }

    public int getIsPromoter() {
        return isPromoter;
    }

    public void setIsPromoter(int isPromoter) {
        this.isPromoter = isPromoter;
    }
}
