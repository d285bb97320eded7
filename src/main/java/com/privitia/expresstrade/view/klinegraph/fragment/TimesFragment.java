/*
 * Draws an intraday minute chart: refreshChart turns a JSON payload's trendInMinutes array into
 * time-labelled TimesEntity objects and gives them to TimesView. findViews locates that view and
 * then feeds it the string stored under the "data" fragment argument, so data supplied through
 * arguments is drawn as soon as the view exists.
 */
package com.privitia.expresstrade.view.klinegraph.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.fragments.BaseFragment;
import com.privitia.expresstrade.view.klinegraph.entity.TimesEntity;
import com.privitia.expresstrade.view.klinegraph.view.TimesView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimesFragment extends BaseFragment {

    private TimesView mTimesView;

    /**
     * Reused across refreshes; the same list object is cleared, refilled and passed to the view
     * again each time.
     */
    protected List<TimesEntity> timesList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_times;
    }

    @Override
    protected void findViews(View v) {
        mTimesView = (TimesView) v.findViewById(R.id.my_fenshi_view);
        // Must follow the view lookup because refreshChart writes to mTimesView; with no arguments
        // nothing is drawn until refreshChart is called from elsewhere.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String data = bundle.getString("data");
            refreshChart(data);
        }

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
     * A null or empty string leaves the list and view as they were; parse failures are printed and
     * swallowed, possibly after the list has already been cleared.
     */
    public void refreshChart(String rawJSON) {
        try {
            if (!TextUtils.isEmpty(rawJSON)) {
                timesList.clear();
                JSONObject rawData = new JSONObject(rawJSON);
                JSONArray points = rawData.getJSONArray("trendInMinutes");
                for (int i = 0; i < points.length(); i++) {
                    long times = points.optJSONObject(i).optLong("time");
                    // Missing price or average fields become NaN, and missing buy, sell or volume
                    // counts become 0.
                    double weightedIndex = points.optJSONObject(i).optDouble("price");
                    double nonWeightedIndex = points.optJSONObject(i).optDouble("average");
                    int buy = points.optJSONObject(i).optInt("buy");
                    int sell = points.optJSONObject(i).optInt("sell");
                    int volume = points.optJSONObject(i).optInt("volume");
                    // Millisecond timestamps are shown as 24-hour HH:mm in the default time zone;
                    // TimesEntity takes average before price, the reverse of the read order.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
                    String time = sDateFormat.format(new Date(times));
                    timesList.add(new TimesEntity(time, nonWeightedIndex, weightedIndex, buy, sell, volume));
                }

                mTimesView.setTimesList(timesList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
