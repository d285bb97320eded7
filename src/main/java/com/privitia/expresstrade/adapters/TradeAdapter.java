/*
 * Shows market quotes, one item_trade row per map, with name, code, buy, sell and current price
 * and quantity, and percent change. Prices are shown with their fractional part cut off. The
 * change text is red for zero or above and green below zero. setData must be called before the
 * list is shown, because getCount reads the list directly, and index errors while binding are
 * reported with a short toast.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.privitia.expresstrade.R;

import java.util.List;
import java.util.Map;

public class TradeAdapter extends BaseAdapter {
    protected Activity mActivity;
    /**
     * Each map is read by the keys name, code, buyPrice, buyQuantity, sellPrice, sellQuantity,
     * price, quantity and riseScale, all as strings.
     */
    protected List<Map<String,String>> list;
    public TradeAdapter(Activity activity){
        mActivity = activity;
    }
    public void setData(List<Map<String,String>> list){
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map, so getItem gives callers an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hold;
        if(convertView==null){
            convertView = View.inflate(mActivity, R.layout.item_trade,null);
            hold=new ViewHolder();
            hold.tvItemTradeType =  convertView.findViewById(R.id.tv_item_trade_type);
            hold.tvItemTradeId = convertView.findViewById(R.id.tv_item_trade_id);
            hold.tvItemTradeBuyPrice = convertView.findViewById(R.id.tv_item_trade_buy_price);
            hold.tvItemTradeBuyAmount = convertView.findViewById(R.id.tv_item_trade_buy_amount);
            hold.tvItemTradeSellPrice = convertView.findViewById(R.id.tv_item_trade_sell_price);
            hold.tvItemTradeSellAmount = convertView.findViewById(R.id.tv_item_trade_sell_amount);
            hold.tvItemTradeCurrentPrice = convertView.findViewById(R.id.tv_item_trade_current_price);
            hold.tvItemTradeCurrentAmount = convertView.findViewById(R.id.tv_item_trade_current_amount);
            hold.tvItemTradeChange = convertView.findViewById(R.id.tv_item_trade_change);
            convertView.setTag(hold);
        }else{

            hold= (ViewHolder) convertView.getTag();

        }

        // Only IndexOutOfBoundsException is caught here; exceptions from a missing key or a
        // non-numeric riseScale pass out of getView.
        try{

            String  name = list.get(position).get("name");
            Log.e("name",name);
            hold.tvItemTradeType.setText(name);
            hold.tvItemTradeId.setText(list.get(position).get("code"));
            // Splitting on a literal dot and keeping the first piece truncates rather than rounds:
            // "12.99" shows as "12", and "15" with no dot shows unchanged.
            hold.tvItemTradeBuyPrice.setText(list.get(position).get("buyPrice").split("\\.")[0]);
            hold.tvItemTradeBuyAmount.setText(list.get(position).get("buyQuantity"));
            hold.tvItemTradeSellPrice.setText(list.get(position).get("sellPrice").split("\\.")[0]);
            hold.tvItemTradeSellAmount.setText(list.get(position).get("sellQuantity"));
            hold.tvItemTradeCurrentPrice.setText(list.get(position).get("price").split("\\.")[0]);
            hold.tvItemTradeCurrentAmount.setText(list.get(position).get("quantity"));
            String riseScale = list.get(position).get("riseScale");
            double riseScaleValue = Double.parseDouble(riseScale);
            // The raw string is shown with a percent sign, so "-1.25" becomes "-1.25%"; the parsed
            // double only picks the colour.
            hold.tvItemTradeChange.setText(riseScale + "%");
            //动态设置涨跌颜色
            if (riseScaleValue >= 0) {
                hold.tvItemTradeChange.setTextColor(Color.rgb(244, 65, 54));
            } else {
                hold.tvItemTradeChange.setTextColor(Color.rgb(0, 102, 0));
            }
        }catch (IndexOutOfBoundsException e){
            // The row view is still returned after this toast, with whatever text it held before
            // the failing step.
            Toast.makeText(mActivity,"市场适配器索引异常",Toast.LENGTH_SHORT).show();
        }

        return convertView;
    }
    static  class ViewHolder{
        TextView tvItemTradeType;
        TextView tvItemTradeId;
        TextView tvItemTradeBuyPrice;
        TextView tvItemTradeBuyAmount;
        TextView tvItemTradeSellPrice;
        TextView tvItemTradeSellAmount;
        TextView tvItemTradeCurrentPrice;
        TextView tvItemTradeCurrentAmount;
        TextView tvItemTradeChange;

    }
}
