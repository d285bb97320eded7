/*
 * ListView adapter for bound bank cards, each held as a map of strings. getView reuses rows
 * through a ViewHolder and fills each one with an alternating background, a masked card number
 * that keeps the last four characters, a fixed card-type label, the bank name, and a bank icon
 * that GetBankIconUtils chooses from the row's "code" value. setData has to be called before the
 * list asks for its count, since list starts as null.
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
import com.privitia.expresstrade.utils.GetBankIconUtils;

import java.util.List;
import java.util.Map;

public class BindCardAdapter extends BaseAdapter {
    protected List<Map<String, String>> list;
    protected Activity mActivity;

    public BindCardAdapter(Activity mActivity) {
        this.mActivity = mActivity;

    }

    public void setData(List<Map<String, String>> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated with a null parent, so it is not attached here; the ListView
            // attaches the returned view itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_back_item, null);
            holder.itemBindCardIcon = (ImageView) convertView.findViewById(R.id.item_bind_card_icon);
            holder.itemBindCardBankName = (TextView) convertView.findViewById(R.id.item_bind_card_bank_name);
            holder.itemBindCardCardType = (TextView) convertView.findViewById(R.id.item_bind_card_card_type);
            holder.itemBindCardCardNumber = (TextView) convertView.findViewById(R.id.item_bind_card_card_number);
            holder.itemBindCardBackgrouind = (LinearLayout) convertView.findViewById(R.id
                    .item_bind_card_backgrouind);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Backgrounds alternate by position: positions 0, 2, 4 get the first resource and 1, 3, 5
        // the second. Both branches set the background, so a recycled row never keeps the previous
        // row's background.
        if (position % 2 == 0) {
            holder.itemBindCardBackgrouind.setBackgroundResource(R.mipmap.ic_back_red_background);
        } else {
            holder.itemBindCardBackgrouind.setBackgroundResource(R.mipmap.ic_back_bule_ground);
        }
        String number = list.get(position).get("number");
        // Keeps the last four characters, so "6222021234567890" yields "7890". A number shorter
        // than four characters makes substring throw, and a missing number throws on length().
        String subNumber = number.substring(number.length() - 4, number.length());
        // The masked prefix is always four groups of asterisks, whatever the real length of the
        // card number.
        holder.itemBindCardCardNumber.setText("**** **** **** **** " + subNumber);
        holder.itemBindCardCardType.setText("储蓄卡");
        holder.itemBindCardBankName.setText(list.get(position).get("bank"));
        // The icon resource id comes from GetBankIconUtils for the row's "code" value and is set
        // as the image view's background.
        holder.itemBindCardIcon.setBackgroundResource(GetBankIconUtils.getIconId(list.get(position).get("code")));
        return convertView;
    }

    private static class ViewHolder {
        ImageView itemBindCardIcon;
        TextView itemBindCardBankName, itemBindCardCardType, itemBindCardCardNumber;
        LinearLayout itemBindCardBackgrouind;
    }
}
