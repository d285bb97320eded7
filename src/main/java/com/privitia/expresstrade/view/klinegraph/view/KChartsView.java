/*
 * Draws a daily candle chart from top to bottom in four bands: candles with 5- and 10-day
 * averages, volume bars, a row of tab titles, and one indicator panel. Each band's bounds are
 * recomputed from the view height on every draw. onDraw writes the tab row bounds and tab width
 * into fields, and onTouchEvent reads them to map a tap to a tab. The tap then selects the
 * indicator that the next draw computes. Prices are scaled between the lowest low and highest high
 * of the drawable days. The closing-price array built in onDraw feeds the moving averages, MACD
 * and RSI, while KDJ reads highs and lows from the stored days.
 */
package com.privitia.expresstrade.view.klinegraph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privitia.expresstrade.view.klinegraph.entity.OHLCEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily K-line chart: one candle per day (red when it closes at or above its open, green below)
 * with its 5- and 10-day moving averages, the volume bars below, and at the bottom the indicator
 * named by the selected lower tab title (MACD, KDJ or RSI); a tap on a title selects it. Days with
 * missing (NaN) prices are left out.
 */
public class KChartsView extends View {
    private static final int UP_COLOR = 0xFFE53935;
    private static final int DOWN_COLOR = 0xFF43A047;
    private static final int[] LINE_COLORS = {0xFFFF9900, 0xFF3366FF, 0xFFAA00CC};
    private static final int GRID_COLOR = 0xFFDDDDDD;
    private static final int TEXT_COLOR = 0xFF888888;

    private List<OHLCEntity> ohlcData = new ArrayList<OHLCEntity>();
    private String[] lowerChartTabTitles = new String[0];
    private int selectedTab = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    /**
     * Written by onDraw and drawTabs and read by onTouchEvent; all stay zero until the first draw,
     * so taps before then are not handled here.
     */
    private float tabTop;
    private float tabBottom;
    private float tabWidth;

    public KChartsView(Context context) {
        this(context, null);
    }

    public KChartsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KChartsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    /**
     * Copies the days, oldest first.
     */
    public void setOHLCData(List<OHLCEntity> data) {
        ohlcData = data == null ? new ArrayList<OHLCEntity>() : new ArrayList<OHLCEntity>(data);
    }

