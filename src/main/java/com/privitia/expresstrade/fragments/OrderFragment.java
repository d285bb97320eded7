/*
 * Fills an order summary with the best sell order, the current price and the best buy order for
 * one contract. The lifecycle hooks only bind the text views, so the host must call the public
 * fillData after findViews. Prices are shown truncated to whole numbers. Text colour follows the
 * sign of the rise amount.
 */
package com.privitia.expresstrade.fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.model.ContractDetailsBean;

public class OrderFragment extends BaseFragment {

    protected TextView tvOrderSellTransportCapacity;
    protected TextView tvOrderSellPrice;
    protected TextView tvOrderSellAmount;
    protected TextView tvOrderNowsPrice;
    protected TextView tvOrderPrice;
    protected TextView tvOrderBuyTransportCapacity;
    protected TextView tvOrderBuyPrice;
    protected TextView tvOrderBuyAmount;

    @Override
    protected void setLayoutRes() {
        layoutRes = R.layout.fragment_order;
    }

    @Override
    protected void findViews(View v) {
        tvOrderSellTransportCapacity = v.findViewById(R.id.tv_order_sell_transport_capacity);
        tvOrderSellPrice = v.findViewById(R.id.tv_order_sell_price);
        tvOrderSellAmount = v.findViewById(R.id.tv_order_sell_amount);
        tvOrderNowsPrice = v.findViewById(R.id.tv_order_nows_price);
        tvOrderPrice = v.findViewById(R.id.tv_order_price);
        tvOrderBuyTransportCapacity = v.findViewById(R.id.tv_order_buy_transport_capacity);
        tvOrderBuyPrice = v.findViewById(R.id.tv_order_buy_price);
        tvOrderBuyAmount = v.findViewById(R.id.tv_order_buy_amount);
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
     * A null bean changes nothing. Both quantity strings must parse as doubles, because
     * Double.parseDouble throws NumberFormatException on other text. Both "0" and "0.00" count as
     * an empty side.
     */
    public void fillData(ContractDetailsBean contractDetailsBean){
        if (contractDetailsBean != null) {
            String sellQuantity = contractDetailsBean.getSellQuantity();
            // With no sell orders the price cell shows a placeholder and the capacity and amount
            // cells are blanked.
            if (Double.parseDouble(sellQuantity) == 0) {
                tvOrderSellTransportCapacity.setText("");
                tvOrderSellPrice.setText("暂无卖单");
                tvOrderSellAmount.setText("");
            } else {
                double riseAmount = Double.parseDouble(contractDetailsBean.getRiseAmount());
                // Any fall, even -0.5, turns the text green. Colours change only when there are
                // sell orders; otherwise they keep whatever was last set.
                if (riseAmount<0){
                    tvOrderSellPrice.setTextColor(Color.rgb(0,111,55));
                    tvOrderSellAmount.setTextColor(Color.rgb(0,111,55));
                    tvOrderBuyPrice.setTextColor(Color.rgb(0,111,55));
                    tvOrderBuyAmount.setTextColor(Color.rgb(0,111,55));
                    tvOrderPrice.setTextColor(Color.rgb(0,111,55));
                    tvOrderSellTransportCapacity.setTextColor(Color.rgb(0,111,55));
                    tvOrderBuyTransportCapacity.setTextColor(Color.rgb(0,111,55));
                }else{
                    tvOrderSellPrice.setTextColor(Color.rgb(239,69,62));
                    tvOrderSellAmount.setTextColor(Color.rgb(239,69,62));
                    tvOrderBuyPrice.setTextColor(Color.rgb(239,69,62));
                    tvOrderSellPrice.setTextColor(Color.rgb(239,69,62));
                    tvOrderBuyAmount.setTextColor(Color.rgb(239,69,62));
                    tvOrderPrice.setTextColor(Color.rgb(239,69,62));
                    tvOrderSellTransportCapacity.setTextColor(Color.rgb(239,69,62));
                    tvOrderBuyTransportCapacity.setTextColor(Color.rgb(239,69,62));
                }
                // Splitting on a literal dot and taking the first part truncates without rounding.
                // For example, "123.78" becomes "123", and a price with no dot stays as it is.
                tvOrderSellPrice.setText(contractDetailsBean.getSellPrice().split("\\.")[0]);
                tvOrderSellTransportCapacity.setText("运力卖");
                // The quantity is shown raw with the unit appended. For example, "5" plus the unit
                // string.
                tvOrderSellAmount.setText(contractDetailsBean.getSellQuantity() + contractDetailsBean.getUnit());
            }
            // The current price is always set, whether or not either side has orders, and it is
            // truncated the same way.
            tvOrderPrice.setText(contractDetailsBean.getPrice().split("\\.")[0]);

            String buyQuantity = contractDetailsBean.getBuyQuantity();
            // The buy side only changes text here. Its colours come from the sell branch above, so
            // they keep their last value when there are no sell orders.
            if (Double.parseDouble(buyQuantity) == 0) {
                tvOrderBuyTransportCapacity.setText("");
                tvOrderBuyPrice.setText("暂无买单");
                tvOrderBuyAmount.setText("");
            } else {
                tvOrderBuyPrice.setText(contractDetailsBean.getBuyprice().split("\\.")[0]);
                tvOrderBuyTransportCapacity.setText("运力买");
                tvOrderBuyAmount.setText(contractDetailsBean.getBuyQuantity() + contractDetailsBean.getUnit());
            }
        }
    }
}
