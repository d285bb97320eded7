package com.privitia.expresstrade.view.diagram.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * wheelview的适配器，存储内容信息
 */
public interface WheelViewAdapter {
	// Get count of items count
	public int getItemsCount();
	
	// Get view item by index
	public View getItem(int index, View convertView, ViewGroup parent);
	
	// Get view for empty space
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	// Register observer for data set changes(注册数据集变化的观察者)
	public void registerDataSetObserver(DataSetObserver observer);
	
	// Unregister observer for data set changes(取消注册数据集变化的观察者)
	public void unregisterDataSetObserver(DataSetObserver observer);
}