    /**
     * The titles of the lower indicator tabs; the first is selected unless the current one still
     * exists.
     */
    public void setLowerChartTabTitles(String[] titles) {
        lowerChartTabTitles = titles == null ? new String[0] : titles;
        if (selectedTab >= lowerChartTabTitles.length) {
            selectedTab = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // tabWidth is zero before the first draw or when there are no titles, so the tab row only
        // reacts once it has been drawn with at least one title.
        boolean onTabs = event.getY() >= tabTop && event.getY() <= tabBottom && tabWidth > 0;
        if (!onTabs) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // With a width of 720 px, 3 titles and density 2, tabWidth is min(240, 128) = 128, so
            // a tap at x 300 picks tab 2 and a tap at x 500 gives 3, which the bound check
            // ignores.
            int index = (int) (event.getX() / tabWidth);
            if (index < lowerChartTabTitles.length) {
                selectedTab = index;
                invalidate();
            }
        }
        // Every event on the tab row is consumed, including ACTION_DOWN, so the ACTION_UP that
        // selects the tab is delivered here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float textHeight = paint.getTextSize();
        float gap = 4 * density;
        // The row above candleTop holds the MA legend, drawn at y textHeight. With height 800 and
        // density 2 (text 20, gap 8), the bands come out as candles 28 to 440, volume 476 to 576,
        // tabs 584 to 620 and indicator 628 to 792.
        float candleTop = textHeight + gap;
        float candleBottom = height * 0.55f;
        float volumeTop = candleBottom + textHeight + 2 * gap;
        float volumeBottom = height * 0.72f;
        tabTop = volumeBottom + gap;
        tabBottom = tabTop + textHeight + 2 * gap;
        float indicatorTop = tabBottom + gap;
        float indicatorBottom = height - gap;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(GRID_COLOR);
        canvas.drawRect(0, candleTop, width - 1, candleBottom, paint);
        canvas.drawRect(0, volumeTop, width - 1, volumeBottom, paint);
        canvas.drawRect(0, indicatorTop, width - 1, indicatorBottom, paint);
        // Tabs are drawn before the data checks, so titles still show when there is nothing to
        // chart.
        drawTabs(canvas, width, textHeight, gap);

        int count = ohlcData.size();
        double[] close = new double[count];
        double[] volume = new double[count];
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        double maxVolume = 0;
        for (int i = 0; i < count; i++) {
            OHLCEntity entity = ohlcData.get(i);
            // Closes are kept even when NaN, so the averages and indicators break at the same days
            // the candles skip. Volume counts for every day, drawable or not.
            close[i] = entity.getClose();
            volume[i] = parseVolume(entity.getVolume());
            maxVolume = Math.max(maxVolume, volume[i]);
            if (isDrawable(entity)) {
                min = Math.min(min, entity.getLow());
                max = Math.max(max, entity.getHigh());
            }
        }
        // No drawable day, which includes an empty list, leaves min above max and only the frames
        // are drawn. Past this point count is at least one, which the slot division and the get(0)
        // below rely on.
        if (min > max) {
            return;
        }
        // A flat range is widened by one on each side so toY never divides by zero.
        if (max == min) {
            max += 1;
            min -= 1;
        }
        // Each day gets an equal slot and is centred in it. With 720 px and 30 days the slot is
        // 24, day 0 is centred at 12, and bodies and bars are 16.8 px wide.
        float slot = width / count;

        // Candles and their volume bars
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            OHLCEntity entity = ohlcData.get(i);
            float x = slot * (i + 0.5f);
            if (maxVolume > 0) {
                paint.setColor(entity.getClose() >= entity.getOpen() ? UP_COLOR : DOWN_COLOR);
                // Bar height is proportional to volume over the largest volume. For example, 500
                // against 2000 in a 100 px band rises 25 px above volumeBottom.
                float top = (float) (volumeBottom - (volumeBottom - volumeTop) * volume[i] / maxVolume);
                canvas.drawRect(x - slot * 0.35f, top, x + slot * 0.35f, volumeBottom, paint);
            }
            if (!isDrawable(entity)) {
                continue;
            }
            // A NaN open or close fails the >= test, which is why undrawable days already got
            // DOWN_COLOR volume bars above.
            paint.setColor(entity.getClose() >= entity.getOpen() ? UP_COLOR : DOWN_COLOR);
            canvas.drawLine(x, toY(entity.getHigh(), min, max, candleTop, candleBottom), x,
                    toY(entity.getLow(), min, max, candleTop, candleBottom), paint);
            float openY = toY(entity.getOpen(), min, max, candleTop, candleBottom);
            float closeY = toY(entity.getClose(), min, max, candleTop, candleBottom);
            // The bottom edge is at least one pixel below the top, so a day that closes at its
            // open still shows a flat body.
            canvas.drawRect(x - slot * 0.35f, Math.min(openY, closeY), x + slot * 0.35f,
                    Math.max(Math.max(openY, closeY), Math.min(openY, closeY) + 1), paint);
        }

