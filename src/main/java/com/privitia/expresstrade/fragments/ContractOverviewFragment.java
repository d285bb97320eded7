/*
 * Shows a snapshot of one contract: the parent fragment calls fillData with a ContractDetailsBean
 * and it fills the price, volume and daily-change views. Its lifecycle hooks only inflate the
 * layout and bind views, so fillData works only after findViews has run.
 */
package com.privitia.expresstrade.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.model.ContractDetailsBean;

import java.math.BigDecimal;

public class ContractOverviewFragment extends BaseFragment {
    protected TextView  tvNewestPriceLabel;
    protected TextView  tvContractOverTypeAndId;
    protected TextView  tvContractOverOpenPrice;
    protected TextView  tvContractOverClosePrice;
    protected TextView  tvContractOverTodayHighestPrice;
    protected TextView  tvContractOverTodayLowestPrice;
    protected TextView  tvContractOverNewestPrice;
    protected TextView  tvContractOverRecentPrice;
    protected TextView  tvContractOverVolume;
    protected TextView  tvContractOverTodayChangeLabel;
    protected RelativeLayout backgroundContractOverView;

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_contract_over_view;
    }

    @Override
    protected void findViews(View v) {
        backgroundContractOverView = (RelativeLayout) v.findViewById(R.id.background_contract_over_view);
        tvNewestPriceLabel = (TextView) v.findViewById(R.id.tv_contract_over_newest_price);
        tvContractOverTypeAndId = (TextView) v.findViewById(R.id.tv_contract_over_type_and_id);
        tvContractOverOpenPrice = (TextView) v.findViewById(R.id.tv_contract_over_open_price);
        tvContractOverClosePrice = (TextView) v.findViewById(R.id.tv_contract_over_close_price);
        tvContractOverTodayHighestPrice = (TextView) v.findViewById(R.id.tv_contract_over_today_highest_price);
        tvContractOverTodayLowestPrice = (TextView) v.findViewById(R.id.tv_contract_over_today_lowest_price);
        tvContractOverRecentPrice = (TextView) v.findViewById(R.id.tv_contract_over_recent_price);
        tvContractOverVolume = (TextView) v.findViewById(R.id.tv_contract_over_volume);
        tvContractOverTodayChangeLabel = (TextView) v.findViewById(R.id.tv_today_change);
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
     * A null bean leaves the views unchanged. Each price string keeps only the part before the
     * first dot, so "1234.56" shows as "1234".
     */
    public void fillData(ContractDetailsBean contractDetailsBean){
        if (contractDetailsBean!=null){
            // The label bound to tv_contract_over_newest_price shows the average price.
            tvNewestPriceLabel.setText(contractDetailsBean.getAveragePrice().split("\\.")[0]);
            tvContractOverTypeAndId.setText(contractDetailsBean.getName());
            tvContractOverOpenPrice.setText(contractDetailsBean.getOpenPrice().split("\\.")[0]);
            tvContractOverClosePrice.setText(contractDetailsBean.getClosePrice().split("\\.")[0]);
            tvContractOverTodayHighestPrice.setText(contractDetailsBean.getHighestPrice().split("\\.")[0]);
            tvContractOverTodayLowestPrice.setText(contractDetailsBean.getLowestPrice().split("\\.")[0]);
            tvContractOverRecentPrice.setText(contractDetailsBean.getPrice().split("\\.")[0]);
            // Volume is shown as sent, without cutting off any decimals.
            tvContractOverVolume.setText(contractDetailsBean.getTurnoverQuantity());
            // The rise rate is rounded half up to two places, so "1.235" shows as "1.24%".
            BigDecimal riseScale = new BigDecimal(contractDetailsBean.getRiseScale());
            riseScale = riseScale.setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal exactRiseAmount = new BigDecimal(contractDetailsBean.getRiseAmount());
            double riseAmount = Double.parseDouble(exactRiseAmount.setScale(2,BigDecimal.ROUND_HALF_UP).toString());

            // The color follows the sign of the change, so -0.80 takes the falling color. The cast
            // truncates toward zero for the text: -0.80 shows as 0 and -1.75 as -1.
            int intRiseAmount = (int) riseAmount;
            if (riseAmount<0){
                backgroundContractOverView.setBackgroundColor(Color.rgb(179,204,187));
            }else{
                backgroundContractOverView.setBackgroundColor(Color.rgb(252,204,189));
            }
            // The change label holds two lines: the whole-number change, then the rounded rate
            // with a percent sign, for example "-1\n-0.53%".
            tvContractOverTodayChangeLabel.setText(intRiseAmount+"\n"+riseScale.toString()+"%");
        }
    }
}
