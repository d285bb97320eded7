package com.privitia.expresstrade.fragments;

import android.view.View;
import android.widget.ListView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.adapters.RealTimeTradeAdapter;
import com.privitia.expresstrade.model.ContractDetailsBean;

import java.util.List;

/**
 * Shows the real-time trade list from a contract-details bean handed in by the caller. It loads
 * nothing itself.
 */
public class RealTimeTradeFragment extends BaseFragment {

    protected ListView lvRealTimeTrade;

    public RealTimeTradeFragment() {
        // Required empty public constructor
    }

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_real_time_trade;

    }

    @Override
    protected void findViews(View v) {
        lvRealTimeTrade = (ListView) v.findViewById(R.id.lv_real_time_trade);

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
     * A null bean leaves the list unchanged. getTurnovers() must not return null, because the
     * list view counts its rows at once. Each call replaces the adapter and passes the bean's
     * current time along with the rows.
     */
    public void fillData(ContractDetailsBean bean) {
        if (bean != null) {
            List<ContractDetailsBean.Turnovers> list = bean.getTurnovers();
            String currentTime = bean.getCurrentTime();
            RealTimeTradeAdapter adapter = new RealTimeTradeAdapter();
            adapter.setData(list, currentTime);
            lvRealTimeTrade.setAdapter(adapter);
        }
    }

}
