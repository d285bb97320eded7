/*
 * Parses a JSON payload of daily price points into OHLC entries and hands them to KChartsView,
 * along with the tab titles for the indicators shown below the chart. findViews looks up the view,
 * and refreshChart, the entry point for new data, rebuilds the shared ohlc list and pushes it to
 * that view, so refreshChart relies on findViews having run first. getDatas instead appends a
 * fixed set of sample points to the same list.
 */
package com.privitia.expresstrade.view.klinegraph.fragment;

import android.text.TextUtils;
import android.view.View;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.fragments.BaseFragment;
import com.privitia.expresstrade.view.klinegraph.entity.OHLCEntity;
import com.privitia.expresstrade.view.klinegraph.view.KChartsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于接受响应数据的fragment.
 */
public class KChartsFragment extends BaseFragment {
    /**
     * Null until findViews runs; a refreshChart call before that throws a NullPointerException
     * inside the try, which is swallowed after ohlc has already been rebuilt.
     */
    KChartsView mMyChartsView;
    /**
     * Shared buffer: refreshChart clears and refills it, getDatas only appends to it, and the same
     * list object is passed to the chart on every successful refresh.
     */
    List<OHLCEntity> ohlc = new ArrayList<OHLCEntity>();


    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_kcharts;
    }

    @Override
    protected void findViews(View v) {
        mMyChartsView = (KChartsView) v.findViewById(R.id.my_charts_view);
    }

    @Override
    protected void setupViews(View v) {

    }

    @Override
    protected void setListener(View v) {

    }

    @Override
    protected void fetchData(View v) {

    }

    /**
     * Expects an object holding a trendInDays array of point objects. A null or empty string does
     * nothing and keeps the previous data. Every failure is printed and swallowed, so callers get
     * no signal that the chart was not updated.
     */
    public void refreshChart(String rawJSON) {
        try {
            if (!TextUtils.isEmpty(rawJSON)) {
                // Cleared before parsing, so a payload that fails later, for example one with no
                // trendInDays key, leaves ohlc empty or half filled while the view keeps what it
                // was last given.
                ohlc.clear();
                JSONObject rawData = new JSONObject(rawJSON);
                JSONArray points = rawData.getJSONArray("trendInDays");
                for (int i = 0; i < points.length(); i++) {
                    // optDouble yields NaN for a missing or non-numeric field, optLong yields 0
                    // and optString yields an empty string, so incomplete points still become
                    // entries; an element that is not an object makes optJSONObject return null
                    // and this call throws.
                    double open = points.optJSONObject(i).optDouble("open");
                    double close = points.optJSONObject(i).optDouble("close");
                    double highest = points.optJSONObject(i).optDouble("highest");
                    double lowest = points.optJSONObject(i).optDouble("lowest");
                    long time = points.optJSONObject(i).optLong("time");
                    String volume = points.optJSONObject(i).optString("volume");
                    // time is read as milliseconds since the epoch and formatted as month/day in
                    // the device's default time zone, so the same point can carry a different day
                    // label on devices in different zones.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd");
                    String date = sDateFormat.format(new Date(time));
                    // OHLCEntity takes highest and lowest before close, which differs from the
                    // order the fields are read above.
                    ohlc.add(new OHLCEntity(open, highest, lowest, close, date, volume));
                }
                if (ohlc != null) {
                    // On every successful parse the data is set, the tab titles are reset and a
                    // redraw is posted; postInvalidate allows this to run off the UI thread.
                    mMyChartsView.setOHLCData(ohlc);
                    //下方指标
                    mMyChartsView.setLowerChartTabTitles(new String[]{"MACD", "KDJ", "RSI"});
                    //刷新k线图和下方指标
                    mMyChartsView.postInvalidate();
                }
            }
        } catch (JSONException e) {
            // None of the handlers restore the earlier contents of ohlc.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取数据
     **/
    public void getDatas() {

        // Appends fourteen fixed sample points without clearing ohlc and without touching the
        // view; a later refreshChart clears them before parsing.
        double open = 8400;
        double close = 8600;
        double highest = 8800;
        double lowest = 8200;
        // Passed to Date as milliseconds; each later sample adds 11111 ms, so the points lie
        // seconds apart and all go through the same MM/dd formatting.
        long times = 1222222222;
        String volume = "1000";
        SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd");
        String time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 8600;
        close = 8800;
        highest = 9000;
        lowest = 8500;
        times = 1222233333;
        volume = "2333";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 8500;
        close = 8500;
        highest = 9000;
        lowest = 8000;
        times = 1222244444;
        volume = "6000";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 7400;
        close = 9600;
        highest = 10000.0;
        lowest = 7500;
        times = 1222255555;
        volume = "2311";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 8200;
        close = 8600;
        highest = 9200;
        lowest = 8000;
        times = 1222266666;
        volume = "3333";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 9000;
        close = 8800;
        highest = 9600;
        lowest = 8800;
        times = 1222277777;
        volume = "6845";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 9200;
        close = 8800;
        highest = 9600;
        lowest = 8800;
        times = 1222288888;
        volume = "6543";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 9800;
        close = 9200;
        highest = 10000;
        lowest = 9000;
        times = 1222299999;
        volume = "6943";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 10200;
        close = 9800;
        highest = 10600;
        lowest = 9400;
        times = 1222311111;
        volume = "1000";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 11000;
        close = 10000;
        highest = 12000;
        lowest = 9000;
        times = 1222322222;
        volume = "5432";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 10000;
        close = 9000;
        highest = 12000;
        lowest = 8000;
        times = 1222333333;
        volume = "8675";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 10000;
        close = 9000;
        highest = 13000;
        lowest = 7000;
        times = 1222344444;
        volume = "3213";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 9000;
        close = 8000;
        highest = 10000;
        lowest = 6000;
        times = 1222355555;
        volume = "5675";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

        open = 8800;
        close = 8000;
        highest = 8800;
        lowest = 7200;
        times = 1222366666;
        volume = "5643";
        sDateFormat = new SimpleDateFormat("MM/dd");
        time = sDateFormat.format(new Date(times));
        // After this last add, ohlc holds fourteen more entries than before the call.
        ohlc.add(new OHLCEntity(open, highest, lowest, close, time, volume));

    }



}
