package com.privitia.expresstrade.view.klinegraph.entity;

/**
 * One minute of the time-share chart: the "HH:mm" label, the average price (nonWeightedIndex),
 * the current price (weightedIndex), and the buy, sell and total volumes of that minute.
 */
public class TimesEntity {
    private String time;
    private double nonWeightedIndex;
    private double weightedIndex;
    private int buy;
    private int sell;
    private int volume;

    public TimesEntity(String time, double nonWeightedIndex, double weightedIndex, int buy, int sell, int volume) {
        this.time = time;
        this.nonWeightedIndex = nonWeightedIndex;
        this.weightedIndex = weightedIndex;
        this.buy = buy;
        this.sell = sell;
        this.volume = volume;
    }

    public String getTime() {
        return time;
    }

    public double getNonWeightedIndex() {
        return nonWeightedIndex;
    }

    public double getWeightedIndex() {
        return weightedIndex;
    }

    public int getBuy() {
        return buy;
    }

    public int getSell() {
        return sell;
    }

    public int getVolume() {
        return volume;
    }
}