        // Moving averages over the candles
        double[] ma5 = movingAverage(close, 5);
        double[] ma10 = movingAverage(close, 10);
        paint.setStrokeWidth(1.2f * density);
        drawSeries(canvas, ma5, min, max, candleTop, candleBottom, slot, LINE_COLORS[0]);
        drawSeries(canvas, ma10, min, max, candleTop, candleBottom, slot, LINE_COLORS[1]);
        drawLegend(canvas, new String[]{"MA5", "MA10"}, new double[][]{ma5, ma10}, textHeight);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TEXT_COLOR);
        canvas.drawText(String.format("%.2f", max), 2, candleTop + textHeight, paint);
        canvas.drawText(String.format("%.2f", min), 2, candleBottom - 2, paint);
        // Date labels sit in the row between the candle and volume bands: the first day's date at
        // the left and the last day's right-aligned.
        canvas.drawText(String.valueOf(ohlcData.get(0).getDate()), 2, candleBottom + textHeight + gap / 2, paint);
        String lastDate = String.valueOf(ohlcData.get(count - 1).getDate());
        canvas.drawText(lastDate, width - paint.measureText(lastDate) - 2, candleBottom + textHeight + gap / 2, paint);
        canvas.drawText(String.format("VOL %.0f", maxVolume), 2, volumeTop + textHeight, paint);

        // The same slot is used so indicator points line up under their candles.
        drawIndicator(canvas, close, indicatorTop, indicatorBottom, slot, textHeight);
    }

    private void drawTabs(Canvas canvas, float width, float textHeight, float gap) {
        int tabs = lowerChartTabTitles.length;
        // Tabs are left-aligned and capped at 64 dp each; with no titles the width is zero, which
        // disables tab touches.
        tabWidth = tabs == 0 ? 0 : Math.min(width / tabs, 64 * density);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < tabs; i++) {
            paint.setColor(i == selectedTab ? LINE_COLORS[1] : TEXT_COLOR);
            String title = lowerChartTabTitles[i];
            canvas.drawText(title, i * tabWidth + (tabWidth - paint.measureText(title)) / 2, tabTop + gap + textHeight, paint);
            if (i == selectedTab) {
                // The selected tab gets a 2 dp underline at tabBottom, inset by gap from each tab
                // edge.
                canvas.drawRect(i * tabWidth + gap, tabBottom - 2 * density, (i + 1) * tabWidth - gap, tabBottom, paint);
            }
        }
    }

    /**
     * Draws the selected tab's indicator from the closing prices: MACD as bars with its DIF and DEA
     * lines, KDJ and RSI as lines.
     */
    private void drawIndicator(Canvas canvas, double[] close, float top, float bottom, float slot, float textHeight) {
        // setLowerChartTabTitles and onTouchEvent keep selectedTab below the title count, so the
        // lookup below stays in range.
        if (lowerChartTabTitles.length == 0) {
            return;
        }
        // A title other than MACD, KDJ or RSI (case ignored) draws nothing in the panel.
        String title = lowerChartTabTitles[selectedTab];
        String[] names;
        double[][] lines;
        double[] bars = null;
        if ("MACD".equalsIgnoreCase(title)) {
            double[] dif = new double[close.length];
            double[] ema12 = exponentialAverage(close, 12);
            double[] ema26 = exponentialAverage(close, 26);
            for (int i = 0; i < close.length; i++) {
                // DIF is EMA12 minus EMA26, DEA is the 9-day EMA of DIF, and each bar is twice
                // their gap. With EMA12 10.5 and EMA26 10.2, DIF is 0.3; with a DEA of 0.25, the
                // bar is 0.1.
                dif[i] = ema12[i] - ema26[i];
            }
            double[] dea = exponentialAverage(dif, 9);
            bars = new double[close.length];
            for (int i = 0; i < close.length; i++) {
                bars[i] = 2 * (dif[i] - dea[i]);
            }
            names = new String[]{"DIF", "DEA"};
            lines = new double[][]{dif, dea};
        } else if ("KDJ".equalsIgnoreCase(title)) {
            names = new String[]{"K", "D", "J"};
            // KDJ is computed from the stored highs, lows and closes, not from the close array
            // passed in.
            lines = kdj();
        } else if ("RSI".equalsIgnoreCase(title)) {
            names = new String[]{"RSI6"};
            lines = new double[][]{rsi(close, 6)};
        } else {
            return;
        }
        // When there are bars, the range starts at zero, so the zero baseline is always inside the
        // panel even if every value is positive.
        double min = bars == null ? Double.MAX_VALUE : 0;
        double max = bars == null ? -Double.MAX_VALUE : 0;
        for (double[] series : bars == null ? lines : new double[][]{lines[0], lines[1], bars}) {
            for (double value : series) {
                if (!Double.isNaN(value)) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        // Every value NaN leaves min above max and the panel empty.
        if (min > max) {
            return;
        }
        if (max == min) {
            max += 1;
            min -= 1;
        }
        if (bars != null) {
            paint.setStyle(Paint.Style.FILL);
            float zeroY = toY(0, min, max, top, bottom);
            for (int i = 0; i < bars.length; i++) {
                if (!Double.isNaN(bars[i])) {
                    paint.setColor(bars[i] >= 0 ? UP_COLOR : DOWN_COLOR);
                    float y = toY(bars[i], min, max, top, bottom);
                    float x = slot * (i + 0.5f);
                    // Each bar runs from its value to the zero line, 0.4 of a slot wide.
                    canvas.drawRect(x - slot * 0.2f, Math.min(y, zeroY), x + slot * 0.2f, Math.max(y, zeroY), paint);
                }
            }
        }
        for (int i = 0; i < lines.length; i++) {
            // Line i takes LINE_COLORS[i]; KDJ's three lines use all three colours.
            drawSeries(canvas, lines[i], min, max, top, bottom, slot, LINE_COLORS[i]);
        }
        canvas.save();
        // Shifted so drawLegend, which draws at y textHeight, lands inside the indicator panel.
        canvas.translate(0, top);
        drawLegend(canvas, names, lines, textHeight);
        canvas.restore();
    }

    /**
     * K, D and J over 9 days: K and D smooth the raw stochastic value by thirds, starting at 50.
     */
    private double[][] kdj() {
        int count = ohlcData.size();
        double[] k = new double[count];
        double[] d = new double[count];
        double[] j = new double[count];
        double lastK = 50;
        double lastD = 50;
        for (int i = 0; i < count; i++) {
            double low = Double.MAX_VALUE;
            double high = -Double.MAX_VALUE;
            // The window is the current day and up to 8 before it, and only drawable days give its
            // low and high.
            for (int n = Math.max(0, i - 8); n <= i; n++) {
                if (isDrawable(ohlcData.get(n))) {
                    low = Math.min(low, ohlcData.get(n).getLow());
                    high = Math.max(high, ohlcData.get(n).getHigh());
                }
            }
            if (!isDrawable(ohlcData.get(i))) {
                // An undrawable day is NaN in all three lines and leaves lastK and lastD
                // untouched, so smoothing resumes from the previous drawable day.
                k[i] = d[i] = j[i] = Double.NaN;
                continue;
            }
            // RSV is where the close sits in the window range, as a percent, or 50 when the range
            // is flat. With low 10, high 12 and close 11.5, RSV is 75. From 50, K becomes 58.33
            // and D becomes 52.78, so J is 175 − 105.56 = 69.44.
            double rsv = high == low ? 50 : (ohlcData.get(i).getClose() - low) / (high - low) * 100;
            lastK = lastK * 2 / 3 + rsv / 3;
            lastD = lastD * 2 / 3 + lastK / 3;
            k[i] = lastK;
            d[i] = lastD;
            j[i] = 3 * lastK - 2 * lastD;
        }
        return new double[][]{k, d, j};
    }

    /**
     * Relative strength over the given days, the gains and losses smoothed by 1 / days.
     */
    private static double[] rsi(double[] close, int days) {
        double[] result = new double[close.length];
        double gain = 0;
        double loss = 0;
        double last = Double.NaN;
        for (int i = 0; i < close.length; i++) {
            result[i] = Double.NaN;
            if (Double.isNaN(close[i])) {
                continue;
            }
            // The first valid close only sets last and leaves its entry NaN. After a NaN close,
            // the change is taken from the last valid close across the gap.
            if (!Double.isNaN(last)) {
                double change = close[i] - last;
                gain = gain + (Math.max(change, 0) - gain) / days;
                loss = loss + (Math.max(-change, 0) - loss) / days;
                // For 6 days, a rise of 0.6 from zero gives gain 0.1 and loss 0, so RSI is 100. A
                // following fall of 0.3 gives gain 0.0833 and loss 0.05, so RSI is 62.5. No
                // movement at all gives 50.
                result[i] = gain + loss == 0 ? 50 : gain / (gain + loss) * 100;
            }
            last = close[i];
        }
        return result;
    }

    private static double[] movingAverage(double[] values, int days) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Double.NaN;
            // The first days − 1 entries stay NaN, and any NaN inside the window makes the sum
            // NaN. For example, 10 to 14 over 5 days averages 12.
            if (i >= days - 1) {
                double sum = 0;
                for (int n = i - days + 1; n <= i; n++) {
                    sum += values[n];
                }
                result[i] = sum / days;
            }
        }
        return result;
    }

    /**
     * Exponential average; a missing value keeps the last average and is itself left missing.
     */
    private static double[] exponentialAverage(double[] values, int days) {
        double[] result = new double[values.length];
        double last = Double.NaN;
        for (int i = 0; i < values.length; i++) {
            if (Double.isNaN(values[i])) {
                result[i] = Double.NaN;
                continue;
            }
            // The first valid value seeds the average, and each later value pulls it by 2 / (days
            // + 1). For 12 days, 10 moving toward 11.3 becomes 10 + 1.3 × 2 / 13 = 10.2.
            last = Double.isNaN(last) ? values[i] : last + (values[i] - last) * 2 / (days + 1);
            result[i] = last;
        }
        return result;
    }

    private void drawSeries(Canvas canvas, double[] values, double min, double max, float top, float bottom, float slot, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        float lastY = Float.NaN;
        for (int i = 0; i < values.length; i++) {
            // Resetting lastY here means a drawn segment always joins index i − 1 to i, which the
            // x of its start assumes; a single value between gaps draws nothing.
            if (Double.isNaN(values[i])) {
                lastY = Float.NaN;
                continue;
            }
            float y = toY(values[i], min, max, top, bottom);
            if (!Float.isNaN(lastY)) {
                canvas.drawLine(slot * (i - 0.5f), lastY, slot * (i + 0.5f), y, paint);
            }
            lastY = y;
        }
    }

    /**
     * Names each line with its last value, in the line's colour, along the top.
     */
    private void drawLegend(Canvas canvas, String[] names, double[][] lines, float textHeight) {
        paint.setStyle(Paint.Style.FILL);
        float x = 2;
        for (int i = 0; i < names.length; i++) {
            double[] values = lines[i];
            // The last value is shown, or "--" when it is NaN or the line is empty. Each entry
            // then moves x right by its width plus 8 dp.
            String text = names[i] + ":" + (values.length == 0 || Double.isNaN(values[values.length - 1])
                    ? "--" : String.format("%.2f", values[values.length - 1]));
            paint.setColor(LINE_COLORS[i]);
            canvas.drawText(text, x, textHeight, paint);
            x += paint.measureText(text) + 8 * density;
        }
    }

    private static float toY(double value, double min, double max, float top, float bottom) {
        // Linear map with max at top and min at bottom. With min 10, max 12, top 28 and bottom
        // 440, a value of 11 lands at 234.
        return (float) (bottom - (bottom - top) * (value - min) / (max - min));
    }

    /**
     * A day is drawable only if all four prices are real numbers.
     */
    private static boolean isDrawable(OHLCEntity entity) {
        return !Double.isNaN(entity.getOpen()) && !Double.isNaN(entity.getHigh())
                && !Double.isNaN(entity.getLow()) && !Double.isNaN(entity.getClose());
    }

    /**
     * A null or non-numeric volume, or a parsed NaN, counts as zero, so it neither draws a bar nor
     * raises maxVolume.
     */
    private static double parseVolume(String volume) {
        try {
            double value = Double.parseDouble(volume);
            return Double.isNaN(value) ? 0 : value;
        } catch (NumberFormatException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }
}
