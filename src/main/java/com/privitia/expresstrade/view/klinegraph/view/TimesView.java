/*
 * Draws a one-day minute chart: the price and average-price lines share a scale in the upper 70%
 * of the view, and volume bars fill the band below. The data is copied in by setTimesList, which
 * redraws. onDraw finds the price range over both lines, skipping NaN and infinite values, and
 * drawLine maps each minute to an x spread evenly across the full width. Labels give the range,
 * the first and last times, the top volume, and the last minute's price and average in the header
 * row.
 */
package com.privitia.expresstrade.view.klinegraph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privitia.expresstrade.view.klinegraph.entity.TimesEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Time-share chart: the price line and the average-price line over the day's minutes, with the
 * volume bars below (red where buying outweighs selling, green otherwise). Missing (NaN) prices
 * leave gaps.
 */
public class TimesView extends View {
    private static final int PRICE_COLOR = 0xFF3366FF;
    private static final int AVERAGE_COLOR = 0xFFFF9900;
    private static final int UP_COLOR = 0xFFE53935;
    private static final int DOWN_COLOR = 0xFF43A047;
    private static final int GRID_COLOR = 0xFFDDDDDD;
    private static final int TEXT_COLOR = 0xFF888888;

    private List<TimesEntity> timesList = new ArrayList<TimesEntity>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public TimesView(Context context) {
        this(context, null);
    }

    public TimesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    /**
     * Copies the minutes, oldest first, and redraws.
     */
    public void setTimesList(List<TimesEntity> list) {
        timesList = list == null ? new ArrayList<TimesEntity>() : new ArrayList<TimesEntity>(list);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float textHeight = paint.getTextSize();
        float gap = 4 * density;
        // With height 600 and density 2 (text 20, gap 8), prices span 28 to 420 and volume 456 to
        // 592, leaving a row for the time labels between them.
        float priceTop = textHeight + gap;
        float priceBottom = getHeight() * 0.7f;
        float volumeTop = priceBottom + textHeight + 2 * gap;
        float volumeBottom = getHeight() - gap;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(GRID_COLOR);
        canvas.drawRect(0, priceTop, width - 1, priceBottom, paint);
        // A guide line marks the middle of the price band.
        canvas.drawLine(0, (priceTop + priceBottom) / 2, width, (priceTop + priceBottom) / 2, paint);
        canvas.drawRect(0, volumeTop, width - 1, volumeBottom, paint);

        int count = timesList.size();
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        int maxVolume = 0;
        for (TimesEntity entity : timesList) {
            for (double value : new double[]{entity.getWeightedIndex(), entity.getNonWeightedIndex()}) {
                if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
            // Volume counts for every minute, whatever its prices.
            maxVolume = Math.max(maxVolume, entity.getVolume());
        }
        // With no minutes or no finite prices only the frames are drawn. Past here count is at
        // least one, which the get(0) and get(count − 1) below rely on.
        if (count == 0 || min > max) {
            return;
        }
        if (max == min) {
            max += 1;
            min -= 1;
        }
        // The first minute sits at x 0 and the last at width; 241 minutes over 720 px gives a step
        // of 3. A single minute has step 0.
        float step = count > 1 ? width / (count - 1) : 0;

        paint.setStrokeWidth(1.5f * density);
        drawLine(canvas, true, min, max, priceTop, priceBottom, step, PRICE_COLOR);
        drawLine(canvas, false, min, max, priceTop, priceBottom, step, AVERAGE_COLOR);

        paint.setStyle(Paint.Style.FILL);
        // Bars take 60% of an even share of the width, at least 1 px.
        float barWidth = Math.max(1, width / count * 0.6f);
        for (int i = 0; i < count && maxVolume > 0; i++) {
            TimesEntity entity = timesList.get(i);
            // The centre is clamped so the first and last bars, whose points sit on the edges,
            // stay fully inside the view.
            float x = Math.min(Math.max(i * step, barWidth / 2), width - barWidth / 2);
            float top = volumeBottom - (volumeBottom - volumeTop) * entity.getVolume() / maxVolume;
            // Equal buy and sell counts as buying.
            paint.setColor(entity.getBuy() >= entity.getSell() ? UP_COLOR : DOWN_COLOR);
            canvas.drawRect(x - barWidth / 2, top, x + barWidth / 2, volumeBottom, paint);
        }

        paint.setColor(TEXT_COLOR);
        canvas.drawText(String.format("%.2f", max), 2, priceTop + textHeight, paint);
        canvas.drawText(String.format("%.2f", min), 2, priceBottom - 2, paint);
        canvas.drawText(timesList.get(0).getTime(), 2, priceBottom + textHeight + gap / 2, paint);
        String lastTime = timesList.get(count - 1).getTime();
        canvas.drawText(lastTime, width - paint.measureText(lastTime) - 2, priceBottom + textHeight + gap / 2, paint);
        canvas.drawText("VOL " + maxVolume, 2, volumeTop + textHeight, paint);
        TimesEntity last = timesList.get(count - 1);
        paint.setColor(PRICE_COLOR);
        String priceText = String.format("价格 %.2f", last.getWeightedIndex());
        canvas.drawText(priceText, 2, textHeight, paint);
        paint.setColor(AVERAGE_COLOR);
        // The average label starts after the price label plus 12 dp, both taken from the last
        // minute.
        canvas.drawText(String.format("均价 %.2f", last.getNonWeightedIndex()), paint.measureText(priceText) + 12 * density, textHeight, paint);
    }

    /**
     * Draws the price line (price true) or the average line, broken where a value is missing.
     */
    private void drawLine(Canvas canvas, boolean price, double min, double max, float top, float bottom, float step, int color) {
        paint.setColor(color);
        float lastX = 0;
        float lastY = Float.NaN;
        for (int i = 0; i < timesList.size(); i++) {
            TimesEntity entity = timesList.get(i);
            double value = price ? entity.getWeightedIndex() : entity.getNonWeightedIndex();
            // A NaN or infinite value breaks the line, so the next valid point starts fresh.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                lastY = Float.NaN;
                continue;
            }
            float x = i * step;
            float y = (float) (bottom - (bottom - top) * (value - min) / (max - min));
            if (!Float.isNaN(lastY)) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            } else if (timesList.size() == 1) {
                canvas.drawCircle(x, y, paint.getStrokeWidth(), paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
