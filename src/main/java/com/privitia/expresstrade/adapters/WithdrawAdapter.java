/*
 * Lists bound cards as lv_back_item rows whose background alternates between a red and a blue
 * image by position. The string list only sets the row count and what getItem returns. Each row
 * shows the same fixed card number, card type and bank name text rather than anything from the
 * list. setData must be called first, because getCount reads the list directly.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privitia.expresstrade.R;

import java.util.List;

public class WithdrawAdapter extends BaseAdapter {
    protected Activity mActivity;
    protected List<String> list ;

    public WithdrawAdapter (Activity activity){
        mActivity = activity;
    }
    public void setData(List<String> list){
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
        if (convertView == null){
            hold = new ViewHolder();
            // Inflating with a null root means the layout's root layout_* attributes are not
            // applied from parent at this point.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_back_item,null);
            hold.itemBindCardIcon = convertView.findViewById(R.id.item_bind_card_icon);
            hold.itemBindCardBankName = convertView.findViewById(R.id.item_bind_card_bank_name);
            hold.itemBindCardCardType = convertView.findViewById(R.id.item_bind_card_card_type);
            hold.itemBindCardCardNumber = convertView.findViewById(R.id.item_bind_card_card_number);
            hold.itemBindCardBackgrouind = convertView.findViewById(R.id.item_bind_card_backgrouind);
            convertView.setTag(hold);
        }else {
            hold = (ViewHolder) convertView.getTag();
        }
        //动态绑定背景底图
        //0表示偶数，1表示奇数
        if (position % 2 == 0) {
            hold.itemBindCardBackgrouind.setBackgroundResource(R.mipmap.ic_back_red_background);
        } else {
            hold.itemBindCardBackgrouind.setBackgroundResource(R.mipmap.ic_back_bule_ground);
        }
        // These three texts are fixed and do not depend on position or list; itemBindCardIcon is
        // looked up but left as inflated.
        hold.itemBindCardCardNumber.setText("**** **** **** **** 4589");
        hold.itemBindCardCardType.setText("储蓄卡");
        hold.itemBindCardBankName.setText("建设银行");

        return convertView;
    }
    private static class ViewHolder{
        ImageView itemBindCardIcon;
        TextView itemBindCardBankName;
        TextView itemBindCardCardType;
        TextView itemBindCardCardNumber;
        LinearLayout itemBindCardBackgrouind;

    }
}
