/*
 * Shows a wallet's balance history, one item_search row per map, with time, change type, resulting
 * balance and amount. setData stores the list and fills mMap, which turns the numeric "type" code
 * into a display label. getView parses time as epoch milliseconds and rounds balance and amount
 * half-up to two decimals. setData must run before any getView call, or the list and labels are
 * not set.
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

public class WalletBalanceAdapter extends BaseAdapter {
    protected Activity mActivity;
    protected List<Map<String,String>> list;
    /**
     * Maps type codes 0 to 20 to labels; each setData call puts the same keys again, which just
     * overwrites them.
     */
    protected Map<Integer,String> mMap = new HashMap<>();

    public WalletBalanceAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<Map<String,String>> list) {
        this.list = list;
        //balance_type 映射中文文本
        mMap.put(0,"持平" );
        mMap.put(1,"冻结" );
        mMap.put(2,"解冻" );
        mMap.put(3,"锁定" );
        mMap.put(4,"解锁" );
        mMap.put(5,"平台增加" );
        mMap.put(6,"平台减少" );
        mMap.put(7,"奖励" );
        mMap.put(8,"处罚" );
        mMap.put(9,"赠送" );
        mMap.put(10,"扣除" );
        mMap.put(11,"充值" );
        mMap.put(12,"提现" );
        mMap.put(13,"从模拟交易转入");
        mMap.put(14,"转出到模拟交易" );
        mMap.put(15,"从真实交易转入" );
        mMap.put(16,"转出到真实交易" );
        mMap.put(17,"加盟费返还");
        mMap.put(18,"支付加盟费");
        mMap.put(19,"转入佣金收入");
        mMap.put(20,"返还佣金收入");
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
        ViewHolder hold;
        if (convertView == null) {
            hold = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.item_search, null);
            hold.itemSearchName = convertView.findViewById(R.id.item_search_name);
            hold.itemSearchTwo = convertView.findViewById(R.id.item_search_two);
            hold.itemSearchThree = convertView.findViewById(R.id.item_search_three);
            hold.itemSearchFour = convertView.findViewById(R.id.item_search_four);
            hold.itemSearchFive = convertView.findViewById(R.id.item_search_five);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }
        //隐藏不需要的视图
        hold.itemSearchThree.setVisibility(View.GONE);
        String time = list.get(position).get("time");
        String amount = list.get(position).get("amount");
        String balance = list.get(position).get("balance");
        String type = list.get(position).get("type");
        // Builds a new formatter per bind; the pattern gives month-day and 24-hour hour:minute
        // with no year or seconds, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        //设置小数位数
        BigDecimal roundedBalance = new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal roundedAmount = new BigDecimal(amount).setScale(2,BigDecimal.ROUND_HALF_UP);
        Log.e("ssss",type);
        // Five pixels of top and bottom padding on the amount column, none at the sides.
        hold.itemSearchFive.setPadding(0,5,0,5);
        // time must be epoch milliseconds as plain digits; the parsed long is boxed and formatted
        // as a Number.
        hold.itemSearchName.setText(sdf.format(Long.parseLong(time)));
        //返回balance_type 映射中文文本
        hold.itemSearchTwo.setText(mMap.get(Integer.parseInt(type)));
        hold.itemSearchFour.setText(roundedBalance.toString());
        hold.itemSearchFive.setText(roundedAmount.toString());
        return convertView;
    }

    private static class ViewHolder {
        TextView itemSearchName;
        TextView itemSearchTwo;
        TextView itemSearchThree;
        TextView itemSearchFour;
        TextView itemSearchFive;

    }
}
