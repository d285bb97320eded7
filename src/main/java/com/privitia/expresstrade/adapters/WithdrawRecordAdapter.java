/*
 * Shows withdrawal records, one item_withdraw_record row per map, with a date and a time taken
 * from one epoch-millisecond "time" value. Each row also shows a status label, amount, bank name,
 * masked card number and bank icon. getView maps "state" through getWithdrawType and "bankCode"
 * through GetBankIconUtils.getIconId to a drawable id. setData must be called before the list is
 * shown, because getCount reads the list directly; mMap is declared but nothing here fills or
 * reads it.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.utils.GetBankIconUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WithdrawRecordAdapter extends BaseAdapter {
    protected Activity mActivity;
    /**
     * Each map is read by the keys time, state, amount, bank, number and bankCode.
     */
    protected List<Map<String,String>> list ;
    protected Map<Integer,String> mMap = new HashMap<>();

    public WithdrawRecordAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<Map<String,String>> list) {
        this.list = list;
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
            convertView = View.inflate(mActivity, R.layout.item_withdraw_record, null);
            hold.tvWithdrawRecordDate = convertView.findViewById(R.id.tv_withdraw_record_date);
            hold.tvWithdrawRecordTime = convertView.findViewById(R.id.tv_withdraw_record_time);
            hold.tvWithdrawRecordBankName = convertView.findViewById(R.id.tv_withdraw_record_bank_name);
            hold.tvWithdrawRecordCardNumber = convertView.findViewById(R.id.tv_withdraw_record_card_number);
            hold.tvWithdrawRecordWithdrawMonty = convertView.findViewById(R.id.tv_withdraw_record_withdraw_monty);
            hold.tvWithdrawRecordWithdrawType = convertView.findViewById(R.id.tv_withdraw_record_withdraw_type);
            hold.imgWithdrawRecordBankIcon = convertView.findViewById(R.id.img_withdraw_record_bank_icon);
            convertView.setTag(hold);
        }
        // The tag is read back on both paths, so a fresh holder and a recycled one reach the
        // binding code the same way.
        hold = (ViewHolder) convertView.getTag();
        String time = list.get(position).get("time");

        // The same time string is parsed twice: once for the month-day date and once for the
        // 24-hour hour:minute time, both in the device's default time zone.
        Date d1 = new Date(Long.parseLong(time));
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd");
        hold.tvWithdrawRecordDate.setText(sf.format(d1));

        String time1 = list.get(position).get("time");
        Date d = new Date(Long.parseLong(time1));
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        hold.tvWithdrawRecordTime.setText(format.format(d));

        hold.tvWithdrawRecordWithdrawType.setText(getWithdrawType(list.get(position).get("state")));
        // The amount is shown exactly as given, with no rounding or formatting.
        hold.tvWithdrawRecordWithdrawMonty.setText(list.get(position).get("amount"));
        hold.tvWithdrawRecordBankName.setText(list.get(position).get("bank"));

        //银行卡号后四位
        String number = list.get(position).get("number");
        // Keeps the last four characters, so "12345678" shows as "**** **** **** 5678". A number
        // shorter than four characters makes substring throw, as does a null number.
        String subNumber = number.substring(number.length() - 4, number.length());
        hold.tvWithdrawRecordCardNumber.setText("**** **** **** " + subNumber);
        //银行logo
        String bankCode = list.get(position).get("bankCode");
        //动态更新图标
        hold.imgWithdrawRecordBankIcon.setBackgroundResource(GetBankIconUtils.getIconId(bankCode));

        return convertView;
    }

    /**
     * 0:申请提现，1:正在处理，2:处理失败，3:转账完成
     */
    private String getWithdrawType(String typeId) {
        // Codes other than "0" to "3" match no case and return this empty string, so the status
        // column shows nothing; a null typeId makes the string switch throw NullPointerException.
        String typeName = "";
        switch (typeId) {
            case "0":
                typeName = "申请提现";
                break;
            case "1":
                typeName = "正在处理";
                break;
            case "2":
                typeName = "处理失败";
                break;
            case "3":
                typeName = "转账完成";
                break;
        }

        return typeName;
    }

    private static class ViewHolder {
        TextView tvWithdrawRecordDate;
        TextView tvWithdrawRecordTime;
        TextView tvWithdrawRecordBankName;
        TextView tvWithdrawRecordCardNumber;
        TextView tvWithdrawRecordWithdrawMonty;
        TextView tvWithdrawRecordWithdrawType;
        ImageView imgWithdrawRecordBankIcon;

    }
}
