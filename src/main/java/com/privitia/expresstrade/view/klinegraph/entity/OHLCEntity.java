package com.privitia.expresstrade.view.klinegraph.entity;

/**
 * One daily candle of the K-line chart: open, highest, lowest and close prices, the "MM/dd" date
 * label and the traded volume as the server sends it.
 */
public class OHLCEntity {
    private double open;
    private double high;
    private double low;
    private double close;
    private String date;
    private String volume;

    public OHLCEntity(double open, double high, double low, double close, String date, String volume) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.date = date;
        this.volume = volume;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public String getDate() {
        return date;
    }

    public String getVolume() {
        return volume;
    }
}
