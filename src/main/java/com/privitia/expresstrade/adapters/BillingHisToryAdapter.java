/*
 * ListView adapter for billing-history rows, each held as a map of strings. setData stores the
 * list and fills a table from numeric transaction type to a label. getView reuses row views
 * through a ViewHolder and fills them with the formatted time, the code, the amount rounded to two
 * decimals and the type label, while hiding the third column. setData has to be called before the
 * list asks for its count, because list stays null until then.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privitia.expresstrade.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHisToryAdapter extends BaseAdapter{
    protected List<Map<String, String>> list;
    protected Activity mActivity;
    /**
     * Maps type codes 0–4 and 10–27 to labels. Codes 5–9 have no entry, so get returns null for
     * them. The first five labels end with a newline.
     */
    protected Map<Integer, String> mMap = new HashMap<>();

    public BillingHisToryAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setData(List<Map<String, String>> list) {
        this.list = list;
        mMap.put(0, "平台分配\n");
        mMap.put(1, "充值\n");
        mMap.put(2, "提现\n");
        mMap.put(3, "推广佣金分成\n");
        mMap.put(4, "交易佣金分成\n");
        mMap.put(10, "委托买入保证金支出");
        mMap.put(11, "委托买入手续费支出");
        mMap.put(12, "委托卖出保证金支出");
        mMap.put(13, "委托卖出手续费支出");
        mMap.put(14, "委托买入保证金返还");
        mMap.put(15, "委托买入手续费返还");
        mMap.put(16, "委托卖出保证金返还");
        mMap.put(17, "委托卖出手续费返还");
        mMap.put(18, "委托买入保证金划转");
        mMap.put(19, "委托买入手续费划转");
        mMap.put(20, "委托卖出保证金划转");
        mMap.put(21, "委托卖出手续费划转");
        mMap.put(22, "买方结算保证金返还");
        mMap.put(23, "卖方结算保证金返还");
        mMap.put(24, "卖方转手交易手续费");
        mMap.put(25, "买方转手交易手续费");
        mMap.put(26, "卖方转手盈亏结算");
        mMap.put(27, "买方转手盈亏结算");
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A layout is inflated and its ViewHolder attached only when no recycled row is given; the
        // tag lookup below then serves both new and recycled rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.item_search, null);
            viewHolder.itemSearchName = (TextView) convertView.findViewById(R.id.item_search_name);
            viewHolder.itemSearchTwo = (TextView) convertView.findViewById(R.id.item_search_two);
            viewHolder.itemSearchThree = (TextView) convertView.findViewById(R.id.item_search_three);
            viewHolder.itemSearchFour = (TextView) convertView.findViewById(R.id.item_search_four);
            viewHolder.itemSearchFive = (TextView) convertView.findViewById(R.id.item_search_five);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        String time = list.get(position).get("time");
        String amount = list.get(position).get("amount");
        String code = list.get(position).get("code");
        String type = list.get(position).get("type");
        // The "time" value is parsed as epoch milliseconds and shown as month-day hour:minute in
        // the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");


        viewHolder.itemSearchName.setText(sdf.format(Long.parseLong(time)));
        viewHolder.itemSearchTwo.setText(code);
        viewHolder.itemSearchThree.setVisibility(View.GONE);
        // Rounds half up to two places: "12.345" becomes 12.35, "12.344" becomes 12.34 and "5"
        // becomes 5.00. A missing or non-numeric amount throws.
        BigDecimal roundedAmount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        viewHolder.itemSearchFour.setText(roundedAmount.toString());
        // The type string is parsed as an int and looked up in mMap; for example, "11" shows the
        // label stored under 11, and a non-numeric type throws NumberFormatException.
        viewHolder.itemSearchFive.setText(mMap.get(Integer.parseInt(type)));
        return convertView;
    }

    private static class ViewHolder {
        TextView itemSearchName, itemSearchTwo, itemSearchThree,
                itemSearchFour, itemSearchFive;
    }
}
