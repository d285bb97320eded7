/*
 * ListView adapter for balance-history rows held as string maps. It reuses the billing row layout,
 * but its columns hold the time, the type label, the balance after the entry and the amount, with
 * the third column hidden. setData fills the type-to-label table; here recharge and withdrawal sit
 * under codes 5 and 6, not 1 and 2. setData has to be called before the list asks for its count,
 * because list starts as null.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.util.Log;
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

public class BlanceAdapter extends BaseAdapter {
    protected List<Map<String, String>> list;
    protected Activity mActivity;
    /**
     * Maps type codes 0 and 3–6 and 10–27 to labels. Codes 1, 2 and 7–9 have no entry, so get
     * returns null for them.
     */
    protected Map<Integer,String> mMap =new HashMap<>();

    public BlanceAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setData(List<Map<String, String>> list) {
        this.list = list;
        mMap.put(0,"平台分配\n");
        mMap.put(5,"充值\n");
        mMap.put(6,"提现\n");
        mMap.put(3,"推广佣金分成");
        mMap.put(4,"交易佣金分成");
        mMap.put(10,"委托买入保证金支出");
        mMap.put(11,"委托买入手续费支出");
        mMap.put(12,"委托卖出保证金支出");
        mMap.put(13,"委托卖出手续费支出");
        mMap.put(14,"委托买入保证金返还");
        mMap.put(15,"委托买入手续费返还");
        mMap.put(16,"委托卖出保证金返还");
        mMap.put(17,"委托卖出手续费返还");
        mMap.put(18,"委托买入保证金划转");
        mMap.put(19,"委托买入手续费划转");
        mMap.put(20,"委托卖出保证金划转");
        mMap.put(21,"委托卖出手续费划转");
        mMap.put(22,"买方结算保证金返还");
        mMap.put(23,"卖方结算保证金返还");
        mMap.put(24,"卖方转手交易手续费");
        mMap.put(25,"买方转手交易手续费");
        mMap.put(26,"卖方转手盈亏结算");
        mMap.put(27,"买方转手盈亏结算");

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
        // The third column is hidden on every call, so both new and recycled rows have it set to
        // GONE.
        viewHolder.itemSearchThree.setVisibility(View.GONE);
        String time = list.get(position).get("time");
        String amount = list.get(position).get("amount");
        String balance = list.get(position).get("balance");
        String type = list.get(position).get("type");
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // Balance and amount are each rounded half up to two places; for example, "100.005"
        // becomes 100.01 and "-3.2" becomes -3.20. A missing or non-numeric value throws.
        BigDecimal roundedBalance = new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal roundedAmount = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        // The raw type string is logged at error level under the tag "ssss" each time a row is
        // bound.
        Log.e("ssss",type);
        viewHolder.itemSearchName.setText(sdf.format(Long.parseLong(time)));
        // The second column gets the type label from mMap; for example, type "5" shows the
        // recharge label. The balance goes in the fourth column and the amount in the fifth.
        viewHolder.itemSearchTwo.setText(mMap.get(Integer.parseInt(type)));
        viewHolder.itemSearchFour.setText(roundedBalance.toString());
        viewHolder.itemSearchFive.setText(roundedAmount.toString());
        return convertView;
    }

    private static class ViewHolder {
        TextView itemSearchName, itemSearchTwo, itemSearchThree,
                itemSearchFour, itemSearchFive;
    }

}
