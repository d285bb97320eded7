/*
 * Turns a list of string maps into spinner rows, each showing an icon and a name. setData must be
 * called before the widget asks for the count, because list starts unset. getView keeps each row's
 * child views in a ViewHolder stored as the view's tag. It then looks up the row's "icon" value in
 * the map from BackList.getBackList() to get a drawable resource id.
 */
package com.privitia.expresstrade.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.utils.BackList;

import java.util.List;
import java.util.Map;

public class SpinnerAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Each row map is read by the keys "icon" and "name" only.
     */
    private List<Map<String,String>>  list;
    public SpinnerAdapter(Activity activity){
        this.activity = activity;
    }

    public void setData(List<Map<String,String>>  list){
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
        ViewHolder viewHolder;
        // Only a new row is inflated and searched for its children; a recycled row already carries
        // its holder in the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_spinner,null);
            viewHolder.itemSpinnerBack = convertView.findViewById(R.id.item_spinner_back);
            viewHolder.itemSpinnerBackName = convertView.findViewById(R.id.item_spinner_back_name);
            viewHolder.itemSpinnerPull = convertView.findViewById(R.id.item_spinner_pull);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
       Map<String,Integer> backMap =  BackList.getBackList();
        //动态显示银行图标，依赖data银行图标，以及backList银行名称
        viewHolder.itemSpinnerBack.setBackgroundResource(backMap.get(list.get(position).get("icon")));
        viewHolder.itemSpinnerBackName.setText(list.get(position).get("name"));
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row; itemSpinnerPull is
     * looked up but not changed by getView.
     */
    private static class ViewHolder{
        ImageView itemSpinnerBack;
        TextView itemSpinnerBackName;
        ImageView itemSpinnerPull;
    }
}
